/*
 * Checks the static vaccine schedule screen. An account with a 50-day-old child is made and logged
 * in, and TikaList is opened through the dashboard tile. Its rows are read in English and then,
 * after the stored language is switched, in Bangla. TikaTarikhTest shares tapTile and DAY.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The vaccine schedule lists each age stage with its vaccine names, in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class TikaListTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000. It is kept long so that products
     * such as 70 * DAY (6,048,000,000) do not overflow int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Opens the dashboard as Login does, taps a tile on the child's page, returns what it starts. */
    static Intent tapTile(int tile) {
        DashboardView dashboard = Robolectric.buildActivity(DashboardView.class).setup().get();
        // Runs the work the dashboard posted during setup before a tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(tile).performClick();
        // This is null when the click started nothing.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static String row(TikaList screen, int i, int id) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.tika_list_lstTika);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryStageWithItsVaccinesInTheChosenLanguage() throws Exception {
        String[] ids = TestSupport.account(new String[]{"Rafi", DashboardViewTest.bornAgo(Calendar.DAY_OF_MONTH, 50), ""});
        TestSupport.logIn("English", ids[2]);

        TikaList english = Robolectric.buildActivity(TikaList.class, tapTile(R.id.dashboard_layoutTikaTalika)).setup().get();
        // All 14 stages are present as child views at once, which row() relies on when it reads by
        // index.
        assertEquals(14, ((ViewGroup) english.findViewById(R.id.tika_list_lstTika)).getChildCount());
        assertEquals("Birth", row(english, 0, R.id.custom_tika_list_txtAge));
        assertEquals("BCG, Polio (1st dose), Hepatitis B (1st dose)", row(english, 0, R.id.custom_tika_list_txtTika));
        assertEquals("15-16 years", row(english, 13, R.id.custom_tika_list_txtAge));

        // The new language is read by the next TikaList built, so a second activity is created
        // from a fresh tap.
        new SessionManager(english).CreateLanguage("বাংলা");
        TikaList bangla = Robolectric.buildActivity(TikaList.class, tapTile(R.id.dashboard_layoutTikaTalika)).setup().get();
        assertEquals("জন্ম", row(bangla, 0, R.id.custom_tika_list_txtAge));
        assertEquals("বিসিজি, পোলিও(প্রথম ডোজ), হেপাটাইটিস বি(প্রথম ডোজ)", row(bangla, 0, R.id.custom_tika_list_txtTika));
    }
}
