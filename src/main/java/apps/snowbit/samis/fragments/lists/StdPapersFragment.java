/*
 * Lists the standard-setting papers 1 to 3 of one exam, stream and subject, keeping only those
 * whose out-of is above zero. A tap hands the chosen StdPaper, with the exam, stream, subject and
 * end page, to the host activity. The objects are reloaded from the repositories by the ids that
 * newInstance stores.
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
import apps.snowbit.samis.dto.StdPaper;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

/**
 * The papers (1-3) of the standard setting of an exam, stream and subject that have an out-of.
 */
public class StdPapersFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach, which receives the picked paper.
     */
    private OnListFragmentInteractionListener mListener;
    private Exam mExam;
    private SchoolClass mSchoolClass;
    private Subject mSubject;
    private String mEndPage;

    public StdPapersFragment() {
        // Required empty public constructor
    }

    /**
     * These literal keys must match the ones onCreate reads; the class name is later looked up
     * with schoolClassRepository.findByID.
     */
    public static StdPapersFragment newInstance(Exam exam, SchoolClass schoolClass, Subject subject, String endPage) {
        StdPapersFragment fragment = new StdPapersFragment();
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
        // Without arguments the fields stay null, and onCreateView passes them straight to
        // getStdOutOf.
        if (getArguments() != null) {
            mExam = Vars.examRepository.findByID(getArguments().getString("examID"));
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString("className"));
            mSubject = Vars.subjectRepository.findByID(getArguments().getString("subjectID"));
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        List<StdPaper> papers = new ArrayList<>();
        // Each paper number is probed in turn: out-ofs of 100, 0 and 60 would list papers 1 and 3.
        // When none is above zero, the list is empty.
        for (int p = 1; p <= 3; p++)
            if (Vars.examRepository.getStdOutOf(mExam, mSubject, mSchoolClass, p) > 0)
                papers.add(new StdPaper(p));
        ListView list = view.findViewById(R.id.list);
        // Each row shows its StdPaper's toString text.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, papers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition returns the StdPaper behind the tapped row, so the paper
                // number matches the probe above.
                mListener.onListFragmentInteraction(mExam, mSchoolClass, mSubject, (StdPaper) parent.getItemAtPosition(position), mEndPage);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once.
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
        void onListFragmentInteraction(Exam exam, SchoolClass schoolClass, Subject subject, StdPaper paper, String endPage);
    }
}
