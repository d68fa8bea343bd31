/*
 * Shows a checkable row for each pair of stream and subject the logged-in user teaches, and checks
 * the rows already assigned in the current term. Subjects come from academics_teachersubjects and
 * the assignments from staffSubjectRepository. Checking a row saves a StaffSubject, reusing the
 * row's RecordID when one exists, and unchecking deletes it; either way the host is told. The
 * database opened in onCreateView serves the click handler's id lookups and is closed in
 * onDestroyView.
 */
package apps.snowbit.samis.fragments.lists;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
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
import apps.snowbit.samis.dto.StaffSubject;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every stream of the school against every subject the teacher teaches, each marked
 * when the teacher is assigned it this term; a click assigns or drops it.
 */
public class SubjectAssignments extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach, which is told of each assignment
     * change.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Opened in onCreateView and closed in onDestroyView, so it is open only while the view
     * exists.
     */
    private SQLiteDatabase db;
    private static long lastRecordID; // two taps in one millisecond still get two rows

    public SubjectAssignments() {
        // Required empty public constructor: MainActivity builds it through Class.newInstance
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView list = view.findViewById(R.id.list);
        // The user name is empty when no user is stored, and the queries then match an empty
        // UserName.
        final String userName = requireContext().getSharedPreferences("samis_file", Context.MODE_PRIVATE).getString("userName", "");
        db = new SQLiteDB(requireContext()).getReadableDatabase();

        final List<Subject> subjects = new ArrayList<>();
        // The name is bound as a parameter; LIKE without wildcards matches it while ignoring ASCII
        // case.
        Cursor cursor = db.rawQuery("SELECT SubjectName FROM academics_teachersubjects WHERE UserName like ? AND Deleted NOT like 'YES' ORDER BY SubjectName",
                new String[]{userName});
        try {
            while (cursor.moveToNext()) {
                Subject subject = Vars.subjectRepository.findBySubjectName(cursor.getString(0));
                // Names the repository cannot resolve are dropped, so subject positions here match
                // the rows built below.
                if (subject != null) subjects.add(subject);
            }
        } finally {
            cursor.close();
        }

        // Keys use the same "stream - subject" text as the rows, so an assigned pair is found by
        // exact string. Assignments with a null class or subject are skipped.
        Set<String> assigned = new HashSet<>();
        for (StaffSubject staffSubject : Vars.staffSubjectRepository.findAll(" AND UserName like " + DatabaseUtils.sqlEscapeString(userName)
                + " AND TermName like " + DatabaseUtils.sqlEscapeString(Vars.currentTerm.getTermName())))
            if (staffSubject.getSchoolClass() != null && staffSubject.getSubject() != null)
                assigned.add(staffSubject.getSchoolClass().getClassName() + " - " + staffSubject.getSubject().getSubjectName());

        // Row i is stream i / subjects.size() with subject i % subjects.size()
        final List<SchoolClass> streams = Vars.schoolClassRepository.findAll(" ORDER BY a.StreamName");
        List<String> rows = new ArrayList<>();
        for (SchoolClass stream : streams)
            for (Subject subject : subjects)
                rows.add(stream.getClassName() + " - " + subject.getSubjectName());
        // With multiple choice, the ListView toggles a row's checked state before onItemClick
        // runs.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        // The initial checks mirror the stored assignments.
        for (int i = 0; i < rows.size(); i++)
            list.setItemChecked(i, assigned.contains(rows.get(i)));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // For example, with streams A and B and subjects X, Y and Z, row 4 gives stream 4
                // / 3 = 1 (B) and subject 4 % 3 = 1 (Y). With no subjects there are no rows, so
                // this never divides by zero.
                SchoolClass stream = streams.get(position / subjects.size());
                Subject subject = subjects.get(position % subjects.size());
                // This is the state after the tap's toggle, so true means the row was just
                // checked.
                boolean isEnable = list.isItemChecked(position);
                if (isEnable)
                    Vars.staffSubjectRepository.save(new StaffSubject(recordID(db, userName, stream, subject), Vars.currentTerm,
                            Vars.staffRepository.findByUsername(userName), subject, stream));
                else
                    Vars.staffSubjectRepository.delete(userName, subject, Vars.currentTerm, stream);
                // The host is told after the database has been changed.
                mListener.onSubjectAssignmentListFragmentInteraction(stream, subject, isEnable);
            }
        });
        return view;
    }

    // The RecordID of this assignment's row, deleted or not, so that saving replaces it; else a new one
    private static String recordID(SQLiteDatabase db, String userName, SchoolClass stream, Subject subject) {
        // There is no Deleted filter here, so a dropped assignment's RecordID is found again and
        // saving replaces that row.
        Cursor cursor = db.rawQuery("SELECT RecordID FROM academics_staffsubjects WHERE UserName like ? AND TermName like ? AND StreamName like ? AND SubjectName like ?",
                new String[]{userName, Vars.currentTerm.getTermName(), stream.getClassName(), subject.getSubjectName()});
        try {
            // A new id is the current time in milliseconds, or one more than the last id issued,
            // whichever is larger. For example, with last 1000 and the clock at 1000, the id is
            // 1001.
            return cursor.moveToNext() ? cursor.getString(0) : String.valueOf(lastRecordID = Math.max(System.currentTimeMillis(), lastRecordID + 1));
        } finally {
            // The cursor is closed after the return value has been read from it.
            cursor.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This closes the database opened in onCreateView; no row clicks arrive once the view is
        // gone.
        db.close();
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
        /**
         * isEnable is true when the pair was just assigned and false when it was dropped.
         */
        void onSubjectAssignmentListFragmentInteraction(SchoolClass stream, Subject subject, boolean isEnable);
    }
}
