/*
 * Checks what the first launch does when no school settings have been saved. MainActivity finishes
 * at once and starts exactly one screen, Settings. That screen is then built from the started
 * intent, and the test checks that its form shows the school-code field.
 */
package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void freshInstallOpensSchoolSettingsAlone() {
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
        // A second poll returning null proves Settings is the only screen the launch started.
        assertNull("no other screen", shadowOf(main).getNextStartedActivity());
        Settings settings = open(Settings.class, started);
        View form = settings.findViewById(android.R.id.content);
        // Matches on the visible texts rather than ids, so a changed label fails the test.
        assertTrue(texts(form).containsAll(java.util.Arrays.asList("School code", "Auth key", "Save")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtSchoolCode).getVisibility());
    }
}
