/*
 * Checks LauncherActivity's routing from saved session state. No language leads to Language, a
 * language alone to Login, and a login session to DashboardView. State builds up within the one
 * test, so the three launches must stay in this order.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens Language, Login or DashboardView, each with its layout. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Launches the launcher, asserts which class it starts, then builds that activity from the
     * same intent and checks its content view exists. The caller then checks a view from that
     * screen's own layout.
     */
    private Activity launchAndOpenTarget(Class<? extends Activity> expected) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity target = Robolectric.buildActivity(expected, next).setup().get();
        assertNotNull(target.findViewById(android.R.id.content));
        return target;
    }

    @Test
    public void opensLanguageThenLoginThenDashboard() {
        assertNotNull(launchAndOpenTarget(Language.class).findViewById(R.id.language_spnrLang));

        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.CreateLanguage("English");
        assertNotNull(launchAndOpenTarget(Login.class).findViewById(R.id.login_edtNumber));

        session.CreateLoginSession("1");
        assertNotNull(launchAndOpenTarget(DashboardView.class).findViewById(R.id.dashboard_pager));
    }
}
