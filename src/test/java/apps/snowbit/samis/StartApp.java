package apps.snowbit.samis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host, Robolectric (see README; left out of the test run): opens the app
 * from the launcher intent against the stub school server and prints each screen that opens,
 * with the texts it shows.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        System.out.println("School server stand-in: " + base + " (school code " + SCHOOL + ", auth key " + KEY + ")");
        // Breadth-first walk: the screens each screen starts are opened in the order they were
        // started, so the printout follows opening order.
        Deque<Activity> screens = new ArrayDeque<>();
        screens.add(launch());
        while (!screens.isEmpty()) {
            Activity screen = screens.poll();
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            for (String text : texts(screen.getWindow().getDecorView()))
                if (!text.isEmpty()) System.out.println("   " + text);
            Intent started;
            // getNextStartedActivity removes each intent it returns, so this drains every start.
            // The walk ends once no new screen is started.
            while ((started = shadowOf(screen).getNextStartedActivity()) != null)
                screens.add(Robolectric.buildActivity(activityClass(started), started).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents name a class. An intent without a component fails here with a
            // NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
