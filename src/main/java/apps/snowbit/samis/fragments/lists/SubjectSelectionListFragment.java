/*
 * Shows every student in a stream as a checkable row, with students who already take the subject
 * this term for the current user pre-checked. Tapping a row saves a new SubjectSelection when the
 * row becomes checked, or deletes the matching one when it becomes unchecked, then tells the host
 * which student changed. The stream and subject are looked up in onCreate from the names and ids
 * that newInstance stored. The user and teacher details come from the "samis_file" preferences.
 */
package apps.snowbit.samis.fragments.lists;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.SubjectSelection;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The students of a stream, each marked when it takes the subject this term;
 * a click selects or drops the subject for that student.
 */
public class SubjectSelectionListFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private SchoolClass mSchoolClass;
    private Subject mSubject;

    public SubjectSelectionListFragment() {
        // Required empty public constructor
    }

    public static SubjectSelectionListFragment newInstance(SchoolClass schoolClass, Subject subject) {
        SubjectSelectionListFragment fragment = new SubjectSelectionListFragment();
        Bundle args = new Bundle();
        args.putString("streamName", schoolClass.getClassName());
        args.putString("subjectID", subject.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString("streamName"));
            mSubject = Vars.subjectRepository.findByID(getArguments().getString("subjectID"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView list = view.findViewById(R.id.list);
        // Preferences supply the user name used to filter, save and delete selections, and the
        // staff name and initials stored on new records.
        final SharedPreferences prefs = requireContext().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        final String userName = prefs.getString("userName", "");
        // sqlEscapeString quotes the stream name as an SQL literal, so a name containing a quote
        // cannot break the filter.
        final List<Student> students = Vars.studentRepository.findAll(" AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName()) + " ");
        // Students who already have this subject in the current term under this user name; these
        // decide the starting checks.
        List<Student> selected = Vars.subjectSelectionRepository.findStudents(mSchoolClass, mSubject, Vars.currentTerm, userName);

        List<String> rows = new ArrayList<>();
        for (Student student : students)
            rows.add(student.getAdmNo() + " - " + student.getStudentName());
        // Multiple-choice mode lets the ListView keep each row's checked state itself.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        // Student.equals compares AdmNo
        for (int i = 0; i < students.size(); i++)
            list.setItemChecked(i, selected.contains(students.get(i)));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Student student = students.get(position);
                // In multiple-choice mode the ListView toggles the row before this listener runs.
                // A checked row therefore means the student was just selected and gets a new
                // record; an unchecked row means the selection was just removed.
                if (list.isItemChecked(position))
                    Vars.subjectSelectionRepository.save(new SubjectSelection(UUID.randomUUID().toString(), student, mSubject, mSchoolClass,
                            Vars.currentTerm, userName, prefs.getString("staffName", ""), prefs.getString("teacherInitials", "")));
                else
                    Vars.subjectSelectionRepository.delete(student.getAdmNo(), mSubject.getSubjectCode(), userName);
                // The host is told after the database change, so it sees the new state.
                mListener.onListFragmentInteraction(student);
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
