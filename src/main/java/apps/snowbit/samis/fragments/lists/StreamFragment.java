/*
 * Lists the streams that StreamsContent builds from an exam name, an out-of value and an end page.
 * A tap resolves the stream by its name and passes the exam picked earlier, the stream and the end
 * page to the host. The exam comes from an "examID" argument; without one, mExam stays null and
 * the host receives null. onCreate must read the arguments before onCreateView uses them.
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
import apps.snowbit.samis.fragments.contents.StreamsContent;
import apps.snowbit.samis.utils.Vars;

/**
 * The streams the teacher teaches this term; picking one hands it on with the exam
 * picked before (null when no exam was picked, e.g. view_students, subject_selection).
 */
public class StreamFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private Exam mExam;
    /**
     * Default to empty when the arguments lack these keys. newInstance never sets examName or
     * outOf, so on that path both stay empty.
     */
    private String mExamName = "", mOutOf = "", mEndPage;

    public StreamFragment() {
        // Required empty public constructor: MainActivity builds it through Class.newInstance
    }

    /**
     * Only the exam id and end page go into the Bundle; onCreate turns the id back into an Exam.
     */
    public static StreamFragment newInstance(String examId, String endPage) {
        StreamFragment fragment = new StreamFragment();
        Bundle args = new Bundle();
        args.putString("examID", examId);
        args.putString("endPage", endPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing or null exam id leaves mExam null, which is what the host receives on
            // paths without an exam.
            if (getArguments().getString("examID") != null)
                mExam = Vars.examRepository.findByID(getArguments().getString("examID"));
            mExamName = getArguments().getString("examName", "");
            mOutOf = getArguments().getString("outOf", "");
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = view.findViewById(R.id.list);
        // Rebuilds the static StreamsContent.ITEMS list from these values before the adapter wraps
        // it.
        StreamsContent.populateStreams(requireContext(), mExamName, mOutOf, mEndPage);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, StreamsContent.ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                StreamsContent.StreamItem item = (StreamsContent.StreamItem) parent.getItemAtPosition(position);
                // The row's stream name is the key used to look up the SchoolClass.
                mListener.onListFragmentInteraction(mExam, Vars.schoolClassRepository.findByID(item.streamName), mEndPage);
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
        void onListFragmentInteraction(Exam item, SchoolClass stream, String endPage);
    }
}
