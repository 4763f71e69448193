/*
 * Drives registration end to end under Robolectric against the local API server that setUp starts:
 * Login's Register button leads to ChildInfo, whose form checks its fields before it calls the
 * server. The first test walks the refusals (a missing number, a short number, a birth in the
 * future) and then a good submission through TestSupport.submitChildInfo, reading the server's
 * outbox for the SMS it sent. The second test registers once, then resubmits the same number and
 * then the same e-mail. English is stored first so that the toast texts compared here are the
 * English ones.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Calendar;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login's Register opens ChildInfo, whose checked form registers and opens Verification. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        // Returns at once when something already listens on the port, so every test in the run
        // shares one server process.
        TestSupport.startApi();
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage("English");
    }

    @Test
    public void registersFromLoginAfterRefusingABadNumberOrAFutureBirth() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.btnRegister.performClick();
        // The intent Login recorded is handed to buildActivity, so ChildInfo is created exactly as
        // Login launched it.
        ChildInfo form = Robolectric.buildActivity(ChildInfo.class, shadowOf(login).getNextStartedActivity()).setup().get();

        form.edtChildName.setText("Rafi");
        form.edtMail.setText("rafi@example.com");
        form.edtPassword.setText("secret");
        form.btnSubmit.performClick();
        assertTrue(ShadowToast.showedToast("Mobile Number can not be empty"));
        // Ten digits: the field is no longer empty but is too short, so the length check fires
        // instead of the empty check.
        form.edtNumber.setText("0171234567");
        form.btnSubmit.performClick();
        assertEquals("Please provide 11 digit valid mobile number", ShadowToast.getTextOfLatestToast());
        // The progress dialog that submitChildInfo later waits on does not exist yet, so neither
        // refusal reached the server call.
        assertNull(form.aProgressDialog);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A birth tomorrow brings a Warning dialog and leaves both the label's placeholder text
        // and the dob field untouched.
        TestSupport.pickBirth(form, tomorrow);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("date of birth", form.txtBirthDate.getText().toString());
        assertEquals("", form.dob);

        // A fresh number for each run keeps this registration from clashing with accounts the
        // server kept from earlier runs.
        String cell = TestSupport.newCell();
        Intent next = TestSupport.submitChildInfo(form, cell, "m" + cell + "@example.com");
        assertEquals(Verification.class.getName(), next.getComponent().getClassName());
        assertEquals(cell, next.getStringExtra("mobile"));
        assertEquals("secret", next.getStringExtra("pass"));
        // birth() fixes the time at 08:30:00, and the label prints it unpadded, so it ends in "
        // 8:30:0".
        assertTrue(form.txtBirthDate.getText().toString().endsWith(" 8:30:0"));
        assertTrue(TestSupport.get("/outbox?cell=" + cell).contains("verification code"));
    }

    @Test
    public void refusesATakenNumberOrEmail() throws Exception {
        String cell = TestSupport.newCell();
        TestSupport.register(cell);

        ChildInfo again = Robolectric.buildActivity(ChildInfo.class).setup().get();
        // null means the server refused, so no Verification screen was started.
        assertNull(TestSupport.submitChildInfo(again, cell, "other" + cell + "@example.com"));
        assertEquals("Your mobile number is already registered!", ShadowToast.getTextOfLatestToast());

        ChildInfo sameMail = Robolectric.buildActivity(ChildInfo.class).setup().get();
        // A fresh number paired with the e-mail register() used, so only the e-mail clashes.
        assertNull(TestSupport.submitChildInfo(sameMail, TestSupport.newCell(), "m" + cell + "@example.com"));
        assertEquals("Your email is already registered!", ShadowToast.getTextOfLatestToast());
    }
}
