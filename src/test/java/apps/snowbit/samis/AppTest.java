package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apps.snowbit.samis.utils.GetJsonFromUrl;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: a fresh stub school server (stubs/server) per test, the app pointed at it,
 * and the steps a teacher takes on the real activities, waiting by polling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SCHOOL = "DEMO01", KEY = "demo-key-123";
    /**
     * Static so that the static open helper can record every activity for teardown, which clears
     * the list after each test.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();
    Process server;
    String base;

    @Before
    public void startServer() throws Exception {
        // The stub's first line of output is read as its base URL, and its error output is
        // discarded.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        base = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Page names are appended to base directly, so it must end with a separator.
        System.setProperty("samis.connectivityUrl", base);
        prefs().edit().putString("dataURL", base + "process.php").commit();
    }

    /** Closes this test's screens, so that no Dashboard timer of theirs runs on into the next test. */
    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        server.destroy();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, as a launch does.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for 60 seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Each turn runs queued main-thread work and then checks. The sleep gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the activity of that type that the app started (others started after it are passed over). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            // Intents are consumed as they are read, so those of other types are gone afterwards.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return open(type, found[0]);
    }

    /** Opens the app as a phone's launcher does. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("a launcher activity", launcher);
        return open(MainActivity.class, launcher);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Links a fresh install to the demo school; returns the MainActivity that Settings opens. */
    static MainActivity linkSchool(String code, String key) {
        Settings settings = next(launch(), Settings.class);
        View root = settings.findViewById(android.R.id.content);
        type(root, R.id.txtSchoolCode, code);
        type(root, R.id.txtAuthKey, key);
        click(root, R.id.cmdSave);
        return next(settings, MainActivity.class);
    }

    /** Links the phone and logs in; returns the MainActivity showing the Dashboard. */
    static MainActivity loggedIn(String user, String password) {
        LoginActivity login = next(linkSchool(SCHOOL, KEY), LoginActivity.class);
        type(login.findViewById(android.R.id.content), R.id.txtUserName, user);
        type(login.findViewById(android.R.id.content), R.id.txtPassword, password);
        click(login.findViewById(android.R.id.content), R.id.cmdLogin);
        MainActivity main = next(login, MainActivity.class);
        // The Dashboard is found by its drawer item id, used as the fragment tag.
        waitFor("the Dashboard", () -> main.getSupportFragmentManager().findFragmentByTag("" + R.id.nav_home) != null);
        return main;
    }

    /** Picks an item of the drawer, as a teacher does. */
    static View drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the item as a tap on the drawer would, then waits for the screen to change.
        nav.getMenu().performIdentifierAction(item, 0);
        return screen(main);
    }

    /** The view of the screen that the main activity shows now. */
    static View screen(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Pending transactions run first, so the fragment returned is the one just shown.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getView();
    }

    /** The fragment that the main activity shows now. */
    static Fragment shown(MainActivity main) {
        screen(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /** Taps the row of the list on screen whose text starts with the one given. */
    static View pick(MainActivity main, String row) {
        ListView list = screen(main).findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().startsWith(row)) {
                shadowOf(list).performItemClick(i);
                return screen(main);
            }
        throw new AssertionError("no row " + row + " in the list");
    }

    /** The rows that the school's server holds, through its download page; filters are column, value, ... */
    JSONArray serverRows(String table, String pk, String... filters) throws JSONException {
        HashMap<String, String> form = new HashMap<>();
        form.put("table", table);
        form.put("pk", pk);
        // Filters come as column, value pairs, each sent as "p:" plus the column. An odd count
        // throws.
        for (int i = 0; i < filters.length; i += 2) form.put("p:" + filters[i], filters[i + 1]);
        return new JSONArray(new GetJsonFromUrl(base + "download.php").postdata(form));
    }

    /** Waits for the sync that the Dashboard starts after login to finish. */
    static void synced() {
        // Grades arriving shows that the sync has fetched data, and waiting for refreshing to end
        // lets it finish.
        waitFor("the sync", () -> count("SELECT count(*) FROM academics_grades") > 0 && !Vars.dataRepository.isRefreshing());
    }

    /** The texts that a screen shows, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView t = (TextView) view;
            // An empty field with a hint counts as its hint, as a user would see it.
            out.add(t.getText().length() > 0 || t.getHint() == null ? t.getText().toString() : t.getHint().toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(View root, int id) {
        return ((TextView) root.findViewById(id)).getError();
    }

    /** Answers the dialog on screen with the button given (AlertDialog.BUTTON_POSITIVE or NEGATIVE). */
    static String answerDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        // The message is read before the click, since the click closes the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static void exec(String sql) {
        // Each call opens its own database helper on the app's database.
        new SQLiteDB(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql);
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = new SQLiteDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            // Expects a query that returns at least one row, such as a count, and reads its first
            // column.
            c.moveToNext();
            return c.getInt(0);
        }
    }

    static void assertCount(int expected, String sql, String... args) {
        assertEquals(sql, expected, count(sql, args));
    }
}
