/*
 * Drives the Language screen by choosing a spinner position and pressing Submit. It then reads the
 * saved language from SessionManager and the next activity from the shadow. Where the screen goes
 * depends on the login session. With none it opens Login; opened from Settings by a logged-in
 * user, it opens DashboardView.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language screen saves the picked language and opens Login, or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void savesEnglishAndOpensLoginButIgnoresThePrompt() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        Language screen = Robolectric.buildActivity(Language.class).setup().get();

        // Position 0 is the prompt: nothing is saved, so the language stays "", and no screen
        // opens.
        screen.spnrLang.setSelection(0);
        screen.btnSubmit.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", session.GetLanguageFromSharedPreferences());

        // Position 2 saves "English"; position 1, in the next test, saves the Bengali-script name.
        screen.spnrLang.setSelection(2);
        screen.btnSubmit.performClick();
        assertEquals("English", session.GetLanguageFromSharedPreferences());
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromSettingsWhenLoggedInOpensTheDashboard() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.CreateLanguage("English");
        session.CreateLoginSession("1");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.btnLangChange.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The Language screen is built with the exact intent Settings started, so whatever that
        // intent carries arrives with it.
        Language screen = Robolectric.buildActivity(Language.class, next).setup().get();

        screen.spnrLang.setSelection(1);
        screen.btnSubmit.performClick();
        assertEquals("বাংলা", session.GetLanguageFromSharedPreferences());
        assertEquals(DashboardView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
