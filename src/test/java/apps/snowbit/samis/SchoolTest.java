/*
 * Checks the account flow against the test server from the shared base: linking a school on the
 * settings screen, logging in, changing the password, resetting the link and logging out. Results
 * are read from shared preferences, the phone's tables, toasts and field errors. waitFor covers
 * answers that arrive later. Each refusal is checked both for its message and for what was not
 * stored or started.
 */
package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Linking the phone to a school, logging in, changing the password, resetting and logging out. */
public class SchoolTest extends AppTest {
    @Test
    public void linkingStoresTheSchoolAndOpensTheApp() {
        linkSchool(SCHOOL, KEY);
        assertEquals("Demo High School", prefs().getString("schoolName", null));
        // The download address is built from the server's base address.
        assertEquals(base + "download.php", prefs().getString("downloadAddress", null));
        assertEquals(KEY, prefs().getString("portalPassword", null));
        assertCount(1, "SELECT count(*) FROM school_details WHERE SchoolCode = ?", SCHOOL);
        // The logo is saved as logo.jpg in the app's private profile directory and may arrive
        // after linking, hence the wait.
        File logo = new File(RuntimeEnvironment.getApplication().getDir("profile", Context.MODE_PRIVATE), "logo.jpg");
        waitFor("the logo", logo::exists);
    }

    /**
     * Runs one refused attempt from a fresh launch and returns the toast's text; callers reset
     * toasts between attempts so each wait sees the new answer.
     */
    private String refusedLink(String code, String key) {
        Settings settings = next(launch(), Settings.class);
        View form = settings.findViewById(android.R.id.content);
        type(form, R.id.txtSchoolCode, code);
        type(form, R.id.txtAuthKey, key);
        click(form, R.id.cmdSave);
        waitFor("an answer", () -> ShadowToast.getLatestToast() != null);
        // A refused link starts no activity and leaves the school name unstored.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(prefs().getString("schoolName", null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void linkingRefusesWrongKeyUnknownSchoolAndNoConnection() {
        assertEquals("err: Invalid authentication key", refusedLink(SCHOOL, "wrong"));
        ShadowToast.reset();
        assertTrue(refusedLink("NOSUCH", KEY).startsWith("School not found"));
        ShadowToast.reset();
        // With the server gone, the attempt fails as a lost connection rather than as a refusal.
        server.destroy();
        assertEquals("Please check your internet connection", refusedLink(SCHOOL, KEY));
    }

    @Test
    public void loginStoresTheTeacherAndShowsTheDashboard() {
        MainActivity main = loggedIn("jane", "jane123");
        // Login stores the teacher's initials and staff ID.
        assertEquals("JW", prefs().getString("teacherInitials", null));
        assertEquals("1", prefs().getString("staffID", null));
        View dashboard = screen(main);
        // The term shows up only once it has loaded, so the test waits for it.
        waitFor("the current term", () -> text(dashboard, R.id.txtCurrentTerm).equals("2026/3"));
        assertEquals("Jane Wanjiru", text(dashboard, R.id.txtStaffName));
        assertEquals("0711 000 001", text(dashboard, R.id.txtPhoneNo));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = next(linkSchool(SCHOOL, KEY), LoginActivity.class);
        View form = login.findViewById(android.R.id.content);
        // Empty fields are refused one at a time, user name first and then password.
        click(form, R.id.cmdLogin);
        assertEquals("Enter your user name", error(form, R.id.txtUserName));
        type(form, R.id.txtUserName, "jane");
        click(form, R.id.cmdLogin);
        assertEquals("Enter your password", error(form, R.id.txtPassword));
        type(form, R.id.txtPassword, "wrong");
        click(form, R.id.cmdLogin);
        // The wrong password is refused only after the server answers, and no user name is stored.
        waitFor("the refusal", () -> "Wrong user name or password".equals(String.valueOf(error(form, R.id.txtPassword))));
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("userName", null));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        View form = drawer(main, R.id.nav_change_password);
        assertEquals("jane", text(form, R.id.txtUserName));
        click(form, R.id.cmdChangePassword);
        // The checks run in order before anything is sent: current password, new password, then a
        // matching confirmation.
        assertEquals("Enter you current password", error(form, R.id.pwdOldPassword));
        type(form, R.id.pwdOldPassword, "jane123");
        click(form, R.id.cmdChangePassword);
        assertEquals("Enter your preferred password", error(form, R.id.pwdNewPassword));
        type(form, R.id.pwdNewPassword, "secret9");
        type(form, R.id.pwdConfirmPassword, "secret8");
        click(form, R.id.cmdChangePassword);
        assertEquals("Passwords do not match", error(form, R.id.pwdConfirmPassword));
        // A wrong current password passes the local checks, and the server refuses it with a
        // "failed:" message.
        type(form, R.id.pwdOldPassword, "nope");
        type(form, R.id.pwdConfirmPassword, "secret9");
        click(form, R.id.cmdChangePassword);
        waitFor("the server's refusal", () -> String.valueOf(error(form, R.id.pwdOldPassword)).startsWith("failed:"));
        type(form, R.id.pwdOldPassword, "jane123");
        click(form, R.id.cmdChangePassword);
        waitFor("the change", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        LoginActivity login = next(main, LoginActivity.class);
        View loginForm = login.findViewById(android.R.id.content);
        type(loginForm, R.id.txtUserName, "jane");
        type(loginForm, R.id.txtPassword, "jane123");
        click(loginForm, R.id.cmdLogin);
        // After logout, the old password is refused and the new one opens the main activity.
        waitFor("the refusal", () -> error(loginForm, R.id.txtPassword) != null);
        type(loginForm, R.id.txtPassword, "secret9");
        click(loginForm, R.id.cmdLogin);
        next(login, MainActivity.class);
        assertEquals("jane", prefs().getString("userName", null));
    }

    @Test
    public void resetSchoolOpensSettings() {
        MainActivity main = loggedIn("jane", "jane123");
        drawer(main, R.id.nav_reset_school);
        next(main, Settings.class);
        // Resetting also clears the stored portal database.
        assertNull(prefs().getString("portalDatabase", null));
    }

    @Test
    public void logoutRefusesWithUnsentRecordsAndOtherwiseClearsThePhone() {
        MainActivity main = loggedIn("jane", "jane123");
        synced();
        server.destroy(); // no sync can send the record meanwhile
        // A mark row with Synced = NO is what makes the logout below refuse.
        new apps.snowbit.samis.utils.SQLiteDB(main).getWritableDatabase()
                .execSQL("INSERT INTO mobile_marks (MarkID, TermName, Mark, Synced) VALUES ('m1', '2026/3', 20, 'NO')");
        drawer(main, R.id.nav_logout);
        // The dialog explains the refusal; the negative button closes it and the user stays logged
        // in.
        assertTrue(answerDialog(AlertDialog.BUTTON_NEGATIVE).startsWith("You can't logout at this moment"));
        assertEquals("jane", prefs().getString("userName", null));

        // Once no unsent rows remain, logout returns to the login screen and clears the user and
        // the stored students.
        new apps.snowbit.samis.utils.SQLiteDB(main).getWritableDatabase().execSQL("DELETE FROM mobile_marks");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        next(main, LoginActivity.class);
        assertNull(prefs().getString("userName", null));
        assertCount(0, "SELECT count(*) FROM school_students");
    }
}
