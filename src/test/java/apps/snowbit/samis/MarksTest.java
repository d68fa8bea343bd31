/*
 * Exercises the marks screens end to end on a logged-in, synced activity and checks each result in
 * the phone's database through row. Navigation goes through pick and drawer from the shared base,
 * and forms are filled with type and click. Spinners are set with choose, which idles the main
 * looper so selection callbacks run before the next step. Saved rows are checked column by column,
 * including the derived Overall, Percentage and Grade. Deletions are checked as columns turned to
 * null while the row itself stays. One test also sends marks to the server and reads them back
 * from it.
 */
package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.snowbit.samis.fragments.EnterMarks;
import apps.snowbit.samis.fragments.EnterStdMarks;
import apps.snowbit.samis.fragments.ExamsOutof;
import apps.snowbit.samis.fragments.lists.StdPapersFragment;
import apps.snowbit.samis.fragments.lists.ViewStdMarksFragment;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Entering marks (single and per paper), the exam settings, viewing and deleting marks. */
@Config(qualifiers = "w360dp-h740dp") // a common phone: Robolectric's default 470dp leaves no room for the list under the marks form
public class MarksTest extends AppTest {

    /** One row of a query on the phone's database, its columns joined by "|". */
    private static String row(String sql) {
        // A new helper on the application context reads the database the app writes, so each call
        // sees whatever has been saved up to now.
        SQLiteDatabase db = new SQLiteDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            // When no row matches, the method returns null, which callers compare against.
            if (!c.moveToNext()) return null;
            StringBuilder out = new StringBuilder();
            // A NULL column comes back from getString as null, and StringBuilder appends it as
            // "null"; that is how a cleared mark reads as "40|null".
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
            return out.toString();
        }
    }

    /** Picks the spinner's item of that text. */
    private static void choose(View root, int id, String item) {
        Spinner spinner = root.findViewById(id);
        // Every position is checked, so with duplicate texts the last match is selected; with no
        // match the selection stays and the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        // Idling runs the spinner's selection callback, which fills dependent fields such as the
        // out-of before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, String.valueOf(spinner.getSelectedItem()));
    }

    /** Deletes the first row of a marks list, answering Yes to the question. */
    private static void deleteRow(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Without a frame of layout, the RecyclerView has no holder for position 0 and the lookup
        // returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its rows
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDelete).performClick();
        // The confirmation's text is checked and the positive button is pressed, so the delete
        // goes through.
        assertTrue(answerDialog(AlertDialog.BUTTON_POSITIVE).startsWith("Are you sure you want to delete marks for"));
    }

    private static int rows(View root, int id) {
        // Idling first lets pending adapter updates from a save or delete reach the count.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /** Enters marks from the drawer, saved for each student with the grade of the subject's scale, then synced. */
    @Test
    public void enteredMarksAreSavedGradedAndSent() throws Exception {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        drawer(main, R.id.nav_entermarks);
        pick(main, "CAT 1");
        pick(main, "1A");
        View outOf = pick(main, "Mathematics");
        assertTrue(shown(main) instanceof ExamsOutof);
        // CAT 1 is out of 30 for this subject, and that total is shown before the form opens.
        assertEquals("30", text(outOf, R.id.txtOutOf));
        click(outOf, R.id.cmdSubmit);
        View form = screen(main);
        assertTrue(shown(main) instanceof EnterMarks);

        // Fill list loads the stream's first student into the form.
        click(form, R.id.chkFillList);
        assertEquals("1001", text(form, R.id.txtAdmNo));
        assertEquals("Mary Achieng", text(form, R.id.txtStudentName));
        type(form, R.id.txtMarks, "25");
        click(form, R.id.cmdSave);
        // A mark of 25 out of 30 with term weight 30 gives Overall = 25 × 30 / 30 = 25 and
        // Percentage = 25 / 30 ≈ 83, which the subject's scale grades A.
        assertEquals("25|30|30|25|83|A", row("SELECT Mark, OutOf, TermWeight, Overall, Percentage, Grade FROM mobile_marks WHERE AdmNo = '1001' AND ExamName = 'CAT 1' AND SubjectName = 'Mathematics'"));
        // Saving moves the form on to the next student.
        assertEquals("1002", text(form, R.id.txtAdmNo));
        click(form, R.id.cmdSkip);
        assertEquals("1003", text(form, R.id.txtAdmNo));
        // Skip moved on to 1003 without saving; Prev goes back to 1002.
        click(form, R.id.cmdPrev);
        assertEquals("1002", text(form, R.id.txtAdmNo));
        type(form, R.id.txtMarks, "18");
        click(form, R.id.cmdSave);
        // A mark of 18 out of 30, which is 60 percent, is graded B on the same scale.
        assertEquals("18|B", row("SELECT Mark, Grade FROM mobile_marks WHERE AdmNo = '1002'"));
        // The list under the form holds the two saved marks and nothing for the skipped student.
        assertEquals(2, rows(form, R.id.lstMarks));
        // Saved marks stay unsent until a refresh.
        assertEquals("NO", row("SELECT Synced FROM mobile_marks WHERE AdmNo = '1001'"));

        View dashboard = drawer(main, R.id.nav_home);
        click(dashboard, R.id.cmdRefresh);
        // Refresh on the dashboard sends both marks; the server then holds 1001's mark of 25.
        waitFor("the marks to be sent", () -> count("SELECT count(*) FROM mobile_marks WHERE Synced = 'YES'") == 2);
        assertEquals("25", serverRows("mobile_marks", "MarkID", "AdmNo", "1001").getJSONObject(0).getString("Mark"));
    }

    /** Enter Marks (from the Dashboard's tile) refuses an unknown student, an empty, a negative and a too high mark. */
    @Test
    public void enterMarksRefusesBadInput() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        click(screen(main), R.id.viewEnterMarks);
        pick(main, "CAT 1");
        pick(main, "1A");
        click(pick(main, "Mathematics"), R.id.cmdSubmit);
        View form = screen(main);
        // An admission number that is not in the stream is refused before the mark is looked at.
        type(form, R.id.txtAdmNo, "9999");
        type(form, R.id.txtMarks, "20");
        click(form, R.id.cmdSave);
        assertEquals("Please enter a valid Adm No", error(form, R.id.txtAdmNo));
        type(form, R.id.txtAdmNo, "1001");
        click(form, R.id.cmdSave);
        // The checks run in order: a known student, then a mark that is present, not negative, and
        // at most the out-of of 30.
        assertEquals("Enter Mark or skip", error(form, R.id.txtMarks));
        type(form, R.id.txtMarks, "-1");
        click(form, R.id.cmdSave);
        assertEquals("Enter valid marks", error(form, R.id.txtMarks));
        type(form, R.id.txtMarks, "31");
        click(form, R.id.cmdSave);
        assertEquals("Enter marks less than or equal to 30", error(form, R.id.txtMarks));
        // None of the refused saves wrote a row.
        assertCount(0, "SELECT count(*) FROM mobile_marks");
    }

    /** Exam settings: the exam's total until an out-of is stored; the stored out-of and weight are used for the marks. */
    @Test
    public void examSettingsStoreTheOutOfAndWeight() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        View form = drawer(main, R.id.nav_exam_settings);
        choose(form, R.id.spnClass, "1A");
        choose(form, R.id.spnExamName, "END TERM");
        choose(form, R.id.spnSubject, "Mathematics");
        // With no stored setting, both fields show the exam's total of 100.
        assertEquals("100", text(form, R.id.txtOutOf));
        assertEquals("100", text(form, R.id.txtTermWeight));
        type(form, R.id.txtOutOf, "");
        click(form, R.id.cmdSubmit);
        // An empty out-of is refused and nothing is stored.
        assertEquals("Enter a valid total mark for the selected exam", error(form, R.id.txtOutOf));
        type(form, R.id.txtOutOf, "50");
        type(form, R.id.txtTermWeight, "40");
        click(form, R.id.cmdSubmit);
        // Submitting stores the pair for this stream, exam and subject, then opens the marks form.
        assertEquals("50|40", row("SELECT OutOf, TermWeight FROM examsoutof WHERE StreamName = '1A' AND ExamName = 'END TERM' AND SubjectName = 'Mathematics'"));
        View marks = screen(main);
        // The form's heading carries the stored out-of.
        assertTrue(text(marks, R.id.txtExamName).endsWith("(x/50)"));
        type(marks, R.id.txtAdmNo, "1004");
        type(marks, R.id.txtMarks, "25");
        click(marks, R.id.cmdSave);
        // Overall scales the mark to the weight: 25 × 40 / 50 = 20.
        assertEquals("25|50|40|20", row("SELECT Mark, OutOf, TermWeight, Overall FROM mobile_marks WHERE AdmNo = '1004'"));

        form = drawer(main, R.id.nav_exam_settings);
        choose(form, R.id.spnClass, "1A");
        choose(form, R.id.spnExamName, "END TERM");
        choose(form, R.id.spnSubject, "Mathematics");
        // Reopening the settings loads the stored 50 and 40 instead of the exam's total.
        assertEquals("50", text(form, R.id.txtOutOf));
        assertEquals("40", text(form, R.id.txtTermWeight));
    }

    /** A subject with a standard setting opens its papers; a paper's mark is saved, listed and deleted for that paper alone. */
    @Test
    public void paperMarksAreSavedPerPaperAndDeletedPerPaper() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        drawer(main, R.id.nav_entermarks);
        pick(main, "END TERM");
        pick(main, "1A");
        pick(main, "Chemistry");
        // Chemistry has papers, so picking it lists them, and Paper 1 opens a form of its own.
        View form = pick(main, "Paper 1");
        assertEquals("PAPER 1", text(form, R.id.txtPaper));
        // An admission number with a stray apostrophe finds no student and leaves the name empty.
        type(form, R.id.txtAdmNo, "1003'");
        assertEquals("", text(form, R.id.txtStudentName));
        type(form, R.id.txtAdmNo, "1003");
        type(form, R.id.txtMarks, "40");
        click(form, R.id.cmdSave);
        // Back returns to the papers list.
        main.onBackPressed();
        form = pick(main, "Paper 2");
        assertTrue(text(form, R.id.txtExamName).endsWith("(x/80)"));
        type(form, R.id.txtAdmNo, "1003");
        type(form, R.id.txtMarks, "60");
        click(form, R.id.cmdSave);
        // Both papers share one row per student, and each paper is out of 80 with weight 40: 40 ×
        // 40 / 80 = 20 and 60 × 40 / 80 = 30.
        assertEquals("40|80|40|20|60|80|40|30", row("SELECT P1Mark, P1OutOf, P1TermWeight, P1Overall, P2Mark, P2OutOf, P2TermWeight, P2Overall FROM mobile_standard_marks WHERE AdmNo = '1003' AND SubjectName = 'Chemistry'"));
        assertEquals(1, rows(form, R.id.lstMarks));
        deleteRow(form, R.id.lstMarks);
        // Deleting from Paper 2's form clears only P2Mark, so Paper 1's mark stays.
        assertEquals("40|null", row("SELECT P1Mark, P2Mark FROM mobile_standard_marks WHERE AdmNo = '1003'"));

        // For any page but enter_marks the papers list opens the paper marks list, which deletes after asking
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, StdPapersFragment.newInstance(
                Vars.examRepository.findByExamName("END TERM", Vars.currentTerm), Vars.schoolClassRepository.findByID("1A"),
                Vars.subjectRepository.findBySubjectName("Chemistry"), "view_marks")).commit();
        // Opened for view_marks rather than enter_marks, the paper leads to that paper's marks
        // list.
        View list = pick(main, "Paper 1");
        assertTrue(shown(main) instanceof ViewStdMarksFragment);
        assertTrue(texts(list).contains("40"));
        deleteRow(list, R.id.list);
        // The student's row still exists with both marks now null, since row returns null only
        // when no row matches.
        assertEquals("null|null", row("SELECT P1Mark, P2Mark FROM mobile_standard_marks WHERE AdmNo = '1003'"));

        // The factory that takes names opens the same paper's form
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder,
                EnterStdMarks.newInstance("END TERM", "1A", "Chemistry", "CHE", "80", "enter_marks", 2)).commit();
        // The factory that takes names, with paper 2, shows the same out-of of 80.
        assertTrue(text(screen(main), R.id.txtExamName).endsWith("(x/80)"));

        // An exam named with an apostrophe lists its three papers as well
        for (String table : new String[]{"academics_termexams", "academics_standardsettings"})
            exec("UPDATE " + table + " SET ExamName = 'Principal''s Exam' WHERE ExamName = 'END TERM'");
        // The doubled quote stores a single apostrophe in both the exams and the standard
        // settings.
        drawer(main, R.id.nav_entermarks);
        pick(main, "Principal's Exam");
        pick(main, "1A");
        assertEquals(3, ((ListView) pick(main, "Chemistry").findViewById(R.id.list)).getAdapter().getCount());
    }

    /** English 62% is B+ from its own scale; View Marks lists it and deletes it after asking. */
    @Test
    public void viewMarksListsAPlusGradeAndDeletesAfterAsking() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        drawer(main, R.id.nav_entermarks);
        pick(main, "END TERM");
        pick(main, "1A");
        click(pick(main, "English"), R.id.cmdSubmit);
        View form = screen(main);
        type(form, R.id.txtAdmNo, "1002");
        type(form, R.id.txtMarks, "62");
        click(form, R.id.cmdSave);
        // The mark of 62 is graded B+ from English's own scale.
        assertEquals("62|B+", row("SELECT Mark, Grade FROM mobile_marks WHERE AdmNo = '1002' AND SubjectName = 'English'"));

        drawer(main, R.id.nav_viewmarks);
        pick(main, "END TERM");
        pick(main, "1A");
        View list = pick(main, "English");
        assertEquals(1, rows(list, R.id.list));
        assertTrue(texts(list).contains("62"));
        deleteRow(list, R.id.list);
        // Deleting clears the mark but keeps the row.
        assertEquals("null", row("SELECT Mark FROM mobile_marks WHERE AdmNo = '1002'"));
        // The screen is read afresh, and its list is now empty.
        assertEquals(0, rows(screen(main), R.id.list));
    }
}
