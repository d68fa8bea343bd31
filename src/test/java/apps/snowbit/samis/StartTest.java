package apps.snowbit.samis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void freshInstallOpensSchoolSettingsAndLogin() {
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        Settings settings = next(main, Settings.class);
        View form = settings.findViewById(android.R.id.content);
        assertTrue(texts(form).containsAll(java.util.Arrays.asList("School code", "Auth key", "Save")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtSchoolCode).getVisibility());
    }
}
