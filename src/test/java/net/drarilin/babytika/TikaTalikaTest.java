/*
 * Stores a language, builds TikaTalika, and reads the first text view of the first child of its
 * content layout. The two calls show that this title follows the stored language.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vaccine chart shows the chart layout of the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class TikaTalikaTest {

    private static String title(String lang) {
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage(lang);
        TikaTalika chart = Robolectric.buildActivity(TikaTalika.class).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        // Walks the view tree by position (content root, its first child, then that child's first
        // child), so a change in the order of the chart layout breaks this lookup.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsTheChartOfTheChosenLanguage() {
        assertEquals("Vaccine Chart", title("English"));
        assertEquals("টিকার তালিকা", title("বাংলা"));
    }
}
