/*
 * Lists the current term's student marks for one exam, class stream and subject, keeping only rows
 * with at least one paper mark, and lets the user clear a row's paper marks after confirming.
 * newInstance stores only keys in the arguments, onCreate resolves them through the repositories
 * in Vars, and onCreateView builds the list and calls refreshMarksList. The delete callback
 * updates the database directly, then calls refreshMarksList again so the list shows the change.
 */
package apps.snowbit.samis.fragments.lists;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StudentStdMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.fragments.recyclers.MyViewStdMarksRecyclerViewAdapter;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.List;

/**
 * The paper marks entered this term for an exam, stream and subject; the fragment answers its own rows.
 */
public class ViewStdMarksFragment extends Fragment {

    private Exam mExam;
    private SchoolClass mSchoolClass;
    private Subject mSubject;
    private String mEndPage;
    private RecyclerView mList;

    public ViewStdMarksFragment() {
        // Required empty public constructor
    }

    /**
     * Only keys go into the bundle: exam ID, the class name (which is also the class's lookup key)
     * and subject ID; endPage is handed to the adapter unchanged.
     */
    public static ViewStdMarksFragment newInstance(Exam exam, SchoolClass schoolClass, Subject subject, String endPage) {
        ViewStdMarksFragment fragment = new ViewStdMarksFragment();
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
        // refreshMarksList reads names from all three resolved objects, so the fragment needs the
        // arguments that newInstance sets.
        if (getArguments() != null) {
            mExam = Vars.examRepository.findByID(getArguments().getString("examID"));
            // The class is looked up by its name, matching what newInstance stored under
            // "className".
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString("className"));
            mSubject = Vars.subjectRepository.findByID(getArguments().getString("subjectID"));
            mEndPage = getArguments().getString("endPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewmarks_list, container, false);
        mList = view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows load during view creation, so the list is queried again each time the view is
        // recreated.
        refreshMarksList();
        return view;
    }

    private void refreshMarksList() {
        // The term name comes from the "samis_file" preferences and is one of the four filters.
        String currentTerm = requireContext().getSharedPreferences("samis_file", Context.MODE_PRIVATE).getString("currentTerm", "");
        // Each value is quoted with sqlEscapeString before concatenation, so an apostrophe in a
        // name stays inside its literal. Rows whose three paper marks are all null are excluded,
        // so a row cleared below drops out of the list.
        List<StudentStdMark> marks = Vars.studentStdMarkRepository.findAll(" AND ExamName like " + DatabaseUtils.sqlEscapeString(mExam.getExamName())
                + " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName())
                + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName())
                + " AND TermName like " + DatabaseUtils.sqlEscapeString(currentTerm)
                + " AND (P1Mark NOT NULL OR P2Mark NOT NULL OR P3Mark NOT NULL) ");
        // A new adapter is built on every refresh; the listener lives here so the delete callback
        // can call refreshMarksList. Item taps do nothing.
        mList.setAdapter(new MyViewStdMarksRecyclerViewAdapter(mEndPage, marks, new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(StudentStdMark item) {
            }

            @Override
            public void onMarksDeleted(final StudentStdMark mark, String endPage) {
                // Nothing changes unless Yes is pressed; No just closes the dialog.
                new AlertDialog.Builder(requireContext())
                        .setTitle("SAMIS")
                        .setMessage("Are you sure you want to delete marks for " + mark.getStudent().getStudentName() + " " + mark.getStdMark().getSubject().getSubjectName() + " ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clear the three papers' marks of this row
                                String sql = "UPDATE mobile_standard_marks SET " +
                                        "P1Mark = NULL, P1OutOf = NULL, P1Overall = NULL, P1TermWeight = NULL, " +
                                        "P2Mark = NULL, P2OutOf = NULL, P2Overall = NULL, P2TermWeight = NULL, " +
                                        "P3Mark = NULL, P3OutOf = NULL, P3Overall = NULL, P3TermWeight = NULL, " +
                                        "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO' " +
                                        "WHERE AdmNo like ? AND TermName like ? AND SubjectName like ? AND ExamName like ? ";
                                // A fresh helper is opened for this one statement and closed right
                                // after it.
                                SQLiteDatabase database = new SQLiteDB(getContext()).getWritableDatabase();
                                // The four bound values match the four placeholders in order. The
                                // row is found by admission number plus term, subject and exam
                                // names, with the term taken from the mark itself, not from
                                // preferences.
                                database.execSQL(sql, new Object[]{mark.getStudent().getAdmNo(), mark.getTerm().getTermName(),
                                        mark.getStdMark().getSubject().getSubjectName(), mark.getExam().getExamName()});
                                database.close();
                                // The re-query no longer returns the cleared row, because it fails
                                // the not-null filter.
                                refreshMarksList();
                                Toast.makeText(getContext(), "Mark deleted successfully", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }));
    }

    /**
     * Callbacks the adapter uses: a row selection, and a delete request carrying the row and
     * endPage.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(StudentStdMark item);
        void onMarksDeleted(StudentStdMark mark, String endPage);
    }
}
