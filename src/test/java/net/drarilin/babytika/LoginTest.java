/*
 * Exercises Login against the server TestSupport starts before each test. The helper logIn fills
 * the form, clicks, and waits until either a next screen is started or the progress dialog closes,
 * so a refused login returns null. The tests cover validation and a wrong password. They follow an
 * unverified account through Verification, the dashboard and Logout, and back to Login with alarms
 * rebuilt. They also cover a login whose vaccine-name download fails.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.TikaInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login (and Logout from the dashboard, which returns to it). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // English is saved so every toast compared below is in English.
        session.CreateLanguage("English");
    }

    /** Types the number and password and logs in; returns the screen Login opens, or null. */
    private Intent logIn(Login login, String cell, String password) throws Exception {
        login.edtNumber.setText(cell);
        login.edtPassword.setText(password);
        login.btnLogin.performClick();
        // The wait ends on either outcome: a started screen, or the dialog closed after a refusal.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || !login.aProgressDialog.isShowing());
        return shadowOf(login).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so any started screen can be built
        // without naming it here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void refusesAnEmptyFormAndAWrongPassword() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // One click shows both empty-field toasts and never creates the dialog, so no request is
        // sent.
        login.btnLogin.performClick();
        assertTrue(ShadowToast.showedToast("Mobile Number can not be empty"));
        assertTrue(ShadowToast.showedToast("Password can not be empty"));
        assertNull(login.aProgressDialog);

        // A fresh number is registered each run, so earlier runs cannot interfere.
        String cell = TestSupport.newCell();
        TestSupport.register(cell);
        assertNull(logIn(login, cell, "wrong"));
        assertEquals("Your Mobile Number or Password did not match", ShadowToast.getTextOfLatestToast());
        assertFalse(session.IsLoggedIn());
    }

    @Test
    public void unverifiedGoesToVerificationLogoutKeepsTheLanguageAndLoginSyncsAlarms() throws Exception {
        String cell = TestSupport.newCell();
        TestSupport.register(cell);
        Intent toVerify = logIn(Robolectric.buildActivity(Login.class).setup().get(), cell, "secret");
        assertEquals(Verification.class.getName(), toVerify.getComponent().getClassName());
        Verification verification = (Verification) open(toVerify);
        // The code typed is the last one TestSupport recorded for this number.
        verification.edtCode.setText(TestSupport.lastCode(cell));
        verification.btnSubmit.performClick();
        TestSupport.waitFor(() -> shadowOf(verification).peekNextStartedActivity() != null);

        // Logout on the dashboard keeps only the language and opens Login.
        DashboardView dashboard = (DashboardView) open(shadowOf(verification).getNextStartedActivity());
        dashboard.layoutLogout.performClick();
        assertTrue(dashboard.isFinishing());
        assertFalse(session.IsLoggedIn());
        assertNull(session.GetUserIdFromSharedPreferences());
        assertEquals("", session.GetUserNumberFromSharedPreferences());
        assertEquals("English", session.GetLanguageFromSharedPreferences());
        Login login = (Login) open(shadowOf(dashboard).getNextStartedActivity());

        // Meanwhile the first 6-week vaccine was marked given on the server (as TikaDetails does).
        String userId = verification.userId;
        DB_BabyInfo db = new DB_BabyInfo(login);
        String babyId = db.getBabyInfo(userId).get(0).getBabyId();
        String given = db.getTikaInfo(userId, babyId, "2").get(0).getTikaId();
        // The datetime is today's date in yyyy-MM-dd form, then "%20" for a space, then 10:00:00.
        TestSupport.get("/api/CDEC22D100617889E6356471B38DCB36?status=1&babyid=" + babyId + "&vacid=" + given
                + "&datetime=" + String.format("%tF", Calendar.getInstance()) + "%2010:00:00");

        // The account is verified now, so Login goes straight to the dashboard.
        Intent next = logIn(login, cell, "secret");
        assertEquals(DashboardView.class.getName(), next.getComponent().getClassName());
        assertTrue(session.IsLoggedIn());
        assertEquals(userId, session.GetUserIdFromSharedPreferences());
        // Login rebuilt the rows (new ids): a past or given vaccine has no alarm, a coming one has.
        List<TikaInfo> atBirth = db.getTikaInfo(userId, babyId, "1");
        List<TikaInfo> atSixWeeks = db.getTikaInfo(userId, babyId, "2");
        // The birth vaccine lies in the past, so it has no alarm time.
        assertNull(TestSupport.alarmTime(db.getAlarmId(userId, babyId, atBirth.get(0).getTikaId())));
        assertEquals(given, atSixWeeks.get(0).getTikaId());
        assertEquals("1", atSixWeeks.get(0).getTikaGiven());
        assertNull(TestSupport.alarmTime(db.getAlarmId(userId, babyId, given)));
        // The second six-week vaccine is still to come, so it has alarm flag "1" and a scheduled
        // time.
        assertEquals("1", atSixWeeks.get(1).getTikaAlarm());
        assertNotNull(TestSupport.alarmTime(db.getAlarmId(userId, babyId, atSixWeeks.get(1).getTikaId())));
        db.close();
    }

    @Test
    public void aVaccineListThatDoesNotArriveKeepsTheStoredOne() throws Exception {
        String[] account = TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""});
        TestSupport.logIn("English", account[2]);
        DB_BabyInfo db = new DB_BabyInfo(RuntimeEnvironment.getApplication());
        int names = db.getTikaNameList().size();

        // Logging in again: the children arrive, the vaccine list does not.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The fields are set directly and the dialog created by hand, because AttemptLogin's
        // doInBackground is called on the test thread instead of through execute.
        login.number = account[2];
        login.password = TestSupport.PASSWORD;
        login.aProgressDialog = new ProgressDialog(login);
        login.new AttemptLogin().doInBackground();
        // A null result stands for a vaccine list that never arrived.
        login.new AttemptGetTikaName().onPostExecute(null);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(names, db.getTikaNameList().size());
        // The child's three birth vaccines are still built from the stored list.
        assertEquals(3, db.getTikaInfo(account[0], account[1], "1").size());
    }
}
