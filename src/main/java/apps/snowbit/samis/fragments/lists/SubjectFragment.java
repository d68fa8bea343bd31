/*
 * Lists the subjects that SubjectContent builds for a stream, and for an exam when one was picked.
 * A tap passes the exam, the stream, the subject found by name and the end page to the host.
 * newInstance stores only ids and names; onCreate turns them back into objects, and onCreateView
 * uses them. The exam is null on paths that pick no exam, and the code handles that null at each
 * use.
 */
package apps.snowbit.samis.fragments.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.fragments.contents.SubjectContent;
import apps.snowbit.samis.utils.Vars;

/**
 * The subjects the teacher teaches in a stream this term; picking one hands it on
 * with the exam (null on the subject_selection path) and the stream.
 */
public class SubjectFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private Exam mExam;
    private SchoolClass mSchoolClass;
    private String mEndPage;

    public SubjectFragment() {
        // Required empty public constructor
    }

    /**
     * A null exam adds no "examID" key. schoolClass must not be null, because its name is read
     * straight away.
     */
    public static SubjectFragment newInstance(Exam exam, SchoolClass schoolClass, String endPage) {
        SubjectFragment fragment = new SubjectFragment();
        Bundle args = new Bundle();
        if (exam != null) args.putString("examID", exam.getId());
        args.putString("streamName", schoolClass.getClassName());
        args.putString("endPage", endPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key's presence separates the two paths, so mExam stays null when newInstance got
            // no exam.
            if (getArguments().containsKey("examID"))
                mExam = Vars.examRepository.findByID(getArguments().getString("examID"));
            // The stream name is the key for the SchoolClass lookup; onCreateView reads the class
            // name from this result.
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString("streamName"));
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = view.findViewById(R.id.list);
        // Without an exam, SubjectContent gets empty strings for the exam name and out-of value.
        // With one, the total marks become text, for example 100 becomes "100".
        SubjectContent.populateSubjects(requireContext(), mExam == null ? "" : mExam.getExamName(), mSchoolClass.getClassName(),
                mExam == null ? "" : String.valueOf(mExam.getTotalMarks()), mEndPage);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, SubjectContent.ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SubjectContent.SubjectItem item = (SubjectContent.SubjectItem) parent.getItemAtPosition(position);
                // The subject is looked up by the row's name rather than by id, so two subjects
                // sharing a name would resolve to the same one.
                mListener.onListFragmentInteraction(mExam, mSchoolClass, Vars.subjectRepository.findBySubjectName(item.subjectName), mEndPage);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Exam item, SchoolClass stream, Subject subject, String endPage);
    }
}
