/*
 * Robolectric tests for the dashboard, run with native graphics so that bitmaps really decode and
 * can be read pixel by pixel. Static helpers build birth dates relative to now, a red JPEG, a
 * check that an image is round, and lookups of a child's page and age inside the pager; the other
 * test classes use them too. The first test logs in an account with two children and checks the
 * pages, dots, round photo, tiles, and that ages are worked out again on resume after the stored
 * values change. The second covers the older Dashboard screen, which takes its child from intent
 * extras.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.drarilin.babytika.adapter.DB_BabyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The dashboard's pages, dots, tiles and bar, ages recomputed on create and resume; the old
 * dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardViewTest {

    /** What the server's login answers for the account: its children as the server keeps them. */
    static String serverLogin(String cell, String pass) throws Exception {
        // Sends the login request with the given number and password; the first argument selects
        // the API call in the form TestSupport.api expects.
        return TestSupport.api("NjU6EJIyMJYsXJDsSzr5ScGlXMWcVEgdDqc3ZmoiSXg=", "user_name", cell, "password", pass);
    }

    /** The moment the given calendar amounts (field, amount, ...) before now. */
    static String bornAgo(int... amounts) {
        // Arguments come in pairs of Calendar field and amount, each subtracted in turn, so their
        // count must be even; (HOUR_OF_DAY, 3, MINUTE, 7) gives now minus 3 hours 7 minutes.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < amounts.length; i += 2) {
            c.add(amounts[i], -amounts[i + 1]);
        }
        // The same zero-padded yyyy-MM-dd HH:mm:ss form the server returns, in the device's time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /**
     * A solid red picture of the given size, saved as JPEG at quality 90, for use as a child's
     * photo.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The image view shows a round picture: square, clear at the corner, red in the middle. */
    static void assertRound(View image) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        // The corner lies outside the circle, so its alpha must be 0. The centre only needs a red
        // channel above 200, because JPEG does not keep pure red exactly.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
    }

    /** The pager's page that shows this child's name. */
    static View page(ViewGroup pager, String name) {
        // Looks only at the pages the pager has already created as child views, and fails the test
        // when none shows the name.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.dashboard_txtChildName)).getText().toString().equals(name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + name);
    }

    static String age(ViewGroup pager, String name) {
        return ((TextView) page(pager, name).findViewById(R.id.dashboard_txtChildAge)).getText().toString();
    }

    /** The screen a click on the view starts. */
    static Class<?> opened(Activity from, View clicked) throws Exception {
        clicked.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // opened by this click.
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    @Test
    public void showsAPagePerChildWithDotsTilesAndFreshAges() throws Exception {
        String young = "Mim" + System.nanoTime(), old = "Raju" + System.nanoTime();
        String oldDob = bornAgo(Calendar.YEAR, 2, Calendar.MONTH, 3, Calendar.DAY_OF_MONTH, 4, Calendar.HOUR_OF_DAY, 1);
        // The younger child has no photo, and the older one gets a 40x30 JPEG sent Base64-encoded.
        // The 30 extra seconds keep the minute count at 7 for as long as the test takes under half
        // a minute.
        String[] account = TestSupport.account(new String[]{young, bornAgo(Calendar.HOUR_OF_DAY, 3, Calendar.MINUTE, 7, Calendar.SECOND, 30), ""},
                new String[]{old, oldDob, Base64.encodeToString(jpeg(40, 30), Base64.DEFAULT)});
        Intent next = TestSupport.logIn("English", account[2]);
        assertEquals(DashboardView.class.getName(), next.getComponent().getClassName());
        ActivityController<DashboardView> controller = Robolectric.buildActivity(DashboardView.class, next).setup();
        DashboardView dash = controller.get();
        ViewGroup pager = dash.viewPager;
        assertEquals(2, dash.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.dashboard_indicator).getVisibility());
        assertEquals("3 hours 7 minutes", age(pager, young));
        // Login stored the age in 30-day months; the dashboard counts calendar months.
        assertEquals("2 years 3 months 4 days", age(pager, old));
        // The 40x30 photo must come out square and round.
        assertRound(page(pager, old).findViewById(R.id.dashboard_imgChildPhoto));

        String oldId = new DB_BabyInfo(dash).getBabyInfo(account[0]).get(1).getBabyId();
        // Changes the stored values for the old child, so an age read from the database would
        // differ; after resume the age shown must still match the birth date.
        new DB_BabyInfo(dash).updateDate(oldId, "0", "0", "9", "9");
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals("2 years 3 months 4 days", age(pager, old));

        View oldPage = page(pager, old);
        assertEquals(TikaList.class, opened(dash, oldPage.findViewById(R.id.dashboard_layoutTikaTalika)));
        oldPage.findViewById(R.id.dashboard_layoutTikaTarikh).performClick();
        Intent tarikh = shadowOf(dash).getNextStartedActivity();
        assertEquals(TikaTarikh.class.getName(), tarikh.getComponent().getClassName());
        // The three extras are joined to check them in one assertion; the birth date is passed on
        // in the same form in which it was stored.
        assertEquals(old + oldId + oldDob, tarikh.getStringExtra("name") + tarikh.getStringExtra("id") + tarikh.getStringExtra("dob"));
        assertEquals(RogBalai.class, opened(dash, oldPage.findViewById(R.id.dashboard_layoutRog)));
        assertEquals(Tips.class, opened(dash, oldPage.findViewById(R.id.dashboard_layoutTips)));
        assertEquals(AskDoctor.class, opened(dash, oldPage.findViewById(R.id.dashboard_layoutAskDoctor)));
        assertEquals(TikaKendro.class, opened(dash, oldPage.findViewById(R.id.dashboard_layoutTikaKendro)));
        assertEquals(Settings.class, opened(dash, dash.findViewById(R.id.dashboard_layoutSettings)));
        assertEquals(AddBaby.class, opened(dash, dash.findViewById(R.id.dashboard_layoutAddChild)));
    }

    @Test
    public void oldDashboardShowsItsExtrasAndOpensItsTiles() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class)
                .putExtra("name", "Rupa").putExtra("months", "3").putExtra("days", "12");
        Dashboard dash = Robolectric.buildActivity(Dashboard.class, start).setup().get();
        assertEquals("Rupa", ((TextView) dash.findViewById(R.id.dashboard_txtChildName)).getText().toString());
        // The age is built from the months and days extras, so 3 and 12 read as 3 মাস 12 দিন.
        assertEquals("3 মাস 12 দিন", ((TextView) dash.findViewById(R.id.dashboard_txtChildAge)).getText().toString());
        assertEquals(AddBaby.class, opened(dash, dash.findViewById(R.id.dashboard_layoutAddChild)));
        assertEquals(Login.class, opened(dash, dash.findViewById(R.id.dashboard_layoutLogout)));
        assertEquals(TikaTalika.class, opened(dash, dash.findViewById(R.id.dashboard_layoutTikaTalika)));
        assertEquals(RogBalai.class, opened(dash, dash.findViewById(R.id.dashboard_layoutRog)));
    }
}
