/*
 * Tests AskDoctor's question form under Robolectric. open stores the language, login, phone number
 * and, if given, an e-mail in the session, then starts the screen with a child's name, id and
 * birth date as extras. The tests cover the toasts for empty fields, the e-mail dialog, an address
 * the server already holds for another account, and the date-then-time picker that writes the
 * birth date unpadded and refuses a future one.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import net.drarilin.babytika.shared_preferences.SessionManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The question form, its checks and e-mail dialog, the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorTest {

    private AskDoctor open(String mail) throws Exception {
        // Creates a server account for the question; index 0 is the login id and index 2 the
        // stored phone number.
        String[] account = TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""});
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.CreateLanguage("English");
        session.CreateLoginSession(account[0]);
        session.CreateUserNumber(account[2]);
        // With null no e-mail is stored, so asking opens the e-mail dialog.
        if (mail != null) {
            session.CreateEmail(mail);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskDoctor.class)
                .putExtra("name", "Rafi").putExtra("id", "1").putExtra("dob", "2024-01-05 10:00:00");
        return Robolectric.buildActivity(AskDoctor.class, intent).setup().get();
    }

    @Test
    public void checksFieldsAsksForEmailAndSendsTheQuestion() throws Exception {
        AskDoctor ask = open(null);
        assertEquals("Rafi", ask.edtChildName.getText().toString());
        assertEquals("2024-01-05 10:00:00", ask.txtBirthDate.getText().toString());

        ask.edtChildName.setText("");
        ask.btnAsk.performClick();
        // All three empty fields are reported together, each in its own toast, and no dialog
        // opens.
        assertTrue(ShadowToast.showedToast("Child Name can not be empty"));
        assertTrue(ShadowToast.showedToast("Your Name can not be empty"));
        assertTrue(ShadowToast.showedToast("Write your question"));
        assertNull(ShadowDialog.getLatestDialog());

        ask.edtChildName.setText("Rafi");
        ask.edtName.setText("Mita");
        ask.edtAsk.setText("When is the next dose?");
        ask.btnAsk.performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        EditText email = (EditText) seek.findViewById(R.id.seek_edtEmail);
        email.setText("not-an-address");
        seek.findViewById(R.id.seek_btnSubmit).performClick();
        assertEquals("E-mail is not valid", ShadowToast.getTextOfLatestToast());
        SessionManager session = new SessionManager(ask);
        // An invalid address is not saved to the session.
        assertEquals("", session.GetEmailFromSharedPreferences());

        String mail = "mita" + System.nanoTime() + "@example.com";
        email.setText(mail);
        seek.findViewById(R.id.seek_btnSubmit).performClick();
        assertFalse(seek.isShowing());
        assertEquals(mail, session.GetEmailFromSharedPreferences());
        // A ProgressDialog is an AlertDialog, so the test waits until the latest dialog is
        // something else, which is the answer dialog.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank You", shadowOf(thanks).getTitle().toString());
        // The thanks message quotes the address in single quotes.
        assertTrue(shadowOf(thanks).getMessage().toString().contains("'" + mail + "'"));
    }

    @Test
    public void emailOfAnotherAccountIsAlreadyRegistered() throws Exception {
        // The address is built from a different account's number, and the server is expected to
        // refuse it for the account that open creates.
        String taken = "m" + TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""})[2] + "@example.com";
        AskDoctor ask = open(taken);
        ask.edtName.setText("Mita");
        ask.edtAsk.setText("When is the next dose?");
        ask.btnAsk.performClick();
        TestSupport.waitFor(() -> "Your email is already registered!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a date, then a time, as the calendar button's two dialogs ask. */
    private static void pick(AskDoctor ask, int year) {
        ask.imgCalender.performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(year, 2, 7);
        date.findViewById(R.id.date_set).performClick();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) time.findViewById(R.id.time_picker)).setCurrentHour(9);
        ((TimePicker) time.findViewById(R.id.time_picker)).setCurrentMinute(5);
        time.findViewById(R.id.date_set).performClick();
    }

    @Test
    public void pickedBirthDateIsShownUnpaddedAndAFutureOneWarns() throws Exception {
        AskDoctor ask = open(null);
        pick(ask, 2023);
        // The month is shown counted from 1 as 3, and no part is zero-padded, unlike the dob extra
        // passed in.
        assertEquals("2023-3-7 9:5:0", ask.txtBirthDate.getText().toString());

        // A date next year is always in the future, so the picker warns and keeps the earlier
        // value both in the field and in ask.dob.
        pick(ask, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("2023-3-7 9:5:0", ask.txtBirthDate.getText().toString());
        assertEquals("2023-3-7 9:5:0", ask.dob);
    }
}
