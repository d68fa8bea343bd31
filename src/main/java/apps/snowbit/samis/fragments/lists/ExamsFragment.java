/*
 * Lists the exams that ExamsContent prepares for an end page. When one is tapped, it looks the
 * exam up by id and passes it, with the same end page, to the hosting activity. The end page is
 * read from the "endPage" argument and passed along unchanged, so the activity can tell which
 * screen the flow leads to. onAttach requires the host to implement
 * OnListFragmentInteractionListener.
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
import apps.snowbit.samis.fragments.contents.ExamsContent;
import apps.snowbit.samis.utils.Vars;

/**
 * The current term's exams; picking one hands it on with the page to end at.
 */
public class ExamsFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    /**
     * Null when no arguments were set; it is still passed to ExamsContent and the host as is.
     */
    private String mEndPage;

    public ExamsFragment() {
        // Required empty public constructor: MainActivity builds it through Class.newInstance
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mEndPage = getArguments().getString("endPage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = view.findViewById(R.id.list);
        // Fills the static ExamsContent.ITEMS list that the adapter shows next, so it must run
        // before the adapter is built.
        ExamsContent.populateExams(requireContext(), mEndPage);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, ExamsContent.ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ExamsContent.ExamItem item = (ExamsContent.ExamItem) parent.getItemAtPosition(position);
                // A row only carries an exam id, so the full Exam is fetched from the repository
                // before it is handed on.
                mListener.onListFragmentInteraction(Vars.examRepository.findByID(item.examID), mEndPage);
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
            // Failing here, at attach time, means onItemClick can call mListener without a null
            // check while the fragment is attached.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity that has gone.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Exam item, String endPage);
    }
}
