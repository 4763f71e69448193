/*
 * Builds PopUpActivity from an intent with title, message and language extras, then reads the
 * texts it shows. The first test also presses OK, which must start LauncherActivity and finish the
 * pop-up. The second leaves out the language extra and checks that the title still shows.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm pop-up shows its title and message; OK opens LauncherActivity. */
@RunWith(RobolectricTestRunner.class)
public class PopUpActivityTest {

    @Test
    public void showsTitleAndMessageAndOkOpensTheLauncher() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PopUpActivity.class)
                .putExtra("title", "Rafi's Vaccination Alarm")
                .putExtra("message", "You are requested to give BCG vaccine!")
                .putExtra("lang", "English");
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, in).setup().get();
        assertEquals("Rafi's Vaccination Alarm", ((TextView) popUp.findViewById(R.id.popup_txtTitle)).getText().toString());
        assertEquals("You are requested to give BCG vaccine!", ((TextView) popUp.findViewById(R.id.popup_txtMessage)).getText().toString());

        Button ok = (Button) popUp.findViewById(R.id.closBtn);
        // With "English" passed as lang, the button reads "OK".
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(popUp).getNextStartedActivity().getComponent().getClassName());
        // The pop-up closes itself after starting the launcher.
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void extrasWithoutALanguageStillShowTheAlarm() {
        // With no "lang" extra, the screen must still build and show the title.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PopUpActivity.class)
                .putExtra("title", "Rafi's Vaccination Alarm").putExtra("message", "BCG");
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, in).setup().get();
        assertEquals("Rafi's Vaccination Alarm", ((TextView) popUp.findViewById(R.id.popup_txtTitle)).getText().toString());
    }
}
