/*
 * Shows the marks already entered for one exam, stream and subject in the current term, using a
 * RecyclerView. newInstance stores the ids and names; onCreate looks the objects back up, and
 * onCreateView queries the marks and hands them to MyViewMarksRecyclerViewAdapter. The adapter
 * also gets the listener and end page, so a view or delete on a row goes to the host through the
 * two listener methods.
 */
package apps.snowbit.samis.fragments.lists;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.fragments.recyclers.MyViewMarksRecyclerViewAdapter;
import apps.snowbit.samis.utils.Vars;

import java.util.List;

/**
 * The marks entered this term for an exam, stream and subject; a delete is handed to the activity.
 */
public class ViewMarksFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private Exam mExam;
    private SchoolClass mSchoolClass;
    private Subject mSubject;
    private String mEndPage;

    public ViewMarksFragment() {
        // Required empty public constructor
    }

    /**
     * Exam, class and subject must all be non-null, because each one's id or name is read here.
     */
    public static ViewMarksFragment newInstance(Exam exam, SchoolClass schoolClass, Subject subject, String endPage) {
        ViewMarksFragment fragment = new ViewMarksFragment();
        Bundle args = new Bundle();
        args.putString("examID", exam.getId());
        args.putString("className", schoolClass.getClassName());
        args.putString("subjectID", subject.getId());
        args.putString("endPage", endPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExam = Vars.examRepository.findByID(getArguments().getString("examID"));
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString("className"));
            mSubject = Vars.subjectRepository.findByID(getArguments().getString("subjectID"));
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewmarks_list, container, false);
        // The current term is read from the "samis_file" preferences; an unset key gives an empty
        // term in the filter.
        String currentTerm = requireContext().getSharedPreferences("samis_file", Context.MODE_PRIVATE).getString("currentTerm", "");
        // Each value is quoted by sqlEscapeString, so for exam "Mid Term" and stream "2A" the
        // filter starts " AND ExamName like 'Mid Term' AND StreamName like '2A'". "Mark NOT NULL"
        // leaves out students with no mark entered yet.
        List<StudentMark> marks = Vars.studentMarkRepository.findAll(" AND ExamName like " + DatabaseUtils.sqlEscapeString(mExam.getExamName())
                + " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName())
                + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName())
                + " AND TermName like " + DatabaseUtils.sqlEscapeString(currentTerm) + " AND Mark NOT NULL ");
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener given here is null once the fragment detaches, so the adapter only reaches
        // the activity while the fragment is attached.
        list.setAdapter(new MyViewMarksRecyclerViewAdapter(mEndPage, marks, mListener));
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
        /**
         * Called when a mark row is picked.
         */
        void onListFragmentInteraction(StudentMark item);
        /**
         * Called when a mark is to be deleted; the end page lets the host return to the right
         * screen afterwards.
         */
        void onMarksDeleted(StudentMark mark, String endPage);
    }
}
