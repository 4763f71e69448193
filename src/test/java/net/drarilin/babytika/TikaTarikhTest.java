/*
 * Tests the dated vaccine screen. An account with a child is made and logged in, the child's
 * vaccine rows are reset, and TikaTarikh is opened through the dashboard tile. The first test
 * checks the shown titles and dates, the dates and alarm flags written to DB_BabyInfo, the
 * AlarmManager alarms, and the intent a row starts. The second calls TikaListCreate.UpdateTikaList
 * directly with one stage date that cannot be parsed. open and alarmFor hold the steps the tests
 * share.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.TikaListCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A child's vaccine dates from the server, its rows and alarms updated; a row opens details. */
@RunWith(RobolectricTestRunner.class)
public class TikaTarikhTest {

    /** Opens the screen as the dashboard's tile does and waits for the list. */
    static TikaTarikh open() throws Exception {
        Intent in = TikaListTest.tapTile(R.id.dashboard_layoutTikaTarikh);
        TikaTarikh screen = Robolectric.buildActivity(TikaTarikh.class, in).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.tika_tarikh_listTika);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // populateItems lays out the adapter's rows as list children, which the tests read through
        // getChildAt.
        shadowOf(list).populateItems();
        return screen;
    }

    /** The scheduled alarm whose intent carries this alarm id, else null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(int alarmId) {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE);
        // Matches alarms on the int extra alarmID of each PendingIntent's saved intent; a missing
        // extra reads as 0. Returns the first match, or null.
        return shadowOf(manager).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("alarmID", 0) == alarmId).findFirst().orElse(null);
    }

    @Test
    public void showsTheServerDatesUpdatesTheRowsAndOpensDetails() throws Exception {
        // Fifty days back puts the 6-week stage (42 days) in the past and the 10-week stage (70
        // days) 20 days ahead.
        Date birth = new Date(System.currentTimeMillis() - 50 * TikaListTest.DAY);
        // The birth is sent with single-digit fields not zero-padded.
        String[] ids = TestSupport.account(new String[]{"Rafi", new SimpleDateFormat("yyyy-M-d H:m:s").format(birth), ""});
        TestSupport.logIn("English", ids[2]);
        Application app = RuntimeEnvironment.getApplication();
        // The child's rows fresh, with no dates yet, as Login and AddBaby first create them.
        DB_BabyInfo db = new DB_BabyInfo(app);
        db.deleteTikaInfo(ids[0], ids[1]);
        new TikaListCreate(app, ids[0], ids[1]).CreateTikaList();

        TikaTarikh screen = open();
        ListView list = (ListView) screen.findViewById(R.id.tika_tarikh_listTika);
        // One row per age stage, 14 in all, as in TikaList.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Birth", ((TextView) list.getChildAt(0).findViewById(R.id.custom_tika_tarikh_txtTitle)).getText().toString());
        // Row 0 shows the birth date in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(birth),
                ((TextView) list.getChildAt(0).findViewById(R.id.custom_tika_tarikh_txtDate)).getText().toString());

        // Every row got its stage date; the 10-week doses (stage 3, still ahead) got their alarms.
        String birthRow = new SimpleDateFormat("yyyy-MM-dd").format(birth) + " 10:00:00";
        // Stage dates are stored as yyyy-MM-dd with the time fixed at 10:00:00, whatever the birth
        // time was.
        assertEquals(birthRow, db.getTikaInfo(ids[0], ids[1], "1").get(0).getTikaTarikh());
        // The due time is the stored birth row at 10:00 plus 70 days, the 10-week stage. 70 * DAY
        // is 6,048,000,000 ms.
        Date due = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(birthRow).getTime() + 70 * TikaListTest.DAY);
        for (String tikaId : new String[] {"7", "8"}) {
            assertEquals("1", db.getAlarm(ids[0], ids[1], tikaId));
            // If no alarm matches the stored id, alarmFor gives null and reading triggerAtTime
            // throws, which also fails the test.
            assertEquals(due.getTime(), alarmFor(db.getAlarmId(ids[0], ids[1], tikaId)).triggerAtTime);
        }
        // Tika 1, given at birth, is already past, so its flag stays "0".
        assertEquals("0", db.getAlarm(ids[0], ids[1], "1"));

        // Row 2 is the third stage, so its tikaNameId extra is "3", the position plus one.
        list.getChildAt(2).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TikaDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(ids[1], details.getStringExtra("babyId"));
        assertEquals("3", details.getStringExtra("tikaNameId"));
    }

    @Test
    public void aStageDateThatDoesNotParseLeavesThatStagesRowsAsTheyAre() throws Exception {
        String[] ids = TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""});
        TestSupport.logIn("English", ids[2]);
        Application app = RuntimeEnvironment.getApplication();
        DB_BabyInfo db = new DB_BabyInfo(app);
        // The stage-1 date as it stands before the update.
        String atBirth = db.getTikaInfo(ids[0], ids[1], "1").get(0).getTikaTarikh();
        // The list holds one date per stage, in order. The empty first entry does not parse, so
        // stage 1 is left alone, and stage 2 gets the second entry with 10:00:00 appended.
        new TikaListCreate(app, ids[0], ids[1], "Rafi", Arrays.asList("", "2024-02-20")).UpdateTikaList();
        assertEquals(atBirth, db.getTikaInfo(ids[0], ids[1], "1").get(0).getTikaTarikh());
        assertEquals("2024-02-20 10:00:00", db.getTikaInfo(ids[0], ids[1], "2").get(0).getTikaTarikh());
    }
}
