/*
 * Drives the TikaKendro clinic screen under Robolectric. dhakaClinics sets the stored language and
 * the emulated location state, then starts the activity. It picks the first loaded entry of the
 * division spinner and then of the district spinner, and builds the three clinic rows the list
 * ends up holding. The first test, with location off, reads the row texts and clicks the phone
 * number and the map icon. The second, with location on, follows the map click into Direction and
 * checks the route intent it starts. The kendro field is set by dhakaClinics and read afterwards
 * by both tests, so dhakaClinics must run first.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Division, district, clinics; the dialer; the map button opening the route. */
@RunWith(RobolectricTestRunner.class)
public class TikaKendroTest {

    private TikaKendro kendro;

    /**
     * The spinners answer one choice with two loads; run the loads as they are started, so the
     * second one has finished before the test picks from its list.
     */
    @Before
    public void runLoadsInOrder() {
        // Runnable::run executes each task's background step at once on the calling thread,
        // instead of handing it to a separate executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Picks item 1 of the spinner once it holds more than its prompt. */
    private void choose(final Spinner spinner) throws Exception {
        // The adapter may be absent until the first load sets it, so it is null-checked before its
        // count is read.
        TestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        spinner.setSelection(1);
    }

    /** Dhaka division, Dhaka district: the clinic with coordinates, the one without, one with other text in them. */
    private View[] dhakaClinics(boolean locationOn) throws Exception {
        TestSupport.startApi();
        // The language is stored before the activity is built, because the text and toast
        // assertions below expect English.
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage("English");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The global location switch and the network provider both follow locationOn. Off leads to
        // the toast in the first test; on lets the map click go through to Direction in the
        // second.
        shadowOf(location).setLocationEnabled(locationOn);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        // setup() takes the activity through create, start, resume and making it visible.
        kendro = Robolectric.buildActivity(TikaKendro.class).setup().get();
        choose(kendro.spnrDivision);
        assertEquals("Dhaka", kendro.divisionName);
        choose(kendro.spnrDistrict);
        final ListView list = kendro.listClinic;
        // Exactly three Dhaka clinics are expected from the test API. getView with a null
        // convertView inflates a fresh row for each, so the rows do not depend on the ListView's
        // own children.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return new View[] {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list),
                list.getAdapter().getView(2, null, list)};
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void listsClinicsOpensDialerAndWantsLocationForTheMap() throws Exception {
        View[] rows = dhakaClinics(false);
        assertEquals("Mohammadpur EPI Centre", text(rows[0], R.id.custom_tika_kendro_txtName).getText().toString());
        assertEquals("Road 3, Mohammadpur, Dhaka", text(rows[0], R.id.custom_tika_kendro_txtAddress).getText().toString());
        assertEquals("01700000001", text(rows[0], R.id.custom_tika_kendro_txtNumber).getText().toString());
        // Both rows without usable coordinates hide the map icon.
        assertEquals(View.GONE, rows[1].findViewById(R.id.custom_tika_kendro_imgMap).getVisibility());
        assertEquals(View.GONE, rows[2].findViewById(R.id.custom_tika_kendro_imgMap).getVisibility());

        text(rows[0], R.id.custom_tika_kendro_txtNumber).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // what the map click started.
        Intent dial = shadowOf(kendro).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the row's number unchanged as a tel: URI.
        assertEquals("tel:01700000001", dial.getDataString());

        rows[0].findViewById(R.id.custom_tika_kendro_imgMap).performClick();
        assertEquals("Please enable your location services!", ShadowToast.getTextOfLatestToast());
        // With location off, the click only toasts and starts no activity.
        assertNull(shadowOf(kendro).getNextStartedActivity());
    }

    @Test
    public void mapButtonHandsTheClinicToTheMapAppAsARoute() throws Exception {
        View map = dhakaClinics(true)[0].findViewById(R.id.custom_tika_kendro_imgMap);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        Intent next = shadowOf(kendro).getNextStartedActivity();
        // Direction is matched by class name only; what it received is checked through the route
        // it builds.
        assertEquals(Direction.class.getName(), next.getComponent().getClassName());

        // create() alone is enough, because the route intent is already among the started
        // activities after onCreate.
        Direction direction = Robolectric.buildActivity(Direction.class, next).create().get();
        Intent route = shadowOf(direction).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // daddr holds the clinic's latitude and longitude (23.7573,90.362), then its name in
        // parentheses with the space encoded as %20.
        assertEquals("http://maps.google.com/maps?daddr=23.7573,90.362(Mohammadpur%20EPI%20Centre)", route.getDataString());
        // Direction finishes right after starting the route.
        assertTrue(direction.isFinishing());
    }
}
