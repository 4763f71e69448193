/*
 * Stores one child for a logged-in user, broadcasts a date change, and checks that the receiver
 * only records a start of DateTimeService. It then runs that service itself and reads the child
 * back. The expected age follows the stored birth time, not the age fields the row was saved with.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.DateTimeService;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A date change starts DateTimeService, which rewrites each stored child's age. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeReceiverTest {

    @Test
    public void dateChangeRewritesEachChildsAge() {
        Application app = RuntimeEnvironment.getApplication();
        // A logged-in user with a child stored yesterday as 4 days 0 h 0 min old, the way Login stores it.
        new SessionManager(app).CreateLoginSession("41");
        // Here the age is 5 days 3 h 25 min plus 30 s: (123 × 60 + 25) × 60000 + 30000 =
        // 444,330,000 ms. The extra 30 s must not round the minutes up to 26.
        long age = ((5 * 24 + 3) * 60 + 25) * 60000L + 30000L;
        String dob = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - age));
        DB_BabyInfo db = new DB_BabyInfo(app);
        db.insertBabyInfo(new BabyInfo("41", "7", "Rafi", "0", "4", "0", "0", "Male", "", dob, "0"));

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // The broadcast reaches its receiver only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DateTimeService.class.getName(), started.getComponent().getClassName());
        // The assertion follows at once, so the service must finish the rewrite inside
        // startCommand.
        Robolectric.buildService(DateTimeService.class, started).create().startCommand(0, 1);

        BabyInfo child = db.getBabyInfo("41").get(0);
        assertEquals("0 5 3 25", child.getBabyMonths() + " " + child.getBabyDays() + " "
                + child.getBabyHours() + " " + child.getBabyMinutes());
    }
}
