/*
 * Drives the list screens of a logged-in, synced main activity through the shared test base. It
 * checks both what the lists show and what lands in the phone's tables and on the server. Each
 * test first calls syncedMain, which sets the main field that the list, sync and row helpers then
 * read. Row text comes from each adapter item's toString, and checked rows come from the list's
 * choice state, so a toggle made with pick is asserted through checked. Choices and assignments
 * are then pushed with the menu's sync and compared with the server's undeleted rows.
 */
package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import apps.snowbit.samis.fragments.ChangePassword;
import apps.snowbit.samis.fragments.Dashboard;
import apps.snowbit.samis.fragments.EnterMarks;
import apps.snowbit.samis.fragments.ExamsOutof;
import apps.snowbit.samis.fragments.lists.ExamsFragment;
import apps.snowbit.samis.fragments.lists.StreamFragment;
import apps.snowbit.samis.fragments.lists.StudentsListFragment;
import apps.snowbit.samis.fragments.lists.SubjectAssignments;
import apps.snowbit.samis.fragments.lists.SubjectSelectionListFragment;
import apps.snowbit.samis.utils.Vars;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The list screens: exams, students, subject choices, subject assignments, and the drawer's navigation. */
public class ListsTest extends AppTest {
    /**
     * Set only by syncedMain; the helpers that read it assume the test has called that first.
     */
    private MainActivity main;

    /**
     * Logs in and waits for the first sync, so the lists below have streams, exams and students to
     * show.
     */
    private void syncedMain() {
        main = loggedIn("jane", "jane123");
        synced();
    }

    /**
     * Looks up the list on whatever screen is shown now, so it must be called again after each
     * navigation rather than kept.
     */
    private ListView list() {
        return screen(main).findViewById(R.id.list);
    }

    /**
     * Reads every adapter position, not just the visible rows, and turns each item into text with
     * String.valueOf; an empty adapter gives an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    /**
     * Keeps the same order as rows but takes only the positions the ListView marks as checked,
     * which is how the multiple-choice screens show saved choices.
     */
    private static List<String> checked(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.isItemChecked(i)) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    /** Runs a sync from the menu and waits until no row of the table is left unsent. */
    private void syncFromMenu(String table) {
        // Waiting for any running refresh first keeps the menu click from landing while the sync
        // started at login is still going.
        waitFor("no sync running", () -> !Vars.dataRepository.isRefreshing());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // NOT LIKE 'YES' counts every row whose Synced flag is anything else, so the wait ends
        // only when the table has nothing left to send.
        waitFor(table + " uploaded", () -> count("SELECT count(*) FROM " + table + " WHERE Synced NOT LIKE 'YES'") == 0);
    }

    /** The table's undeleted rows that the school's server holds, filtered (name, value...), as "column - column", sorted. */
    private List<String> onServer(String table, String columns, String... filters) throws Exception {
        // The Deleted = NO pair always comes first, so dropped rows never appear; the caller's
        // filters follow as name, value pairs.
        List<String> filter = new ArrayList<>(Arrays.asList("Deleted", "NO"));
        filter.addAll(Arrays.asList(filters));
        JSONArray rows = serverRows(table, "RecordID", filter.toArray(new String[0]));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            List<String> values = new ArrayList<>();
            // The column list is split on bare commas with no trimming, so callers pass names like
            // "StreamName,SubjectName" without spaces.
            for (String column : columns.split(",")) values.add(rows.getJSONObject(i).getString(column));
            out.add(String.join(" - ", values));
        }
        // Sorting makes the comparison independent of the order in which the server returns rows.
        Collections.sort(out);
        return out;
    }

    @Test
    public void viewExamsListsTheTermsExamsWithTheirOutOf() {
        syncedMain();
        drawer(main, R.id.nav_view_exams);
        // Each exam row shows its out-of total; for example, CAT 1 is marked out of 30.
        assertEquals(Arrays.asList("CAT 1 x/30", "END TERM x/100"), rows(list()));
    }

    @Test
    public void viewStudentsListsTheTaughtStreamsThenAStreamsStudents() {
        syncedMain();
        click(screen(main), R.id.viewStudents);
        // A stream row carries its student count in brackets: 1A has four students and 1B has
        // three.
        assertEquals(Arrays.asList("1A (4)", "1B (3)"), rows(list()));
        pick(main, "1B (3)");
        assertTrue(shown(main) instanceof StudentsListFragment);
        assertEquals(Arrays.asList("Esther Njeri", "Felix Omondi", "Grace Chebet"), rows(list()));
    }

    @Test
    public void subjectSelectionSavesAndDropsChoicesThatSyncAndNarrowMarksEntry() throws Exception {
        syncedMain();
        click(screen(main), R.id.viewSubjectSeletion);
        pick(main, "1A (4)");
        pick(main, "Chemistry");
        assertTrue(shown(main) instanceof SubjectSelectionListFragment);
        // Before any change, the stream's Chemistry choices are 1001 and 1003.
        assertEquals(Arrays.asList("1001 - Mary Achieng", "1003 - Cynthia Mutua"), checked(list()));
        // Each pick toggles a row: 1002 is added, then 1001 goes off, on and off again, so she
        // ends up dropped.
        pick(main, "1002 - Brian Kiprop");
        pick(main, "1001 - Mary Achieng");
        pick(main, "1001 - Mary Achieng"); // chosen again and dropped again: still one row of hers
        pick(main, "1001 - Mary Achieng");
        assertEquals(Arrays.asList("1002 - Brian Kiprop", "1003 - Cynthia Mutua"), checked(list()));
        // Exactly one row for 1001 with Deleted = YES shows that choosing again reuses her row
        // instead of adding a second one.
        assertCount(1, "SELECT count(*) FROM academics_subjectselection WHERE AdmNo = 1001 AND Deleted = 'YES'");
        assertCount(2, "SELECT count(*) FROM academics_subjectselection WHERE SubjectName = 'Chemistry' AND Deleted = 'NO'");
        syncFromMenu("academics_subjectselection");
        assertEquals(Arrays.asList("1002", "1003"), onServer("academics_subjectselection", "AdmNo", "SubjectName", "Chemistry"));

        drawer(main, R.id.nav_entermarks);
        pick(main, "CAT 1 x/30");
        pick(main, "1A (4)");
        pick(main, "Chemistry");
        click(screen(main), R.id.cmdSubmit);
        View form = screen(main);
        assertTrue(shown(main) instanceof EnterMarks);
        // Fill list starts at 1002 because 1001 no longer takes Chemistry; after 1003 there is
        // nobody left, shown as "-".
        click(form, R.id.chkFillList);
        assertEquals("1002", text(form, R.id.txtAdmNo));
        assertEquals("1003 - Cynthia Mutua", text(form, R.id.txtNextStudent));
        click(form, R.id.cmdSkip);
        assertEquals("-", text(form, R.id.txtNextStudent));
    }

    @Test
    public void subjectAssignmentsSaveAndDropLessonsThatSyncAndCountOnTheDashboard() throws Exception {
        syncedMain();
        View dashboard = screen(main);
        // The dashboard counts the four lessons assigned before the test changes anything.
        waitFor("4 assigned lessons", () -> text(dashboard, R.id.txtAssignedLessons).equals("4"));
        click(dashboard, R.id.viewSubjectAssignment);
        assertEquals(Arrays.asList("1A - Chemistry", "1A - English", "1A - Mathematics", "1B - Chemistry", "1B - English",
                "1B - Mathematics", "2A - Chemistry", "2A - English", "2A - Mathematics"), rows(list()));
        // All nine stream and subject pairs are listed, and four of them start checked.
        assertEquals(Arrays.asList("1A - Chemistry", "1A - English", "1A - Mathematics", "1B - Mathematics"), checked(list()));
        // Three 2A rows are added and 1A English and 1B Mathematics are dropped, giving 4 + 3 - 2
        // = 5 assignments.
        for (String row : new String[]{"2A - Chemistry", "2A - English", "2A - Mathematics", "1A - English", "1B - Mathematics"})
            pick(main, row);
        List<String> assigned = Arrays.asList("1A - Chemistry", "1A - Mathematics", "2A - Chemistry", "2A - English", "2A - Mathematics");
        assertEquals(assigned, checked(list()));
        // The five live rows are limited to this user and the current term, as the server
        // comparison below is.
        assertCount(5, "SELECT count(*) FROM academics_staffsubjects WHERE UserName = 'jane' AND TermName = '2026/3' AND Deleted = 'NO'");
        syncFromMenu("academics_staffsubjects");
        assertEquals(assigned, onServer("academics_staffsubjects", "StreamName,SubjectName", "UserName", "jane", "TermName", "2026/3"));

        View home = drawer(main, R.id.nav_home);
        waitFor("5 assigned lessons", () -> text(home, R.id.txtAssignedLessons).equals("5"));
        click(home, R.id.viewEnterMarks);
        pick(main, "CAT 1 x/30");
        // Only streams with an assigned lesson remain for marks entry, so 1B is gone; 2A has one
        // student.
        assertEquals(Arrays.asList("1A (4)", "2A (1)"), rows(list()));
        pick(main, "1A (4)");
        List<String> subjects = rows(list());
        // The list is sorted because its order is not what the test checks.
        Collections.sort(subjects);
        assertEquals(Arrays.asList("Chemistry", "Mathematics"), subjects);

        // A subject named with an apostrophe is listed and assigned like the others
        exec("UPDATE academics_subjects SET Subject = 'Children''s English' WHERE Subject = 'English'");
        // The doubled quote is SQL's escape for one apostrophe; both the subjects and the
        // teacher's subjects are renamed so the assignment row can match.
        exec("UPDATE academics_teachersubjects SET SubjectName = 'Children''s English' WHERE SubjectName = 'English'");
        drawer(main, R.id.nav_subject_assignments);
        pick(main, "1B - Children's English");
        // The name goes in as a bound argument, so the apostrophe needs no escaping in the check.
        assertCount(1, "SELECT count(*) FROM academics_staffsubjects WHERE SubjectName = ? AND StreamName = '1B' AND Deleted = 'NO'", "Children's English");
    }

    @Test
    public void everyDrawerItemOpensItsScreenAndBackClosesTheDrawerThenAsksToExit() {
        syncedMain();
        // Each entry pairs a drawer item with the fragment class it must show; the home item comes
        // last, so the loop ends on the dashboard.
        Object[][] items = {{R.id.nav_entermarks, ExamsFragment.class}, {R.id.nav_viewmarks, ExamsFragment.class},
                {R.id.nav_subject_assignments, SubjectAssignments.class}, {R.id.nav_view_exams, ExamsFragment.class},
                {R.id.nav_view_students, StreamFragment.class}, {R.id.nav_subject_selection, StreamFragment.class},
                {R.id.nav_change_password, ChangePassword.class}, {R.id.nav_exam_settings, ExamsOutof.class},
                {R.id.nav_home, Dashboard.class}};
        for (Object[] item : items) {
            drawer(main, (Integer) item[0]);
            assertEquals(item[1], shown(main).getClass());
        }

        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so the check below holds at once.
        layout.openDrawer(GravityCompat.START, false);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, Back only closes it and raises no exit question.
        main.onBackPressed();
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Advancing the main looper 25 ms at a time for 40 frames gives the close a full second,
        // and each frame is drawn into an off-screen bitmap the size of the window.
        for (int frame = 0; frame < 40; frame++) { // the screen's frames while the drawer slides shut
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            root.draw(canvas);
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        // No dialog has appeared yet, so the first Back did not reach the exit question.
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // Declining leaves the activity running; a second Back asks again, and the positive answer
        // finishes it.
        assertEquals("Do you want to exit?", answerDialog(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
