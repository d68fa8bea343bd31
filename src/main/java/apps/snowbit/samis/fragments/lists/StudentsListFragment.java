/*
 * Lists the students that StudentsListContent builds for a stream and end page, both read from the
 * arguments in onCreate. A tap fetches the full Student by admission number and passes it to the
 * host. The end page shapes the list contents, but it is not passed on with the tap. onAttach
 * requires the host to implement OnListFragmentInteractionListener.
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
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.fragments.contents.StudentsListContent;
import apps.snowbit.samis.utils.Vars;

/**
 * The students of a stream; picking one hands it on.
 */
public class StudentsListFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    /**
     * Both stay null when the fragment is created without arguments.
     */
    private String mStreamName, mEndPage;

    public StudentsListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the stream name and end page as Strings so they survive the fragment being recreated.
     */
    public static StudentsListFragment newInstance(String streamName, String endPage) {
        StudentsListFragment fragment = new StudentsListFragment();
        Bundle args = new Bundle();
        args.putString("streamName", streamName);
        args.putString("endPage", endPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStreamName = getArguments().getString("streamName");
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = view.findViewById(R.id.list);
        // Fills the static StudentsListContent.ITEMS list, so it must run before the adapter is
        // built on that list.
        StudentsListContent.populateStudents(requireContext(), mStreamName, mEndPage);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, StudentsListContent.ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                StudentsListContent.StudentItem item = (StudentsListContent.StudentItem) parent.getItemAtPosition(position);
                // The admission number on the row is the key used to load the whole Student.
                mListener.onListFragmentInteraction(Vars.studentRepository.findByID(item.admNo));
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
        void onListFragmentInteraction(Student item);
    }
}
