/*
 * Lets a staff user set, for the current term, the total mark ("out of") and term weight of an
 * exam in one stream and subject, and saves it in the local examsoutof table. onCreate turns the
 * IDs in the arguments into objects through the Vars repositories. onCreateView fills the stream
 * and exam spinners from SQLite, filtered by the term and user name stored in SharedPreferences.
 * Picking a stream reloads the subjects, and a change to any spinner calls fillMarks to prefill
 * the two fields. Submitting writes the row and hands the choice to the host activity, which must
 * implement OnFragmentInteractionListener.
 */
package apps.snowbit.samis.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class ExamsOutof extends Fragment {
  /**
   * Bundle keys for the arguments; newInstance writes exam, school class, subject and end page.
   */
  private static final String ARG_EXAM = "exam";
  private static final String ARG_SCHOOL_CLASS = "schoolClass";
  private static final String ARG_SUBJECT = "subject";
  private static final String ARG_OUT_OF = "outOf";
  private static final String ARG_END_PAGE = "endPage";

  private Exam mExam;
  private SchoolClass mSchoolClass;
  private Subject mSubject;
  private int mOutOf;
  /**
   * Used when no end-page argument is given, and passed back as nextStep in onSubmitOutOf.
   */
  private String mEndPage = "enter_marks";

  private OnFragmentInteractionListener mListener;

  private Spinner spnClass, spnExamName, spnSubject;
  private TextView txtCurrentTerm, txtTermWeight;
  private EditText txtOutOf;
  private SharedPreferences mPreferences;
  /**
   * Alias of the selected subject, read from academics_subjects by the subject spinner listener
   * and written into the SubjectAlias column on submit.
   */
  private String subjectAlias;
  private Button cmdSubmit;

  /**
   * Only identifiers go into the Bundle, so onCreate must look the objects up again; the class is
   * keyed by its class name, which is later passed to schoolClassRepository.findByID. A null exam,
   * class or subject throws here.
   */
  public static ExamsOutof newInstance(Exam exam, SchoolClass schoolClass, Subject subject, String endPage) {
    ExamsOutof fragment = new ExamsOutof();
    Bundle args = new Bundle();
    args.putString(ARG_EXAM, exam.getId());
    args.putString(ARG_SCHOOL_CLASS, schoolClass.getClassName());
    args.putString(ARG_SUBJECT, subject.getId());
    args.putString(ARG_END_PAGE, endPage);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The "samis_file" preferences supply currentTerm and userName, which every query in this
    // fragment filters on.
    mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
    // Each argument is optional; a missing key leaves its field null, and onCreateView then skips
    // preselecting that spinner.
    if (getArguments() != null) {
      if (getArguments().containsKey(ARG_EXAM))
        mExam = Vars.examRepository.findByID(getArguments().getString(ARG_EXAM));
      if (getArguments().containsKey(ARG_SCHOOL_CLASS))
        mSchoolClass = Vars.schoolClassRepository.findByID(getArguments().getString(ARG_SCHOOL_CLASS));
      if (getArguments().containsKey(ARG_SUBJECT))
        mSubject = Vars.subjectRepository.findByID(getArguments().getString(ARG_SUBJECT));
      if (getArguments().containsKey(ARG_END_PAGE))
        mEndPage = getArguments().getString(ARG_END_PAGE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_exams_outof, container, false);
    // Any exception while building the screen is only printed, and the partly set-up view is still
    // returned.
    try {
      String currentTerm = mPreferences.getString("currentTerm", null);
      String username = mPreferences.getString("userName", null);

      //CurrentTerm
      txtCurrentTerm = view.findViewById(R.id.txtCurrentTerm);
      // The term shown here is what fillMarks and the submit handler read back, rather than the
      // preference itself.
      txtCurrentTerm.setText(currentTerm);

      txtOutOf = view.findViewById(R.id.txtOutOf);
      txtTermWeight = view.findViewById(R.id.txtTermWeight);
      spnClass = view.findViewById(R.id.spnClass);
      spnExamName = view.findViewById(R.id.spnExamName);
      spnSubject = view.findViewById(R.id.spnSubject);

      List<String> streams = new ArrayList<>();
      // LIKE with no wildcard matches the whole string, case-insensitively for ASCII in SQLite.
      // Rows whose Deleted is NULL also drop out, because NULL NOT LIKE 'YES' is not true.
      String sqlClass = "SELECT DISTINCT StreamName from academics_staffsubjects WHERE TermName like ? AND StreamName IS NOT NULL ";
      sqlClass += " AND UserName like ? AND Deleted NOT like 'YES' ";

      sqlClass += " ORDER BY StreamName ";

      SQLiteDatabase db = new SQLiteDB(getContext()).getReadableDatabase();

      Cursor cursorClass = null;
      try {
        // String.valueOf passes a non-null string for the term even when none is stored, where it
        // becomes the text "null".
        cursorClass = db.rawQuery(sqlClass, new String[]{String.valueOf(currentTerm), username});
        while (cursorClass.moveToNext())
          streams.add(cursorClass.getString(cursorClass.getColumnIndex("StreamName")));
        ArrayAdapter<String> streamsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, streams);
        streamsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(streamsAdapter);

        // When the class name is not among the loaded streams, getPosition returns -1.
        if (mSchoolClass != null)
          spnClass.setSelection(streamsAdapter.getPosition(mSchoolClass.getClassName()));
      } finally {
        if (cursorClass != null)
          cursorClass.close();
      }

      List<String> examNames = new ArrayList<>();

      // Exam names depend only on the term, not on the user, unlike streams and subjects.
      String sqlExamNames = "SELECT DISTINCT ExamName from academics_termexams WHERE TermName like ? AND Deleted NOT like 'YES'  ";
      sqlExamNames += " ORDER BY ExamName";
      // This cursor is opened outside the inner try, so a failing query goes straight to the outer
      // catch.
      Cursor cursorExamNames = db.rawQuery(sqlExamNames, new String[]{String.valueOf(currentTerm)});
      try {
        int columnIndexName = 0;

        while (cursorExamNames.moveToNext()) {
          columnIndexName = cursorExamNames.getColumnIndex("ExamName");
          examNames.add(cursorExamNames.getString(columnIndexName));
        }

        ArrayAdapter<String> examNamesAdapter =
            new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                examNames);
        examNamesAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        spnExamName.setAdapter(examNamesAdapter);

        if (mExam != null)
          spnExamName.setSelection(examNamesAdapter.getPosition(mExam.getExamName()));
      } finally {
        if (cursorExamNames != null)
          cursorExamNames.close();
      }

      // A stream selection, including the one the spinner reports after its first layout, rebuilds
      // the subject list for this user, term and stream.
      spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          String classSelected = Functions.nullToString(spnClass.getSelectedItem());

          List<String> subjects = new ArrayList<>();

          // Reads the term from preferences again; the outer local of the same name is not visible
          // here.
          String currentTerm = mPreferences.getString("currentTerm", null);
          String sqlSubject = "SELECT DISTINCT SubjectName from academics_staffsubjects WHERE UserName like ? AND TermName like ? AND StreamName like ? AND Deleted NOT like 'YES' AND SubjectName IS NOT NULL ORDER BY SubjectName";

          SQLiteDatabase db = new SQLiteDB(getContext()).getReadableDatabase();
          Cursor cursorSubject = null;

          try {
            cursorSubject = db.rawQuery(sqlSubject, new String[]{mPreferences.getString("userName", null), String.valueOf(currentTerm), classSelected});
            while (cursorSubject.moveToNext())
              subjects.add(cursorSubject.getString(cursorSubject.getColumnIndex("SubjectName")));

            ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, subjects);
            subjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(subjectsAdapter);

            // Preselects the subject passed in the arguments; the new adapter makes the subject
            // spinner report a selection, which looks up the alias.
            if (mSubject != null)
              spnSubject.setSelection(subjectsAdapter.getPosition(mSubject.getSubjectName()));
          } finally {
            if (cursorSubject != null)
              cursorSubject.close();
          }
          // fillMarks opens its own connection, so it does not depend on this one still being
          // open.
          fillMarks();
          db.close();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // Clearing the subjects makes fillMarks and submit see no subject and do nothing.
          ArrayList<String> subjects = new ArrayList<>();

          ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, subjects);
          subjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spnSubject.setAdapter(subjectsAdapter);
        }
      });

      cmdSubmit = view.findViewById(R.id.cmdSubmit);
      cmdSubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // All three spinners need a selection; otherwise the error is shown on the term label
          // instead.
          if (spnExamName.getSelectedItem() != null && spnSubject.getSelectedItem() != null && spnClass.getSelectedItem() != null) {
            // A total of 0 is refused before anything is written.
            if (Functions.StringToDouble(txtOutOf.getText()) == 0) {
              txtOutOf.setError("Enter a valid total mark for the selected exam");
              return;
            }

            // The weight may be zero but not negative: "0" passes, "-5" is refused.
            if (Functions.StringToDouble(txtTermWeight.getText()) < 0) {
              txtTermWeight.setError("Enter the weight of this exam on the final tally");
              return;
            }

            String currentTerm = Functions.nullToString(txtCurrentTerm.getText());
            String examName = Functions.nullToString(spnExamName.getSelectedItem());
            String subjectName = Functions.nullToString(spnSubject.getSelectedItem());
            String className = Functions.nullToString(spnClass.getSelectedItem());
            String outOf = Functions.nullToString(txtOutOf.getText());
            String termWeight = Functions.nullToString(txtTermWeight.getText());

            SQLiteDatabase db = new SQLiteDB(getContext()).getWritableDatabase();
            // REPLACE overwrites any row that conflicts on a unique key of examsoutof, so saving
            // the same combination again updates it rather than failing.
            String sql = "REPLACE INTO examsoutof (TermName, ExamName, SubjectName, SubjectAlias, StreamName, OutOf, TermWeight) VALUES (?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[]{currentTerm, examName, subjectName, String.valueOf(subjectAlias), className, outOf, termWeight});
            Toast.makeText(getContext(), "Exam Distribution saved", Toast.LENGTH_SHORT).show();

            // The values were captured into locals above, so clearing the selections does not
            // change what is reported below.
            spnExamName.setSelection(-1);
            spnClass.setSelection(-1);
            spnSubject.setSelection(-1);

            db.close();
            // The total goes to the host as an int, for example "50" becomes 50, together with
            // mEndPage as the next step.
            mListener.onSubmitOutOf(examName, className, subjectName, Functions.stringToInt(outOf), mEndPage);
          } else
            txtCurrentTerm.setError("Please select an exam, subject and class");
        }
      });

      // Changing the exam prefills the fields from its saved or default totals.
      spnExamName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          fillMarks();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });

      spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          SQLiteDatabase db = new SQLiteDB(getContext()).getReadableDatabase();
          // Only the first matching subject row is used, and its Alias column is read.
          String sqlSubject = "SELECT * FROM academics_subjects WHERE Subject like ? AND Deleted NOT like 'YES' ";
          Cursor cursorSubject = null;
          try {
            cursorSubject = db.rawQuery(sqlSubject, new String[]{String.valueOf(spnSubject.getSelectedItem())});
            int columnIndexSubject;
            // With no matching row, subjectAlias keeps whatever value it held before.
            if (cursorSubject.moveToNext()) {
              columnIndexSubject = cursorSubject.getColumnIndex("Alias");
              subjectAlias = cursorSubject.getString(columnIndexSubject);
            }
          } finally {
            if (cursorSubject != null)
              cursorSubject.close();
          }
          fillMarks();
          db.close();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // With no subject selected, the alias is cleared.
          subjectAlias = null;
        }
      });
      // Closes the connection used to fill the first two spinners; each listener opens and closes
      // its own.
      db.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }

  /**
   * Prefills the total and weight for the selected exam, subject, stream and term. A saved
   * examsoutof row wins. Otherwise the exam's TotalMarks for the term is used, and if neither
   * exists the fields keep their current text. Does nothing unless all three spinners have a
   * selection.
   */
  private void fillMarks() {
    if (spnExamName.getSelectedItem() != null && spnSubject.getSelectedItem() != null && spnClass.getSelectedItem() != null) {
      // The term comes from the label, so it matches what the submit handler will save.
      String currentTerm = txtCurrentTerm.getText().toString();
      String examName = Functions.nullToString(spnExamName.getSelectedItem());

      String sqlOutOf = "SELECT * FROM examsoutof WHERE ExamName like ? AND SubjectName like ? AND StreamName like ? AND TermName like ? AND Deleted NOT like 'YES' ";
      SQLiteDatabase db = new SQLiteDB(getContext()).getReadableDatabase();
      Cursor cursor = null;
      try {
        cursor = db.rawQuery(sqlOutOf, new String[]{examName, Functions.nullToString(spnSubject.getSelectedItem()), Functions.nullToString(spnClass.getSelectedItem()), currentTerm});
        int columnIndexOutOf, columnIndexTermWeight;
        // Only the first matching saved row is used.
        if (cursor.moveToNext()) {
          columnIndexOutOf = cursor.getColumnIndex("OutOf");
          txtOutOf.setText(cursor.getString(columnIndexOutOf));

          columnIndexTermWeight = cursor.getColumnIndex("TermWeight");
          txtTermWeight.setText(cursor.getString(columnIndexTermWeight));
        } else {
          String sqlExamName = "SELECT * FROM academics_termexams WHERE TermName like ? AND ExamName like ? AND Deleted NOT like 'YES' ";
          Cursor cursorExamName = null;

          try {
            cursorExamName = db.rawQuery(sqlExamName, new String[]{currentTerm, examName});
            int columnIndexTotalMarks;
            if (cursorExamName.moveToNext()) {
              columnIndexTotalMarks = cursorExamName.getColumnIndex("TotalMarks");
              txtOutOf.setText(cursorExamName.getString(columnIndexTotalMarks));
              // Without a saved row, the weight defaults to the same TotalMarks as the total: an
              // exam with TotalMarks 100 fills both fields with 100.
              txtTermWeight.setText(cursorExamName.getString(columnIndexTotalMarks));
            }
          } finally {
            if (cursorExamName != null)
              cursorExamName.close();
          }
        }
      } finally {
        if (cursor != null)
          cursor.close();
      }
      db.close();
    }
  }

  /**
   * Forwards the URI only while a host is attached.
   */
  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement the listener, or attaching throws immediately.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment holds no reference to the activity after detaching.
    mListener = null;
  }

  /**
   * The host receives the saved exam, class, subject and integer total, plus the page name from
   * mEndPage as nextStep.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onSubmitOutOf(String examName, String className, String subjectName, int outOf, String nextStep);
  }
}
