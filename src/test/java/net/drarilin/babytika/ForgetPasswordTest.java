/*
 * Opens ForgetPassword the way Login does, by following the intent Login starts. It then types
 * numbers and presses Send while Robolectric's SmsManager shadow records what would be texted. One
 * test checks the length rule with the permission held. The other denies SEND_SMS first, then
 * grants it through onRequestPermissionsResult.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.widget.EditText;

import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Login's "Forgot password?" sends "wrs bbc NUMBER" to 7171 for an 11-digit number. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private ForgetPassword screen;
    private ShadowSmsManager sms;

    @Before
    public void openFromLogin() {
        // English is saved first so the screens use English strings, which the toast check
        // compares against.
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage("English");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.txtForget.performClick();
        screen = Robolectric.buildActivity(ForgetPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The shadow of the default SmsManager keeps the last text's address and body; null means
        // nothing was sent.
        sms = shadowOf(SmsManager.getDefault());
    }

    private void send(String number) {
        ((EditText) screen.findViewById(R.id.forget_password_edtNumber)).setText(number);
        screen.findViewById(R.id.forget_password_btnSend).performClick();
    }

    @Test
    public void refusesAShortNumberAndTextsAValidOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Ten digits are refused with a toast, and nothing is texted.
        send("0171234567");
        assertEquals("Please provide 11 digit valid mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());

        send("01712345678");
        assertEquals("7171", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("wrs bbc 01712345678", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void asksForTheSmsPermissionAndSendsOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        send("01812345678");
        // Passes if nothing was sent or the last text is not for this number, so an earlier
        // unrelated text does not fail it.
        assertTrue(sms.getLastSentTextMessageParams() == null
                || !sms.getLastSentTextMessageParams().getText().endsWith("01812345678"));
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 and a granted result stand in for the user's answer; the number still in
        // the field is then texted.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("wrs bbc 01812345678", sms.getLastSentTextMessageParams().getText());
    }
}
