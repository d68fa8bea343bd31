/*
 * A fragment for entering one paper's standard marks for a single exam, class and subject, one
 * student at a time. onCreate resolves the exam, subject, class and staff from the arguments and
 * preferences. onCreateView loads the paper's out-of and weight, builds the ordered student list,
 * and wires the listeners. Typing an admission number looks up the student and prefills any saved
 * mark. Saving validates the mark, grades it, stores it and advances the shared cursor
 * currentAdmNo. refreshMarksList rebuilds the saved-marks list and, in fill-list mode, loads the
 * student at the cursor, so the skip, previous, save and row-click handlers all share the students
 * list and that cursor.
 */
package apps.snowbit.samis.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Staff;
import apps.snowbit.samis.dto.StdPaperMark;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.dto.StudentStdMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.SubjectGradeInfo;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.fragments.lists.ViewStdMarksFragment;
import apps.snowbit.samis.fragments.recyclers.MyViewStdMarksRecyclerViewAdapter;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.List;
import java.util.UUID;

/**
 * A {@link Fragment} subclass.
 * Use the {@link EnterStdMarks#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnterStdMarks extends Fragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach; onAttach throws if the host
     * does not implement the interface.
     */
    private OnFragmentInteractionListener mListener;

    public static final String ARG_EXAM_ID = "examID";
    public static final String ARG_SUBJECT_ID = "subjectID";
    public static final String ARG_CLASS_NAME = "className";

    public static final String ARG_PAPER = "Paper";
    public static final String ARG_END_PAGE = "endPage";

    private TextView txtPreviousStudent, txtNextStudent;
    private Exam mExam;
    private Subject mSubject;
    private SchoolClass mSchoolClass;
    private Staff mStaff;
    private SharedPreferences mPreferences;
    /**
     * mOutOf is first taken from the exam's total marks in onCreate, then replaced in onCreateView
     * by the out-of for this subject, class and paper. mPaper selects which paper columns are
     * shown and cleared.
     */
    private int mOutOf, mWeight, mPaper;
    private TextView txtExamName, txtPaper;
    private EditText txtAdmNo, txtStudentName, txtMarks;
    private Button cmdSave, cmdSkip, cmdPrev;
    private RecyclerView lstMarks;
    private CheckBox chkFillList;
    /**
     * Ordered list of students eligible for this subject; its order defines the skip/previous
     * navigation order.
     */
    private List<Student> students;
    /**
     * An index into students, not an admission number. It ranges from 0 to students.size(), where
     * size means the cursor has passed the last student.
     */
    private int currentAdmNo;

    public EnterStdMarks() {
        // Required empty public constructor
    }

    /**
     * Stores only identifiers and the paper number; onCreate turns them back into objects through
     * the repositories.
     */
    public static EnterStdMarks newInstance(Exam exam, SchoolClass sc, Subject subject, String endPage, int paper) {
        EnterStdMarks fragment = new EnterStdMarks();
        Bundle args = new Bundle();
        args.putString(ARG_EXAM_ID, exam.getId());
        args.putString(ARG_CLASS_NAME, sc.getClassName());
        args.putString(ARG_SUBJECT_ID, subject.getId());
        args.putString(ARG_END_PAGE, endPage);
        args.putInt(ARG_PAPER, paper);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the exam by name within Vars.currentTerm and the subject by name, and calls getId()
     * on each result directly.
     */
    public static EnterStdMarks newInstance(String examN, String classN, String subjectN, String subjectAlias, String outOf, String endPage, int paper) {
        EnterStdMarks fragment = new EnterStdMarks();
        Bundle args = new Bundle();
        args.putString("streamName", classN);
        args.putString("examName", examN);
        args.putString(ARG_EXAM_ID, Vars.examRepository.findByExamName(examN, Vars.currentTerm).getId());
        args.putString(ARG_CLASS_NAME, classN);
        args.putString(ARG_SUBJECT_ID, Vars.subjectRepository.findBySubjectName(subjectN).getId());
        args.putString("subjectAlias", subjectAlias);
        args.putString("subjectName", subjectN);
        args.putString("outOf", outOf);
        args.putString(ARG_END_PAGE, endPage);
        args.putInt(ARG_PAPER, paper);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences under "samis_file" supply the user name and current term used throughout the
        // fragment.
        mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EXAM_ID))
                mExam = Vars.examRepository.findByID(getArguments().getString(ARG_EXAM_ID));
            if (getArguments().containsKey(ARG_SUBJECT_ID))
                mSubject = Vars.subjectRepository.findByID(getArguments().getString(ARG_SUBJECT_ID));
            if (getArguments().containsKey(ARG_CLASS_NAME))
                mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString(ARG_CLASS_NAME));
            mStaff = Vars.staffRepository.findByUsername(mPreferences.getString("userName", ""));
            // mExam is dereferenced here whenever arguments exist, so the exam ID argument is
            // needed for this line to succeed.
            mOutOf = mExam.getTotalMarks();
            if (getArguments().containsKey(ARG_PAPER))
                mPaper = getArguments().getInt(ARG_PAPER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_enter_std_marks, container, false);

        // Without a context no preferences or repositories can be queried, so the bare layout is
        // returned with no listeners attached.
        if (getContext() == null) return fragmentView;
        SharedPreferences common = getContext().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String userName = mPreferences.getString("userName", "");
        String currentTerm = common.getString("currentTerm", "");

        txtAdmNo = fragmentView.findViewById(R.id.txtAdmNo);
        txtMarks = fragmentView.findViewById(R.id.txtMarks);
        txtStudentName = fragmentView.findViewById(R.id.txtStudentName);
        txtExamName = fragmentView.findViewById(R.id.txtExamName);
        txtPreviousStudent = fragmentView.findViewById(R.id.txtPreviousStudent);
        txtNextStudent = fragmentView.findViewById(R.id.txtNextStudent);
        // The out-of and weight depend on the paper as well as exam, subject and class. Both feed
        // the validation and the score computed in cmdSaveClicked.
        mOutOf = Vars.examRepository.getStdOutOf(mExam, mSubject, mSchoolClass, mPaper);
        mWeight = Vars.examRepository.getStdWeight(mExam, mSubject, mSchoolClass, mPaper);
        txtExamName.setText(mExam.getExamName() + " - " + mSchoolClass.getClassName() + " - " + mSubject.getSubjectName() + " (x/" + mOutOf + ")");
        txtPaper = fragmentView.findViewById(R.id.txtPaper);
        txtPaper.setText("PAPER " + mPaper);

        cmdSave = fragmentView.findViewById(R.id.cmdSave);
        cmdSkip = fragmentView.findViewById(R.id.cmdSkip);
        cmdPrev = fragmentView.findViewById(R.id.cmdPrev);

        lstMarks = fragmentView.findViewById(R.id.lstMarks);
        chkFillList = fragmentView.findViewById(R.id.chkFillList);

        // The selections are only counted here; the actual filter is the SQL subquery built below.
        List subjectSelections = Vars.subjectSelectionRepository.findAll(mSchoolClass, mSubject, Term.of(currentTerm));
        // DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any quotes
        // inside it, so class names containing apostrophes still form valid SQL.
        String criteria = " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName()) + " ";
        // Only list students who selected this subject, when selections exist
        if (subjectSelections.size() > 0)
            criteria += " AND AdmNo in (SELECT AdmNo from academics_subjectselection WHERE Deleted NOT like 'YES' AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName()) + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName()) + " AND TermName like " + DatabaseUtils.sqlEscapeString(currentTerm) + " AND Username like " + Functions.nullOrQuote(userName) + " )";
        // Restricted to the class and, when any selections exist for this term, to students who
        // selected the subject.
        students = Vars.studentRepository.findAll(criteria);

        // Each new view starts at the first student; refreshMarksList then shows that student if
        // fill-list mode is on.
        currentAdmNo = 0;
        refreshMarksList();

        txtAdmNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and also when code sets the text, so refreshMarksList
                // and the row-click handler trigger this lookup too. Name and mark are cleared
                // first so a partial number never shows a stale student.
                String admNo = txtAdmNo.getText().toString();
                txtStudentName.setText("");
                txtMarks.setText("");
                List<Student> students = Vars.studentRepository.findAll(" AND AdmNo like " + DatabaseUtils.sqlEscapeString(admNo) + " AND StreamName like " + DatabaseUtils.sqlEscapeString(mSchoolClass.getClassName()) + " ");
                // Only an exact single match within the class counts as a valid student.
                // cmdSaveClicked relies on the name field being non-empty only in that case.
                if (students.size() == 1) {
                    txtStudentName.setText(students.get(0).getStudentName());

                    List<StudentStdMark> stdMarks = Vars.studentStdMarkRepository.findAll(" AND AdmNo like " + DatabaseUtils.sqlEscapeString(admNo) + " AND ExamName like " + DatabaseUtils.sqlEscapeString(mExam.getExamName()) + " AND SubjectName like " + DatabaseUtils.sqlEscapeString(mSubject.getSubjectName()) + " AND TermName like " + DatabaseUtils.sqlEscapeString(currentTerm) + " ");
                    if (stdMarks.size() > 0) {
                        // The saved record holds all papers, so the mark shown is the one for the
                        // current paper; any paper number outside 1 to 3 falls back to paper 1.
                        switch (mPaper) {
                            case 1:
                                txtMarks.setText(stdMarks.get(0).getStdMark().getP1Mark() + "");
                                break;
                            case 2:
                                txtMarks.setText(stdMarks.get(0).getStdMark().getP2Mark() + "");
                                break;
                            case 3:
                                txtMarks.setText(stdMarks.get(0).getStdMark().getP3Mark() + "");
                                break;
                            default:
                                txtMarks.setText(stdMarks.get(0).getStdMark().getP1Mark() + "");
                        }
                    }
                    // Moving focus and selecting the existing mark lets the user type over it
                    // directly.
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
                // Both Done and Next on the keyboard save; returning true consumes the action so
                // focus does not move on its own.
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
                // Stops at students.size(), which refreshMarksList treats as past the end and
                // clears the admission field.
                if (currentAdmNo < students.size()) currentAdmNo++;
                refreshMarksList();
            }
        });

        cmdPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAdmNo > 0)
                    currentAdmNo--;

                refreshMarksList();
            }
        });

        // Toggling fill-list mode refreshes at once, so checking it loads the student at the
        // current cursor.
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

    /**
     * Validates in order (student found, mark present, mark at least 0, mark at most out-of),
     * setting an error and returning on the first failure. It then saves, clears the inputs and
     * advances the cursor.
     */
    private final void cmdSaveClicked() {
        if (txtAdmNo.getText().toString().equalsIgnoreCase("") || txtStudentName.getText().toString().equalsIgnoreCase("")) {
            txtAdmNo.setError("Please enter a valid Adm No");
            return;
        }
        String cTerm = mPreferences.getString("currentTerm", null);
        String staffName = mPreferences.getString("staffName", "").replace("'", "''");
        String teacherInitials = mPreferences.getString("teacherInitials", "").replace("'", "''");

        // These locals shadow the view fields of the same names, which is why the view fields are
        // reached through this. below.
        String txtAdmNo = this.txtAdmNo.getText().toString();
        String txtStudentName = this.txtStudentName.getText().toString().replace("'", "''");
        String txtOutOf = this.mOutOf + "";
        String txtMarks = this.txtMarks.getText().toString().trim();
        if (txtMarks.equals("")) {
            this.txtMarks.setError("Enter Mark or skip");
            return;
        }
        int Amarks = Functions.StringToInt(txtMarks);
        if (Amarks < 0) {
            this.txtMarks.setError("Enter valid marks");
            return;
        }
        // Example: with an out-of of 50, an entry of 51 is rejected and 50 is accepted.
        if (Amarks > Functions.StringToInt(txtOutOf)) {
            this.txtMarks.setError("Enter marks less than or equal to " + txtOutOf);
            return;
        }

        // The grade is looked up by the rounded percentage. Example: 37 out of 50 gives 0.74, then
        // 74.
        SubjectGradeInfo grade = Vars.gradeRepository.findSubjectGrade(mSubject, (int) (Math.round(((double) Amarks / (double) mOutOf) * 100)));

        // The paper's weighted score is the mark scaled to the weight. Example: 37 out of 50 with
        // weight 30 gives 22.2.
        StdPaperMark paperMark = new StdPaperMark(mSubject, mStaff, mPaper, Amarks, mOutOf, ((double) Amarks / (double) mOutOf) * mWeight, mWeight, 0, grade.grade);
        // A fresh random UUID is generated on every save, and the student is resolved from the
        // admission number typed in the field.
        StudentStdMark studentStdMark = new StudentStdMark(UUID.randomUUID().toString(), Term.of(mPreferences.getString("currentTerm", "")), mExam, Vars.studentRepository.findByID(txtAdmNo), paperMark, mSchoolClass);
        Vars.studentStdMarkRepository.save(studentStdMark);
        Toast.makeText(getContext(), "Marks saved successfully", Toast.LENGTH_SHORT).show();

        this.txtAdmNo.setText("");
        this.txtStudentName.setText("");
        this.txtMarks.setText("");
        this.txtAdmNo.requestFocus();
        // Advancing after the save means fill-list mode moves straight to the next student in the
        // list.
        if (currentAdmNo < students.size())
            currentAdmNo++;
        refreshMarksList();
    }

    /**
     * Clears input errors and rebuilds the layout manager and adapter from a fresh query of saved
     * marks for this exam, class, subject and term. It is called after every change to the cursor
     * or to stored marks.
     */
    private void refreshMarksList() {
        txtMarks.setError(null);
        txtAdmNo.setError(null);
        lstMarks.setLayoutManager(new LinearLayoutManager(getContext()));
        List<StudentStdMark> marks = Vars.studentStdMarkRepository.findAll(" AND ExamName like '" + mExam.getExamName() + "' AND StreamName like '" + mSchoolClass.getClassName() + "' AND SubjectName like '" + mSubject.getSubjectName() + "' AND TermName like '" + mPreferences.getString("currentTerm", "") + "' ");
        MyViewStdMarksRecyclerViewAdapter adapter = new MyViewStdMarksRecyclerViewAdapter("", marks, new ViewStdMarksFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(StudentStdMark mark) {
                // In fill-list mode a row click moves the cursor to the matching student.
                // Admission numbers are compared as integers, and if several match, the last index
                // wins.
                if (chkFillList.isChecked()) {
                    for (int i = 0; i < students.size(); i++)
                        if (Functions.StringToInt(students.get(i).getAdmNo()) == Functions.StringToInt(mark.getStudent().getAdmNo()))
                            currentAdmNo = i;
                    refreshMarksList();
                } else {
                    // Setting the admission number fires the text watcher, which fills in the name
                    // and the saved mark for this paper.
                    txtAdmNo.setText(mark.getStudent().getAdmNo());
                    txtStudentName.setText(mark.getStudent().getStudentName());
                }
            }

            @Override
            public void onMarksDeleted(StudentStdMark mark, String reason) {
                // Deletion happens only after the user confirms; choosing No just closes the
                // dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("SAMIS")
                        .setMessage("Are you sure you want to delete marks for " + mark.getStudent().getStudentName() + " " + mark.getStdMark().getSubject().getSubjectName() + " ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(getActivity(), "Deleting...", Toast.LENGTH_SHORT).show();

                                // Only the current paper's columns are set to NULL, so marks for
                                // the other papers on the same row stay. A paper outside 1 to 3
                                // adds no column reset, and only the timestamp and flags below
                                // change.
                                String sql = "UPDATE mobile_standard_marks SET ";
                                switch (mPaper) {
                                    case 1:
                                        sql += "P1Mark = NULL, P1OutOf = NULL, P1Overall = NULL, P1TermWeight = NULL, ";
                                        break;
                                    case 2:
                                        sql += "P2Mark = NULL, P2OutOf = NULL, P2Overall = NULL, P2TermWeight = NULL, ";
                                        break;
                                    case 3:
                                        sql += "P3Mark = NULL, P3OutOf = NULL, P3Overall = NULL, P3TermWeight = NULL, ";
                                        break;
                                }
                                // Resetting Synced and Imported to 'NO' marks the row as changed
                                // locally after the delete.
                                sql += "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO', Imported = 'NO' WHERE AdmNo like ? AND TermName like ? AND SubjectName like ? AND ExamName like ? ";
                                SQLiteDB sqLiteDB = new SQLiteDB(getContext());
                                SQLiteDatabase database = sqLiteDB.getWritableDatabase();
                                // Values are passed as bound arguments in the order AdmNo,
                                // TermName, SubjectName, ExamName, matching the placeholders.
                                database.execSQL(sql, new Object[]{mark.getStudent().getAdmNo(), mark.getTerm().getTermName(), mark.getStdMark().getSubject().getSubjectName(), mark.getExam().getExamName()});
                                database.close();
                                // Refreshing after the update makes the list reflect the cleared
                                // paper.
                                refreshMarksList();
                                Toast.makeText(getActivity(), "Mark deleted successfully", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        lstMarks.setAdapter(adapter);

        // In fill-list mode the inputs follow the cursor: the previous and next labels show
        // neighbours, or "-" at either end of the list.
        if (chkFillList.isChecked()) {
            // When the cursor equals students.size(), clearing the admission field also clears the
            // name and mark through the text watcher.
            if (currentAdmNo < students.size()) {
                txtAdmNo.setText(students.get(currentAdmNo).getAdmNo());
                txtStudentName.setText(students.get(currentAdmNo).getStudentName());

                if (currentAdmNo < (students.size() - 1))
                    txtNextStudent.setText(students.get(currentAdmNo + 1).getAdmNo() + " - " + students.get(currentAdmNo + 1).getStudentName());
                else
                    txtNextStudent.setText("-");

                if (currentAdmNo > 0)
                    txtPreviousStudent.setText(students.get(currentAdmNo - 1).getAdmNo() + " - " + students.get(currentAdmNo - 1).getStudentName());
                else
                    txtPreviousStudent.setText("-");
                txtMarks.requestFocus();
            } else
                txtAdmNo.setText("");
        }

    }


    /**
     * Forwards the URI to the host only while attached, because mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener or attaching fails with a
        // RuntimeException.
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

    /**
     * Callbacks that the hosting context must provide; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onMarksDeleted(StudentMark mark, String reason);
    }
}
