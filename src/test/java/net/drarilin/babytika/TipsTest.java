/*
 * Starts the test API in English and loads the Tips list through RogBalaiTest's helper. It clicks
 * the first title, then builds TipsDetails from the started intent and checks its title, the start
 * of its body and its hidden footer.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tips of the chosen language; a title opens that tip's details. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Test
    public void listsTipsAndOpensTheTipsDetails() throws Exception {
        TestSupport.startApi();
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage("English");
        ListView list = RogBalaiTest.loadedList(Tips.class);
        // Colons are taken out of the titles.
        TextView title = RogBalaiTest.row(list, 0);
        assertEquals("Breastfeeding the first six months", title.getText().toString());
        title.performClick();
        // The list's context is the Tips activity, so its shadow holds the intent the click
        // started.
        Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(TipsDetails.class.getName(), next.getComponent().getClassName());

        TipsDetails details = Robolectric.buildActivity(TipsDetails.class, next).setup().get();
        // Only the start of the body is matched, so the rest of the tip text is not pinned.
        TestSupport.waitFor(() -> details.txtDetails.getText().toString().startsWith("Give only breast milk"));
        assertEquals("Breastfeeding the first six months", details.txtTitle.getText().toString());
        assertEquals(View.GONE, details.txtFooter.getVisibility());
    }
}
