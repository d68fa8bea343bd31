/*
 * Lets a teacher enter one mark per student for a single exam, stream and subject in the current
 * term. onCreate rebuilds the exam, subject, class, staff and term weight from the arguments and
 * the "samis_file" preferences. onCreateView loads the stream's roster and wires the inputs.
 * Typing an admission number looks up the student and any stored mark. Saving validates the mark,
 * grades it, saves a StudentMark and moves currentAdmNo on. refreshMarksList redraws the
 * saved-marks list and, when the fill-list box is checked, writes the roster entry at currentAdmNo
 * into the admission box, which starts the same lookup.
 */
package apps.snowbit.samis.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.Mark;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Staff;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.SubjectGradeInfo;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.fragments.lists.ViewMarksFragment;
import apps.snowbit.samis.fragments.recyclers.MyViewMarksRecyclerViewAdapter;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.List;
import java.util.UUID;

/**
 * A {@link Fragment} subclass to enter one mark per student (mobile_marks).
 * Use the {@link EnterMarks#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnterMarks extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it receives the mark deletions that
     * the list adapter reports.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Bundle keys shared by newInstance and onCreate; ARG_CLASS_NAME carries the class name, which
     * onCreate passes to schoolClassRepository.findByID.
     */
    private static final String ARG_EXAM_ID = "examID";
    private static final String ARG_SUBJECT_ID = "subjectID";
    private static final String ARG_CLASS_NAME = "className";
    private static final String ARG_OUT_OF = "outOf";
    private static final String ARG_END_PAGE = "endPage";

    private TextView txtPreviousStudent, txtNextStudent;
    private Exam mExam;
    private Subject mSubject;
    private SchoolClass mSchoolClass;
    private Staff mStaff;
    private SharedPreferences mPreferences;
    /**
     * mOutOf is the highest raw mark accepted; mWeight is the term weight that a raw mark is
     * scaled to in cmdSaveClicked.
     */
    private int mOutOf, mWeight;
    private String mEndPage;
    private String mCurrentTerm;
    private EditText txtAdmNo, txtStudentName, txtMarks;
    private RecyclerView lstMarks;
    private CheckBox chkFillList;
    /**
     * Roster of the stream, possibly narrowed to students who selected the subject; the fill-list
     * mode walks it in this order.
     */
    private List<Student> students;
    /**
     * A position in students, not an admission number; it runs from 0 to students.size(), where
     * students.size() means past the last student.
     */
    private int currentAdmNo;

    public EnterMarks() {
        // Required empty public constructor
    }

    /**
     * Only ids, the class name and plain values go into the arguments; onCreate reloads the
     * objects from the repositories, so they must exist there.
     */
    public static EnterMarks newInstance(Exam exam, SchoolClass sc, Subject subject, int outOf, String endPage) {
        EnterMarks fragment = new EnterMarks();
        Bundle args = new Bundle();
        args.putString(ARG_EXAM_ID, exam.getId());
        args.putString(ARG_CLASS_NAME, sc.getClassName());
        args.putString(ARG_SUBJECT_ID, subject.getId());
        args.putInt(ARG_OUT_OF, outOf);
        args.putString(ARG_END_PAGE, endPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentTerm and userName come from the same preferences file; each defaults to an empty
        // string when unset.
        mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        mCurrentTerm = mPreferences.getString("currentTerm", "");
        if (getArguments() != null) {
            mExam = Vars.examRepository.findByID(getArguments().getString(ARG_EXAM_ID));
            mSubject = Vars.subjectRepository.findByID(getArguments().getString(ARG_SUBJECT_ID));
            mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString(ARG_CLASS_NAME));
            mOutOf = getArguments().getInt(ARG_OUT_OF);
            mEndPage = getArguments().getString(ARG_END_PAGE);
        }
        mStaff = Vars.staffRepository.findByUsername(mPreferences.getString("userName", ""));
        // getTermWeight reads mExam, mSchoolClass, mSubject and mCurrentTerm, so it must run after
        // they are loaded above.
        mWeight = getTermWeight();
    }

    // Term weight of this exam/stream/subject from examsoutof; the exam's total marks when none is set (as ExamsOutof shows)
    private int getTermWeight() {
        // This default is returned when no examsoutof row matches.
        int weight = mExam.getTotalMarks();
        SQLiteDatabase db = new SQLiteDB(getContext()).getReadableDatabase();
        Cursor cursor = null;
        try {
            // Values are bound as parameters, so names with quotes need no escaping; rows marked
            // Deleted YES are ignored.
            cursor = db.rawQuery("SELECT TermWeight FROM examsoutof WHERE TermName like ? AND ExamName like ? AND StreamName like ? AND SubjectName like ? AND Deleted NOT like 'YES' ",
                    new String[]{mCurrentTerm, mExam.getExamName(), mSchoolClass.getClassName(), mSubject.getSubjectName()});
            // Only the first matching row is used.
            if (cursor.moveToNext())
                weight = Functions.StringToInt(cursor.getString(cursor.getColumnIndex("TermWeight")));
        } finally {
            // The finally block closes both the cursor and the database even when the query
            // throws.
            if (cursor != null) cursor.close();
            db.close();
        }
        return weight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_enter_std_marks, container, false);

        String userName = mPreferences.getString("userName", "");

        txtAdmNo = fragmentView.findViewById(R.id.txtAdmNo);
        txtMarks = fragmentView.findViewById(R.id.txtMarks);
        txtStudentName = fragmentView.findViewById(R.id.txtStudentName);
        txtPreviousStudent = fragmentView.findViewById(R.id.txtPreviousStudent);
        txtNextStudent = fragmentView.findViewById(R.id.txtNextStudent);
        TextView txtExamName = fragmentView.findViewById(R.id.txtExamName);
        txtExamName.setText(mExam.getExamName() + " - " + mSchoolClass.getClassName() + " - " + mSubject.getSubjectName() + " (x/" + mOutOf + ")");
        // This screen takes a single mark with no paper number, so the paper label is hidden.
        fragmentView.findViewById(R.id.txtPaper).setVisibility(View.GONE);

        Button cmdSave = fragmentView.findViewById(R.id.cmdSave);
        Button cmdSkip = fragmentView.findViewById(R.id.cmdSkip);
        Button cmdPrev = fragmentView.findViewById(R.id.cmdPrev);

        lstMarks = fragmentView.findViewById(R.id.lstMarks);
        lstMarks.setLayoutManager(new LinearLayoutManager(getContext()));
        chkFillList = fragmentView.findViewById(R.id.chkFillList);

        // sqlEscapeString wraps the value in single quotes and doubles any inner quotes, so it can
        // be concatenated into the filter text that studentRepository.findAll takes.
        String stream = DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName());
        String criteria = " AND StreamName like " + stream + " ";
        // Only list students who selected this subject, when selections exist
        if (Vars.subjectSelectionRepository.findAll(mSchoolClass, mSubject, Term.of(mCurrentTerm)).size() > 0)
            criteria += " AND AdmNo in (SELECT AdmNo from academics_subjectselection WHERE Deleted NOT like 'YES' AND StreamName like " + stream + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName()) + " AND TermName like " + DatabaseUtils.sqlEscapeString(mCurrentTerm) + " AND Username like " + Functions.nullOrQuote(userName) + " )";
        students = Vars.studentRepository.findAll(criteria);

        // The walk starts at the first roster student; refreshMarksList fills the form from it
        // only when the fill-list box is checked.
        currentAdmNo = 0;
        refreshMarksList();

        txtAdmNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change, including the setText calls in refreshMarksList and
                // cmdSaveClicked. The name and mark are cleared first, so no stale student stays
                // shown.
                String admNo = DatabaseUtils.sqlEscapeString(txtAdmNo.getText().toString());
                txtStudentName.setText("");
                txtMarks.setText("");
                List<Student> found = Vars.studentRepository.findAll(" AND AdmNo like " + admNo + " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName()) + " ");
                // Exactly one match is required; zero or several leave the name empty, and
                // cmdSaveClicked then rejects the entry.
                if (found.size() == 1) {
                    txtStudentName.setText(found.get(0).getStudentName());
                    // A stored mark is shown and selected, so typing replaces it and saving
                    // overwrites the same row.
                    List<StudentMark> stored = findMarks(" AND AdmNo like " + admNo + " AND Mark NOT NULL ");
                    if (stored.size() > 0)
                        txtMarks.setText(stored.get(0).getMark().getMark() + "");
                    txtMarks.requestFocus();
                    txtMarks.selectAll();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        txtMarks.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done or Next key saves, as the button does. Returning true
                // consumes the action, so focus does not move on its own.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    cmdSaveClicked();
                    return true;
                }
                return false;
            }
        });

        cmdSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index may reach students.size(); refreshMarksList then clears the admission
                // box instead of reading past the end.
                if (currentAdmNo < students.size()) currentAdmNo++;
                refreshMarksList();
            }
        });

        cmdPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index stops at 0, so going back from the first student just redraws it.
                if (currentAdmNo > 0) currentAdmNo--;
                refreshMarksList();
            }
        });

        // Redrawing on toggle fills in the current student as soon as the box is checked.
        chkFillList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshMarksList();
            }
        });

        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdSaveClicked();
            }
        });

        return fragmentView;
    }

    // Marks of this exam, stream, subject and term, narrowed by filter
    private List<StudentMark> findMarks(String filter) {
        return Vars.studentMarkRepository.findAll(" AND ExamName like " + DatabaseUtils.sqlEscapeString(mExam.getExamName())
                + " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName())
                + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName())
                + " AND TermName like " + DatabaseUtils.sqlEscapeString(mCurrentTerm) + filter);
    }

    private void cmdSaveClicked() {
        String admNo = txtAdmNo.getText().toString();
        Student student = Vars.studentRepository.findByID(admNo);
        // The name check passes only when the TextWatcher found exactly one student in this
        // stream; findByID must also resolve the number.
        if (admNo.equals("") || txtStudentName.getText().toString().equals("") || student == null) {
            txtAdmNo.setError("Please enter a valid Adm No");
            return;
        }
        String marks = txtMarks.getText().toString().trim();
        if (marks.equals("")) {
            txtMarks.setError("Enter Mark or skip");
            return;
        }
        int Amarks = Functions.StringToInt(marks);
        // Accepted marks run from 0 to mOutOf inclusive.
        if (Amarks < 0) {
            txtMarks.setError("Enter valid marks");
            return;
        }
        if (Amarks > mOutOf) {
            txtMarks.setError("Enter marks less than or equal to " + mOutOf);
            return;
        }

        // For example, 37 out of 50 gives 0.74, a percentage of 74 and, with mWeight 30, a
        // weighted score of 22.2. If mOutOf is 0, only 0 passes the checks above; 0.0/0.0 is NaN,
        // and Math.round turns NaN into 0.
        int percentage = (int) Math.round(((double) Amarks / (double) mOutOf) * 100);
        // The grade comes from the subject's grading scale at the rounded percentage.
        SubjectGradeInfo grade = Vars.gradeRepository.findSubjectGrade(mSubject, percentage);
        Mark mark = new Mark(mSubject, mStaff, Amarks, mOutOf, ((double) Amarks / (double) mOutOf) * mWeight, mWeight, 0, 0, grade.grade, null);
        mark.setPercentage(percentage);

        // Reuse the stored mark's ID so that it is replaced
        List<StudentMark> stored = findMarks(" AND AdmNo like " + DatabaseUtils.sqlEscapeString(admNo) + " ");
        // A new random UUID is used only when this student has no mark for this exam, stream,
        // subject and term.
        String markID = stored.size() > 0 ? stored.get(0).getId() : UUID.randomUUID().toString();
        Vars.studentMarkRepository.save(new StudentMark(markID, Term.of(mCurrentTerm), mExam, student, mSchoolClass, mark));
        Toast.makeText(getContext(), "Marks saved successfully", Toast.LENGTH_SHORT).show();

        // Clearing the form also fires the TextWatcher; refreshMarksList may then refill the
        // admission box with the next student.
        txtAdmNo.setText("");
        txtStudentName.setText("");
        txtMarks.setText("");
        txtAdmNo.requestFocus();
        // This uses the same bound as Skip, so a save on the last student leaves the index past
        // the end.
        if (currentAdmNo < students.size())
            currentAdmNo++;
        refreshMarksList();
    }

    private void refreshMarksList() {
        // Errors from the previous entry are cleared whenever the view moves on.
        txtMarks.setError(null);
        txtAdmNo.setError(null);
        // The adapter is rebuilt from the database each time, so a mark saved just now shows at
        // once; rows with a null Mark are left out.
        List<StudentMark> marks = findMarks(" AND Mark NOT NULL ");
        lstMarks.setAdapter(new MyViewMarksRecyclerViewAdapter(mEndPage, marks, new ViewMarksFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(StudentMark mark) {
                // In fill mode, a tap moves the walk to that student's roster position, comparing
                // admission numbers without regard to case. The last match wins when numbers
                // repeat, and the position is unchanged when none matches. Otherwise, the tap only
                // types the number, which triggers the lookup.
                if (chkFillList.isChecked()) {
                    for (int i = 0; i < students.size(); i++)
                        if (students.get(i).getAdmNo().equalsIgnoreCase(mark.getStudent().getAdmNo()))
                            currentAdmNo = i;
                    refreshMarksList();
                } else {
                    txtAdmNo.setText(mark.getStudent().getAdmNo());
                }
            }

            @Override
            public void onMarksDeleted(StudentMark mark, String endPage) {
                if (mListener != null)
                    mListener.onMarksDeleted(mark, endPage);
            }
        }));

        // Setting txtAdmNo triggers the TextWatcher, which fills the name and any stored mark. The
        // neighbours show "-" at the ends: with 3 students and index 2, next is "-" and previous
        // is student 1. With the box unchecked, the form is left as it is.
        if (chkFillList.isChecked()) {
            if (currentAdmNo < students.size()) {
                txtAdmNo.setText(students.get(currentAdmNo).getAdmNo());

                if (currentAdmNo < (students.size() - 1))
                    txtNextStudent.setText(students.get(currentAdmNo + 1).getAdmNo() + " - " + students.get(currentAdmNo + 1).getStudentName());
                else
                    txtNextStudent.setText("-");

                if (currentAdmNo > 0)
                    txtPreviousStudent.setText(students.get(currentAdmNo - 1).getAdmNo() + " - " + students.get(currentAdmNo - 1).getStudentName());
                else
                    txtPreviousStudent.setText("-");
                // Focus moves to the mark after the lookup, so the teacher can type the mark at
                // once.
                txtMarks.requestFocus();
            } else
                txtAdmNo.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Called with the end page passed in at creation, so the host knows which screen the list
         * belongs to.
         */
        void onMarksDeleted(StudentMark mark, String endPage);
    }
}
