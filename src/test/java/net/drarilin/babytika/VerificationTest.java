/*
 * The first test runs Verification against the test API from registration: a wrong code, a resend,
 * then the right code. It then checks the session, the stored child, and its stage-1 and stage-2
 * vaccine rows and alarms. The second test calls the activity's AttemptLogin and
 * AttemptGetTikaName tasks by hand, giving the latter a null result. It shows that the stored
 * vaccine names survive a fetch that returned nothing.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.TikaInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SMS code verifies the account, logs in and stores the child with its vaccines and alarms. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Test
    public void wrongCodeIsRefusedResendSendsANewOneAndTheRightOneOpensTheDashboard() throws Exception {
        TestSupport.startApi();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.CreateLanguage("English");
        String cell = TestSupport.newCell();
        Calendar birth = TestSupport.birth();
        Verification screen = Robolectric.buildActivity(Verification.class, TestSupport.register(cell)).setup().get();

        // Enters whichever of 0000 and 1111 differs from the last code sent, so the entry is wrong
        // whatever that code is.
        screen.edtCode.setText(TestSupport.lastCode(cell).equals("0000") ? "1111" : "0000");
        screen.btnSubmit.performClick();
        // The progress dialog's dismissal marks the end of the request.
        TestSupport.waitFor(() -> !screen.aProgressDialog.isShowing());
        assertEquals("You have entered wrong verification code!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.btnReSend.performClick();
        TestSupport.waitFor(() -> !screen.aProgressDialog.isShowing());
        // Two messages in the outbox for this number: the one sent at registration and the resent
        // one.
        assertEquals(2, new JSONArray(TestSupport.get("/outbox?cell=" + cell)).length());

        screen.edtCode.setText(TestSupport.lastCode(cell));
        screen.btnSubmit.performClick();
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardView.class.getName(), next.getComponent().getClassName());
        assertTrue(session.IsLoggedIn());
        assertEquals(cell, session.GetUserNumberFromSharedPreferences());

        String userId = session.GetUserIdFromSharedPreferences();
        DB_BabyInfo db = new DB_BabyInfo(screen);
        List<BabyInfo> babies = db.getBabyInfo(userId);
        assertEquals(1, babies.size());
        assertEquals("Rafi", babies.get(0).getBabyName());
        String babyId = babies.get(0).getBabyId();

        // Stage 1 (birth) is past: its rows get the date but no alarm; stage 2 (6 weeks) is ahead.
        List<TikaInfo> atBirth = db.getTikaInfo(userId, babyId, "1");
        List<TikaInfo> atSixWeeks = db.getTikaInfo(userId, babyId, "2");
        assertEquals(3, atBirth.size());
        assertEquals(3, atSixWeeks.size());
        assertEquals("0", atBirth.get(0).getTikaAlarm());
        // A null time means no alarm is scheduled for that id.
        assertNull(TestSupport.alarmTime(db.getAlarmId(userId, babyId, atBirth.get(0).getTikaId())));
        // Only hour and minute are set, so the millisecond equality below holds only when birth
        // has zero seconds and milliseconds.
        Calendar due = (Calendar) birth.clone();
        due.add(Calendar.DAY_OF_MONTH, 42);
        due.set(Calendar.HOUR_OF_DAY, 10);
        due.set(Calendar.MINUTE, 0);
        assertEquals("1", atSixWeeks.get(0).getTikaAlarm());
        // %tF formats the Calendar as yyyy-MM-dd, followed by the fixed 10:00:00.
        assertEquals(String.format("%tF 10:00:00", due), atSixWeeks.get(0).getTikaTarikh());
        assertEquals(Long.valueOf(due.getTimeInMillis()),
                TestSupport.alarmTime(db.getAlarmId(userId, babyId, atSixWeeks.get(0).getTikaId())));
        db.close();
    }

    @Test
    public void aVaccineListThatDoesNotArriveKeepsTheStoredOne() throws Exception {
        String[] account = TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""});
        TestSupport.logIn("English", account[2]);
        DB_BabyInfo db = new DB_BabyInfo(RuntimeEnvironment.getApplication());
        // The number of stored vaccine names before the failed fetch, compared after it.
        int names = db.getTikaNameList().size();

        // Verified and logged in: the children arrive, the vaccine list does not.
        Verification screen = Robolectric.buildActivity(Verification.class).setup().get();
        // The fields AttemptLogin reads are set directly, because the activity is built without a
        // registration intent.
        screen.mobile = account[2];
        screen.password = TestSupport.PASSWORD;
        screen.aProgressDialog = new ProgressDialog(screen);
        // doInBackground is called on the test thread rather than through execute, so it has
        // finished when the next line runs.
        screen.new AttemptLogin().doInBackground();
        // A null result is passed as if the vaccine list never arrived; the dashboard must still
        // open.
        screen.new AttemptGetTikaName().onPostExecute(null);
        assertEquals(DashboardView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(names, db.getTikaNameList().size());
        // Stage 1 still has its three rows.
        assertEquals(3, db.getTikaInfo(account[0], account[1], "1").size());
    }
}
