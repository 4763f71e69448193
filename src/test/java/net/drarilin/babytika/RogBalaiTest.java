/*
 * Checks the illness list screen under Robolectric. Its rows arrive from a background load, so
 * loadedList polls until the list has an adapter, and row reads titles straight from that adapter.
 * The language stored in SessionManager decides which titles load, and clicking a title starts
 * RogDetails, whose text is awaited in the same way.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The illnesses of the chosen language; a title opens its details with the footer. */
@RunWith(RobolectricTestRunner.class)
public class RogBalaiTest {

    /**
     * Asks the adapter to inflate the row afresh instead of reading a laid-out child, so it works
     * before the list has been measured.
     */
    static TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.custom_rog_balai_txtRogTitle);
    }

    static ListView loadedList(Class<? extends android.app.Activity> screen) throws Exception {
        final ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.rog_balai_listRog);
        // Polls until an adapter is set, idling the main looper between checks so the result of
        // the load can be delivered.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsIllnessesAndOpensDetailsWithFooter() throws Exception {
        TestSupport.startApi();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Bengali first and then English, with a newly built screen after each language is stored.
        session.CreateLanguage("বাংলা");
        assertEquals("জ্বর", row(loadedList(RogBalai.class), 0).getText().toString());

        session.CreateLanguage("English");
        ListView list = loadedList(RogBalai.class);
        assertEquals(3, list.getAdapter().getCount());
        TextView title = row(list, 1);
        assertEquals("Diarrhoea", title.getText().toString());
        title.performClick();
        // The list's context is the activity, whose shadow records the intent the click started.
        Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(RogDetails.class.getName(), next.getComponent().getClassName());

        RogDetails details = Robolectric.buildActivity(RogDetails.class, next).setup().get();
        TestSupport.waitFor(() -> details.txtDetails.getText().toString().startsWith("Three or more loose stools"));
        assertEquals("Diarrhoea", details.txtTitle.getText().toString());
        assertTrue(details.txtFooter.getText().toString().startsWith("The above information is intended as guidance only."));
    }
}
