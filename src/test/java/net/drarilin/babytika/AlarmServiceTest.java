/*
 * Follows one vaccine alarm from scheduling to the notification the user sees. Logging in with
 * Bangla as the language stores the child's rows and alarms, and the alarm's saved intent is then
 * used to start AlarmService directly. The test reads back the notification posted under the alarm
 * id, the intent its tap opens, and the row's alarm flag, which must go from "1" to "0".
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Calendar;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A firing alarm posts its notification in the saved language and turns its row's alarm off. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void notifiesInTheSavedLanguageAndSwitchesTheAlarmOff() throws Exception {
        // Born 50 days ago, so the 10-week dose at 70 days is still ahead and has an alarm.
        String[] ids = TestSupport.account(new String[]{"Rafi", DashboardViewTest.bornAgo(Calendar.DAY_OF_MONTH, 50), ""});
        TestSupport.logIn("বাংলা", ids[2]);
        Application app = RuntimeEnvironment.getApplication();
        DB_BabyInfo db = new DB_BabyInfo(app);
        // "7" is that dose's row; the alarm id is also the id under which the notification is
        // looked up below.
        int alarmId = db.getAlarmId(ids[0], ids[1], "7");
        assertEquals("1", db.getAlarm(ids[0], ids[1], "7"));

        // The alarm Login scheduled for the 10-week DPT dose goes off.
        Intent fired = shadowOf(TikaTarikhTest.alarmFor(alarmId).operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
        // Creating the service and starting it with the fired intent runs the code the alarm runs
        // when it goes off.
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);

        Notification note = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(alarmId);
        String title = "Rafi এর টিকা এলার্ম", message = "আপনার শিশুকে ডিপিটি (দ্বিতীয় ডোজ) টিকা দিতে অনুরোধ করা হচ্ছে!";
        assertEquals(title, note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens PopUpActivity, which receives the same title and message
        // as the notification.
        Intent popUp = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(PopUpActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals(title, popUp.getStringExtra("title"));
        assertEquals(message, popUp.getStringExtra("message"));
        assertEquals("0", db.getAlarm(ids[0], ids[1], "7"));
    }
}
