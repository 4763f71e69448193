/*
 * Tests the per-vaccine screen reached from TikaTarikh for a child 50 days old. account() and
 * logIn() fill the local rows and alarms, then openTenWeekDoses opens the third date group and
 * lays out its rows, filling the fields that every other helper reads, so it must run first. Each
 * test acts on a row through its alarm button and given box, then checks the local store through
 * DB_BabyInfo, the scheduled alarm through its request code, and the server's status for vaccine
 * 7. That status is polled because the app sends its updates in the background.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.drarilin.babytika.adapter.DB_BabyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Per vaccine its due time, a "given" box and an alarm button that sets or stops an alarm. */
@RunWith(RobolectricTestRunner.class)
public class TikaDetailsTest {

    /**
     * {uid, babyid, cell} as returned by account().
     */
    String[] ids;
    /**
     * The due time of the first entry in date group "3", as stored at login.
     */
    Date due;
    DB_BabyInfo db;
    TikaDetails screen;
    View row;

    /** A child 50 days old; its dates, then the row of its 10-week doses (DPT 2nd, vaccine 7, first), due in 20 days. */
    private void openTenWeekDoses() throws Exception {
        ids = TestSupport.account(new String[]{"Rafi", DashboardViewTest.bornAgo(Calendar.DAY_OF_MONTH, 50), ""});
        TestSupport.logIn("English", ids[2]);
        Application app = RuntimeEnvironment.getApplication();
        db = new DB_BabyInfo(app);
        // Parsed in the default time zone with the pattern the row is stored in, so due.getTime()
        // is comparable to an alarm's trigger time in milliseconds.
        due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(db.getTikaInfo(ids[0], ids[1], "3").get(0).getTikaTarikh());
        TikaTarikh dates = TikaTarikhTest.open();
        ((ListView) dates.findViewById(R.id.tika_tarikh_listTika)).getChildAt(2).performClick();
        // Built from the intent the click on the dates list recorded, so TikaDetails opens for
        // that group.
        screen = Robolectric.buildActivity(TikaDetails.class, shadowOf(dates).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.tika_details_listTika);
        // Lays out the rows so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        row = list.getChildAt(0);
    }

    /** Alarm button, then the date dialog and the time dialog, each set to at. */
    private void pickAlarm(Calendar at) {
        // Callers stop any alarm first, because pressing the button while an alarm is set stops it
        // instead of opening the dialogs.
        row.findViewById(R.id.custom_tika_alarm_btnAlarm).performClick();
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dateDialog.findViewById(R.id.date_picker))
                .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        dateDialog.findViewById(R.id.date_set).performClick();
        // Confirming the date opens the time dialog, which is now the latest dialog.
        AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker timePicker = (TimePicker) timeDialog.findViewById(R.id.time_picker);
        timePicker.setHour(at.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(at.get(Calendar.MINUTE));
        timeDialog.findViewById(R.id.date_set).performClick();
    }

    /**
     * Example: at(due, -3, 9) gives three days before the due day at 09:30:00.000. Seconds and
     * milliseconds are zeroed because the pickers set only the hour and minute, so the scheduled
     * alarm can equal getTimeInMillis().
     */
    private static Calendar at(Date day, int daysLater, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.add(Calendar.DAY_OF_MONTH, daysLater);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private String warning() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Looks the alarm up by the request code DB_BabyInfo keeps for vaccine 7; it is null once
        // the alarm is stopped.
        return TikaTarikhTest.alarmFor(db.getAlarmId(ids[0], ids[1], "7"));
    }

    /** Waits until the stand-in holds this status for vaccine 7. */
    private void awaitServerStatus(String status) throws Exception {
        TestSupport.waitFor(() -> {
            // Reads the user's rows from the server over HTTP on every poll.
            JSONArray rows = new JSONObject(TestSupport.get("/api/D8E87C0927539672F54462C837BE0B7F?userid=" + ids[0]))
                    .getJSONArray("baby_vacin");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (r.getString("babyid").equals(ids[1]) && r.getString("vacid").equals("7")) {
                    return r.getString("status").equals(status);
                }
            }
            // A row not yet listed counts as no match, so waitFor keeps polling.
            return false;
        });
    }

    @Test
    public void stopsAndSetsTheAlarmThenMarksGivenAndNotGiven() throws Exception {
        openTenWeekDoses();
        View button = row.findViewById(R.id.custom_tika_alarm_btnAlarm);
        // Login set the alarm for this future dose; the button stops it.
        assertEquals(due.getTime(), alarm().triggerAtTime);
        button.performClick();
        assertEquals("You have successfully stopped your alarm", ShadowToast.getTextOfLatestToast());
        assertEquals("0", db.getAlarm(ids[0], ids[1], "7"));
        assertNull(alarm());
        // Server updates run in the background, so each status is awaited instead of being read
        // once.
        awaitServerStatus("2");

        // Three days before the due day, a time the screen accepts, unlike the eight-day case in
        // the next test.
        Calendar when = at(due, -3, 9);
        pickAlarm(when);
        assertEquals("You have successfully set your alarm", ShadowToast.getTextOfLatestToast());
        assertTrue(warning().startsWith("Thank you for setting the alarm."));
        assertEquals("1", db.getAlarm(ids[0], ids[1], "7"));
        assertEquals(when.getTimeInMillis(), alarm().triggerAtTime);
        awaitServerStatus("0");

        CheckBox given = (CheckBox) row.findViewById(R.id.custom_tika_alarm_chkGiven);
        // Marking the dose given also cancels its alarm and disables the alarm button.
        given.performClick();
        assertEquals("1", db.getTikaInfo(ids[0], ids[1], "3").get(0).getTikaGiven());
        assertFalse(button.isEnabled());
        assertNull(alarm());
        awaitServerStatus("1");

        given.performClick();
        assertEquals("0", db.getTikaInfo(ids[0], ids[1], "3").get(0).getTikaGiven());
        // Unticking enables the button again.
        assertTrue(button.isEnabled());
        awaitServerStatus("2");
    }

    @Test
    public void refusesAPastTimeOneMoreThanAWeekBeforeTheDueDateAndGivenWhenOffline() throws Exception {
        openTenWeekDoses();
        row.findViewById(R.id.custom_tika_alarm_btnAlarm).performClick(); // stops Login's alarm

        // Yesterday is refused as a past date; eight days before the due day is refused with the
        // due-date warning.
        pickAlarm(at(new Date(), -1, 9));
        assertEquals("You can not set the alarm on previous dates!", warning());
        pickAlarm(at(due, -8, 9));
        assertTrue(warning().startsWith("Not applicable before the due date."));
        assertEquals("0", db.getAlarm(ids[0], ids[1], "7"));
        assertNull(alarm());

        // With no active network, the given box is unticked again and nothing is stored.
        shadowOf((ConnectivityManager) screen.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckBox given = (CheckBox) row.findViewById(R.id.custom_tika_alarm_chkGiven);
        given.performClick();
        assertFalse(given.isChecked());
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0", db.getTikaInfo(ids[0], ids[1], "3").get(0).getTikaGiven());
    }

    @Test
    public void aRowViewBoundToAnotherVaccineShowsThatOnesStateAndNamesItsAlarm() throws Exception {
        openTenWeekDoses();
        // The screen again, not yet laid out: its Polio row is bound before the DPT row.
        TikaDetails again = Robolectric.buildActivity(TikaDetails.class, screen.getIntent()).create().get();
        ListView list = (ListView) again.findViewById(R.id.tika_details_listTika);
        // Inflated with no view to reuse, then kept and rebound below as a scrolled-off view would
        // be.
        View reused = list.getAdapter().getView(1, null, list);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.custom_tika_alarm_chkGiven)).performClick();
        awaitServerStatus("1"); // DPT given

        // The Polio row's view shows DPT, then Polio again, as scrolling reuses it.
        CheckBox given = (CheckBox) reused.findViewById(R.id.custom_tika_alarm_chkGiven);
        View button = reused.findViewById(R.id.custom_tika_alarm_btnAlarm);
        // Rebinding the kept view to position 0 must show DPT ticked, while the stored Polio entry
        // stays not given.
        list.getAdapter().getView(0, reused, list);
        assertTrue(given.isChecked());
        assertEquals("0", db.getTikaInfo(ids[0], ids[1], "3").get(1).getTikaGiven());
        // Bound back to Polio, the box and the button must reflect Polio's own state, not what the
        // DPT bind left.
        list.getAdapter().getView(1, reused, list);
        assertFalse(given.isChecked());
        assertTrue(button.isEnabled());

        // Polio's alarm stopped and set again: it names Polio, and the row shows it on when bound anew.
        row = reused;
        // Stops Polio's alarm so that the next press opens the dialogs.
        button.performClick();
        pickAlarm(at(due, -3, 9));
        // Polio's alarm is looked up by the request code stored for vaccine "8".
        ShadowAlarmManager.ScheduledAlarm polio = TikaTarikhTest.alarmFor(db.getAlarmId(ids[0], ids[1], "8"));
        assertEquals("Polio (3rd dose)", shadowOf(polio.operation).getSavedIntent().getStringExtra("tika"));
        // Rebinding through DPT and back checks that the drawable follows Polio's stored alarm,
        // not the last bind.
        list.getAdapter().getView(0, reused, list);
        list.getAdapter().getView(1, reused, list);
        assertEquals(R.drawable.button_alarm_off, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
