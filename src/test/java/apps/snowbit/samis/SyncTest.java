/*
 * Drives the logged-in app against the stub school server and checks the results in the phone's
 * SQLite database, on the server and on screen. Every test first calls loggedIn and then synced,
 * then enters unsent rows with exec. It triggers a sync from a button or a menu item and polls
 * with waitFor, because the sync and the count reloads finish in the background. Timer threads are
 * found by comparing thread snapshots taken before and after a screen opens, so each test can
 * check that leaving the screen stops that screen's timer.
 */
package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apps.snowbit.samis.fragments.ExamsOutof;
import apps.snowbit.samis.fragments.HomeFragment;
import apps.snowbit.samis.fragments.lists.ExamsFragment;
import apps.snowbit.samis.fragments.lists.StreamFragment;
import apps.snowbit.samis.fragments.lists.SubjectAssignments;
import apps.snowbit.samis.utils.Vars;


import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;

/** The Dashboard, the sync with the school's server, the menu and the Home screen. */
public class SyncTest extends AppTest {
    /**
     * Counts the marks still to be uploaded. SQLite's LIKE ignores ASCII case, so a Synced value
     * of 'yes' also counts as sent.
     */
    static final String UNSENT = "SELECT count(*) FROM mobile_marks WHERE Synced NOT LIKE 'YES'";

    /** The timer threads that run now. */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-N". A snapshot taken before opening a screen,
        // with its threads removed from a later one, leaves only the new screen's timer.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** A mark entered on the phone and not sent yet. */
    private static void unsentMark(String id, String admNo) {
        // Synced is 'NO' so the row matches UNSENT. Term '2026/3' is the current term that the
        // sync stores in the preferences.
        exec("INSERT INTO mobile_marks (MarkID, TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias, "
                + "SubjectName, Mark, OutOf, Teacher, TeacherInitials, Synced) VALUES ('" + id + "', '2026/3', "
                + "'CAT 1', '" + admNo + "', 'Mary Achieng', '1A', 'MAT', 'Mathematics', 25, 30, 'Jane Wanjiru', 'JW', 'NO')");
    }

    @Test
    public void dashboardShowsTheTeacherAndOpensEachTile() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        View dashboard = screen(main);
        // Polled because the Dashboard fills its counts off the main thread. The 4 assigned
        // lessons are jane's four staff-subject rows.
        waitFor("the counts", () -> text(dashboard, R.id.txtAssignedLessons).equals("4")
                && text(dashboard, R.id.txtUnsentRecords).equals("0"));
        assertEquals("Demo High School", text(dashboard, R.id.lblSchoolName));
        assertEquals("Jane Wanjiru", text(dashboard, R.id.txtStaffName));
        waitFor("the status", () -> text(dashboard, R.id.txtStatus).equals("Connected"));

        unsentMark("m1", "1001");
        click(dashboard, R.id.cmdRefresh);
        waitFor("the sync", () -> count(UNSENT) == 0);
        // Fetches the screen anew with screen(main) instead of reusing the earlier dashboard view.
        waitFor("the new counts", () -> text(screen(main), R.id.txtUnsentRecords).equals("0"));

        // tiles and screens are parallel arrays: tile i must open a fragment of class screens[i].
        // Two tiles each lead to ExamsFragment and two to StreamFragment, so the class alone does
        // not tell those pairs apart.
        int[] tiles = {R.id.viewStudents, R.id.viewSubjectAssignment, R.id.viewEnterMarks, R.id.viewMarksView,
                R.id.viewExamSettings, R.id.viewSubjectSeletion};
        Class<?>[] screens = {StreamFragment.class, SubjectAssignments.class, ExamsFragment.class,
                ExamsFragment.class, ExamsOutof.class, StreamFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Returns to the Dashboard first, since the previous tile replaced it in
            // fragmentHolder.
            drawer(main, R.id.nav_home);
            click(screen(main), tiles[i]);
            screen(main);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getClass());
        }

        // Leaving the Dashboard stops its timer
        Set<Thread> running = timers();
        drawer(main, R.id.nav_home);
        Set<Thread> timer = timers();
        timer.removeAll(running);
        // Exactly one new timer thread means opening the Dashboard started a single timer.
        assertEquals(1, timer.size());
        drawer(main, R.id.nav_view_exams);
        // Polled, not asserted at once, because a cancelled Timer's thread ends on its own
        // schedule.
        waitFor("the Dashboard's timer to stop", () -> timer.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void syncDownloadsTheSchoolAndUploadsWhatThePhoneHolds() throws Exception {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        assertEquals("2026/3", prefs().getString("currentTerm", null));
        assertCount(4, "SELECT count(*) FROM academics_subjects");
        assertCount(2, "SELECT count(*) FROM academics_staff");
        assertCount(3, "SELECT count(*) FROM school_streams");
        assertCount(2, "SELECT count(*) FROM school_userpriviledges");
        assertCount(2, "SELECT count(*) FROM academics_termexams WHERE TermName = '2026/3'");
        // Only the current term's exams are kept.
        assertCount(0, "SELECT count(*) FROM academics_termexams WHERE TermName <> '2026/3'");
        assertCount(1, "SELECT count(*) FROM academics_standardsettings");
        assertCount(4, "SELECT count(*) FROM academics_staffsubjects WHERE UserName = 'jane' AND TermName = '2026/3'");
        // Staff subjects are downloaded only for the logged-in user.
        assertCount(0, "SELECT count(*) FROM academics_staffsubjects WHERE UserName <> 'jane'");
        // A lower bound only, so extra students in the fixture do not break the test.
        assertTrue(count("SELECT count(*) FROM school_students") >= 8);
        assertTrue(count("SELECT count(*) FROM academics_subjectselection") > 0);
        assertCount(3, "SELECT count(*) FROM academics_teachersubjects");
        assertCount(4, "SELECT count(*) FROM academics_grades");
        assertCount(1, "SELECT count(*) FROM academics_grades WHERE ComputerName = 'OFFICE-PC'");
        // MainActivity's start made the report forms table from the server's CREATE TABLE statement, up to its last column
        assertCount(1, "SELECT count(*) FROM sqlite_master WHERE name = 'academics_reportforms' AND sql LIKE '%DEFAULT NULL)'");
        assertCount(3, "SELECT count(*) FROM sqlite_master WHERE sql LIKE 'CREATE UNIQUE INDEX%' AND tbl_name IN "
                + "('mobile_standard_marks', 'school_rollcall', 'academics_subjectselection')");

        // What the phone holds goes up; a second sync downloads only what changed since the first
        unsentMark("m1", "1001");
        // The embedded double quotes check that the upload escapes the comment, and that it
        // reaches the server intact (checked again further down).
        exec("UPDATE mobile_marks SET Comment = 'Said \"well done\"'");
        // Marking the rows 'NO' queues them for upload just like new rows.
        exec("UPDATE academics_subjectselection SET Synced = 'NO'");
        exec("UPDATE academics_staffsubjects SET Synced = 'NO' WHERE StreamName = '1B'");
        // KIS is deleted only on the phone. Since it did not change on the server, the second sync
        // does not bring it back, and 3 subjects remain.
        exec("DELETE FROM academics_subjects WHERE Alias = 'KIS'");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // One UNION ALL count covers all three upload tables. isRefreshing must also be false so
        // the download half has finished before the checks.
        waitFor("the upload", () -> count("SELECT count(*) FROM (SELECT MarkID FROM mobile_marks WHERE Synced NOT LIKE 'YES' "
                + "UNION ALL SELECT RecordID FROM academics_subjectselection WHERE Synced NOT LIKE 'YES' "
                + "UNION ALL SELECT RecordID FROM academics_staffsubjects WHERE Synced NOT LIKE 'YES')") == 0
                && !Vars.dataRepository.isRefreshing());
        JSONArray marks = serverRows("mobile_marks", "MarkID");
        assertEquals(1, marks.length());
        assertEquals("Mary Achieng", marks.getJSONObject(0).getString("StudentName"));
        assertEquals("Said \"well done\"", marks.getJSONObject(0).getString("Comment"));
        assertCount(3, "SELECT count(*) FROM academics_subjects");

        // The app's start pushes unsent marks in the background
        unsentMark("m2", "1002");
        // Launching again with m2 unsent checks the push at start, without any menu or button.
        launch();
        waitFor("the push", () -> count(UNSENT) == 0);
        assertEquals(2, serverRows("mobile_marks", "MarkID").length());
    }

    /**
     * Test: a sync with the server down shows "No connection" and leaves every local row as it
     * was.
     */
    @Test
    public void syncWithoutTheServerKeepsThePhoneAsItWas() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        unsentMark("m1", "1001");
        // Stops the stub server, so the refresh cannot connect.
        server.destroy();
        View dashboard = screen(main);
        click(dashboard, R.id.cmdRefresh);
        waitFor("the status", () -> text(dashboard, R.id.txtStatus).equals("No connection"));
        // m1 stays unsent and the 4 subjects are not wiped by the failed download.
        assertCount(1, UNSENT);
        assertCount(4, "SELECT count(*) FROM academics_subjects");

        // An update of the database's schema (onUpgrade) keeps the marks not sent yet
        exec("INSERT INTO mobile_standard_marks (MarkID, TermName, P1Mark) VALUES ('s1', '2026/3', 50)");
        // SQLiteOpenHelper compares this stored version with its own the next time it opens the
        // database. The counts below check that the unsent rows survive.
        exec("PRAGMA user_version = 3");
        // The insert gave no Synced value, so the 'NO' comes from the database schema.
        assertCount(1, "SELECT count(*) FROM mobile_standard_marks WHERE Synced = 'NO'");
        assertCount(1, UNSENT);
    }

    @Test
    public void menuResendsAndDeletesMarks() throws Exception {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        unsentMark("m1", "1001");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitFor("the upload", () -> count(UNSENT) == 0 && !Vars.dataRepository.isRefreshing());
        // The upload time recorded on the server. A changed value later proves the mark was sent
        // again.
        String uploaded = serverRows("mobile_marks", "MarkID").getJSONObject(0).getString("UploadedOn");

        shadowOf(main).clickMenuItem(R.id.action_resend_marks);
        waitFor("the marks sent again", () -> {
            try {
                return !serverRows("mobile_marks", "MarkID").getJSONObject(0).getString("UploadedOn").equals(uploaded)
                        && count(UNSENT) == 0 && !Vars.dataRepository.isRefreshing();
            } catch (Exception e) {
                // The lambda cannot throw the checked exceptions of serverRows, so they are
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });

        // A standard mark, so the test can check that deleting also clears mobile_standard_marks.
        exec("INSERT INTO mobile_standard_marks (MarkID, TermName, P1Mark) VALUES ('s1', '2026/3', 50)");
        shadowOf(main).clickMenuItem(R.id.delete_marks);
        // Cancelling the dialog must keep the mark. answerDialog also returns the dialog's
        // message, which is checked here.
        assertEquals("Are you sure you want to delete all marks?", answerDialog(AlertDialog.BUTTON_NEGATIVE));
        assertCount(1, "SELECT count(*) FROM mobile_marks");
        shadowOf(main).clickMenuItem(R.id.delete_marks);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertCount(0, "SELECT count(*) FROM mobile_marks");
        assertCount(0, "SELECT count(*) FROM mobile_standard_marks");
    }

    @Test
    public void homeScreenShowsTheCountsAndTheSchoolAndItsButtonsSync() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        unsentMark("m1", "1001");
        Set<Thread> running = timers();
        Fragment home = new HomeFragment();
        // HomeFragment is put in directly, because the thread snapshots around this step must
        // catch only its timer.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, home).commit();
        View view = screen(main);
        Set<Thread> timer = timers();
        timer.removeAll(running);
        assertEquals(1, timer.size());
        // Pending upload is 1, for m1. The 4 assigned subjects come from the synced staff
        // subjects.
        waitFor("the counts", () -> text(view, R.id.txtAssignedSubjects).equals("4")
                && text(view, R.id.txtPendingUpload).equals("1"));
        assertEquals("Demo High School", text(view, R.id.txtSchoolName));
        assertEquals("P.O. Box 1, Demo", text(view, R.id.txtAddress));
        assertEquals("0700 111 222", text(view, R.id.txtPhone));
        // Polled because the logo is set after the view appears.
        waitFor("the logo", () -> ((ImageView) view.findViewById(R.id.imgLogo)).getDrawable() != null);

        click(view, R.id.cmdRefresh);
        waitFor("the sync", () -> count(UNSENT) == 0 && !Vars.dataRepository.isRefreshing());
        // With the mark marked sent and then changed to 26, a normal sync would skip it. Only the
        // resend button uploads the new value.
        exec("UPDATE mobile_marks SET Synced = 'YES'");
        exec("UPDATE mobile_marks SET Mark = 26");
        click(view, R.id.cmdResendData);
        waitFor("the marks sent again", () -> {
            try {
                // startsWith accepts any server text that begins with 26.
                return serverRows("mobile_marks", "MarkID").getJSONObject(0).getString("Mark").startsWith("26");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Its timer reloads the counts, and stops when the screen is left
        server.destroy();
        unsentMark("m2", "1002");
        unsentMark("m3", "1003");
        waitFor("the reloaded counts", () -> text(view, R.id.txtPendingUpload).equals("2"));
        drawer(main, R.id.nav_view_exams);
        // Leaving Home must end the timer thread found when the screen opened.
        waitFor("the Home screen's timer to stop", () -> timer.stream().noneMatch(Thread::isAlive));
    }
}
