/*
 * Robolectric tests that drive the AddBaby form as a user would. They press submit with fields
 * missing and read the toast, pick a birth date through the date dialog and then the time dialog,
 * and check what reaches the server, the local database and AlarmManager. The first test logs in a
 * fresh account through TestSupport and goes from the dashboard to AddBaby and back to a refreshed
 * dashboard. The second uses a user id the server does not know, so it covers refusing a future
 * date and a failed submission that leaves the form open.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a child from the dashboard: checks, server, local rows, alarms, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AddBabyTest {

    /** Picks a birth date (month from 0), then a time, in the form's two dialogs. */
    static void pickBirth(View calendar, int year, int month, int day, int hour, int minute) {
        // Each dialog is fetched as the latest AlertDialog right after the click that opens it, so
        // the order matters: the time dialog is read only after the date dialog's set button has
        // been pressed.
        calendar.performClick();
        AlertDialog dateDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dateDialog.findViewById(R.id.date_set).performClick();
        AlertDialog timeDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) timeDialog.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) timeDialog.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        timeDialog.findViewById(R.id.date_set).performClick();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    @Test
    public void addsANamedChildThatTheDashboardShows() throws Exception {
        // Each row gives a child's name, birth date and photo. In the result, index 2 is used as
        // the login number and index 0 as the user id in the database.
        String[] account = TestSupport.account(new String[]{"Tuli", DashboardViewTest.bornAgo(Calendar.DAY_OF_MONTH, 5), ""});
        Intent next = TestSupport.logIn("English", account[2]);
        assertEquals(DashboardView.class.getName(), next.getComponent().getClassName());
        DashboardView dash = Robolectric.buildActivity(DashboardView.class, next).setup().get();
        // With one child the page dots are hidden; after a second child is added they must be
        // visible, as checked at the end.
        assertEquals(View.GONE, dash.findViewById(R.id.dashboard_indicator).getVisibility());
        AddBaby add = SettingsTest.open(dash, dash.findViewById(R.id.dashboard_layoutAddChild), AddBaby.class);

        add.findViewById(R.id.add_baby_btnSubmit).performClick();
        assertEquals("Child Name can not be empty", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the name unique, so the server check below matches only the child added
        // in this run.
        String name = "Nabil" + System.nanoTime();
        ((EditText) add.findViewById(R.id.add_baby_edtChildName)).setText(name);
        add.findViewById(R.id.add_baby_btnSubmit).performClick();
        assertEquals("Birth Date can not be empty", ShadowToast.getTextOfLatestToast());

        // Born on the first of the month two months ago, at midnight.
        Calendar birth = Calendar.getInstance();
        // Days since the first of this month, taken before the month is moved back; on the 15th
        // this is 14, and the age expected at the end is "2 months 14 days".
        int days = birth.get(Calendar.DAY_OF_MONTH) - 1;
        birth.add(Calendar.MONTH, -2);
        // Calendar months count from 0, which is what pickBirth takes.
        pickBirth(add.findViewById(R.id.add_baby_imgCalender), birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), 1, 0, 0);

        DashboardView shown = SettingsTest.open(add, add.findViewById(R.id.add_baby_btnSubmit), DashboardView.class);
        assertEquals("You have successfully added a new baby", ShadowToast.getTextOfLatestToast());
        // The server keeps the month counted from 1 and zero-padded, so for a birth in March this
        // gives yyyy-03-01 00:00:00.
        String dob = String.format("%d-%02d-01 00:00:00", birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1);
        String server = DashboardViewTest.serverLogin(account[2], TestSupport.PASSWORD);
        assertTrue(server, server.contains("\"babyname\": \"" + name + "\", \"dob\": \"" + dob + "\""));

        // Stored, with every vaccine row dated and alarms for the doses still ahead.
        List<BabyInfo> babies = new DB_BabyInfo(add).getBabyInfo(account[0]);
        // The account already holds one child, so the new one is expected second.
        assertEquals(name, babies.get(1).getBabyName());
        String babyId = babies.get(1).getBabyId();
        List<String> dates = new DB_BabyInfo(add).getDate(account[0], babyId);
        assertEquals(new DB_BabyInfo(add).getTikaNameList().size(), dates.size());
        assertFalse(dates.contains("0"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream()
                .filter(a -> babyId.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))).toList();
        assertFalse(alarms.isEmpty());
        assertTrue(alarms.stream().allMatch(a -> a.getTriggerAtMs() > System.currentTimeMillis()));

        assertEquals(View.VISIBLE, shown.findViewById(R.id.dashboard_indicator).getVisibility());
        // "day" is singular for 0 or 1 days; on the 2nd of the month days is 1, giving "2 months 1
        // day".
        assertEquals("2 months " + days + (days < 2 ? " day" : " days"), DashboardViewTest.age(shown.viewPager, name));
    }

    @Test
    public void warnsOfAFutureBirthAndKeepsTheFormWhenTheServerRefuses() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.CreateLanguage("English");
        // This user id is unknown to the server, so the submit below is refused.
        session.CreateLoginSession("no-such-user");
        AddBaby add = Robolectric.buildActivity(AddBaby.class).setup().get();
        TextView shownDate = (TextView) add.findViewById(R.id.add_baby_txtDate);
        // Kept to show that a refused future date leaves the field unchanged.
        String before = shownDate.getText().toString();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickBirth(add.findViewById(R.id.add_baby_imgCalender), tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH), 12, 0);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(before, shownDate.getText().toString());

        ((EditText) add.findViewById(R.id.add_baby_edtChildName)).setText("Mou");
        add.findViewById(R.id.add_baby_btnSubmit).performClick();
        // The future date was not taken, so the form still has no birth date.
        assertEquals("Birth Date can not be empty", ShadowToast.getTextOfLatestToast());
        pickBirth(add.findViewById(R.id.add_baby_imgCalender), 2024, 5, 1, 9, 5);
        // Month 5 is June; the field shows day/month/year and the time without zero padding.
        assertEquals("1/6/2024 9:5:0", shownDate.getText().toString());
        add.findViewById(R.id.add_baby_btnSubmit).performClick();
        // The refusal arrives later, so the test waits until the failure toast appears.
        TestSupport.waitFor(() -> "Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit neither closes the form nor stores a row in the database.
        assertFalse(add.isFinishing());
        assertEquals(0, new DB_BabyInfo(add).getBabyInfo("no-such-user").size());
    }
}
