/*
 * Tests the Settings paths on a logged-in account. account() makes a verified account directly on
 * the server, logIn() goes through Login to the dashboard, and open() follows each click to the
 * screen it started, checking its class on the way. Editing reads the form back from the stored
 * child, rejects an empty name and a future birth, and then checks the new name in both the local
 * database and the server's login reply. Deleting and changing the password are each checked
 * through the toast, the server's answer and the local store.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** From Settings: edit a child (ChildList → ProfileEdit), delete one, change the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the view and builds the screen it starts, once started. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> screen) throws Exception {
        clicked.performClick();
        // The screen may start only after a background call returns, so this peeks until an intent
        // is queued instead of taking one at once.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later call on the same activity sees the
        // next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in and opens the dashboard's Settings. */
    static Settings settings(String cell) throws Exception {
        // Login must open the dashboard for the Settings steps that follow to hold.
        Intent next = TestSupport.logIn("English", cell);
        assertEquals(DashboardView.class.getName(), next.getComponent().getClassName());
        DashboardView dash = Robolectric.buildActivity(DashboardView.class, next).setup().get();
        return open(dash, dash.findViewById(R.id.dashboard_layoutSettings), Settings.class);
    }

    /** Settings → Edit Profile, its rows laid out. */
    static ListView childList(String cell) throws Exception {
        Settings settings = settings(cell);
        ChildList list = open(settings, settings.findViewById(R.id.settings_btnProfileChange), ChildList.class);
        // ChildList's list uses the same view id as the illness list.
        ListView rows = (ListView) list.findViewById(R.id.rog_balai_listRog);
        // populateItems lays the adapter's rows into the list, so that getChildAt and
        // getChildCount can see them.
        shadowOf(rows).populateItems();
        return rows;
    }

    static ProfileEdit editFirst(ListView rows) throws Exception {
        // The edit button of the first row, which belongs to the account's first child.
        return open((Activity) rows.getContext(), rows.getChildAt(0).findViewById(R.id.custom_edit_btnProfileEdit),
                ProfileEdit.class);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editsAChildFromAFormFilledFromItsRecord() throws Exception {
        // nanoTime suffixes keep the names unique on a server shared across runs.
        String name = "Ria" + System.nanoTime(), renamed = "Riya" + System.nanoTime();
        String dob = DashboardViewTest.bornAgo(Calendar.MONTH, 4, Calendar.DAY_OF_MONTH, 3);
        String[] account = TestSupport.account(new String[]{name, dob, ""});
        ProfileEdit edit = editFirst(childList(account[2]));
        assertEquals(name, text(edit, R.id.add_baby_edtChildName));
        // The form shows the stored dob reordered: a value shaped yyyy-MM-dd followed by its time
        // part becomes dd/MM/yyyy followed by the same time part.
        assertEquals(dob.substring(8, 10) + "/" + dob.substring(5, 7) + "/" + dob.substring(0, 4) + dob.substring(10),
                text(edit, R.id.add_baby_txtDate));
        assertEquals("4", text(edit, R.id.add_baby_txtMonth));
        assertEquals("3", text(edit, R.id.add_baby_txtDay));

        EditText nameField = (EditText) edit.findViewById(R.id.add_baby_edtChildName);
        nameField.setText("");
        edit.findViewById(R.id.add_baby_btnSubmit).performClick();
        assertEquals("Child Name can not be empty", ShadowToast.getTextOfLatestToast());
        nameField.setText(renamed);
        // Month 0, day 1 of next year at 9:00 lies in the future, so the form warns and keeps the
        // stored date, as the server check below confirms.
        AddBabyTest.pickBirth(edit.findViewById(R.id.add_baby_imgCalender), Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1, 9, 0);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        edit.findViewById(R.id.add_baby_btnSubmit).performClick();
        // Submitting waits on the server, so the dashboard intent is polled for.
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(DashboardView.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("You have edited successfully", ShadowToast.getTextOfLatestToast());
        // The refused date left the stored age as it was shown (before the dashboard works it out anew).
        BabyInfo stored = new DB_BabyInfo(edit).getBabyInfo(account[0]).get(0);
        assertEquals("4 months 3 days", stored.getBabyMonths() + " months " + stored.getBabyDays() + " days");
        // The contains check below matches the reply's exact spacing after each colon and comma.
        String server = DashboardViewTest.serverLogin(account[2], TestSupport.PASSWORD);
        assertTrue(server, server.contains("\"babyname\": \"" + renamed + "\", \"dob\": \"" + dob + "\""));
        assertEquals(renamed, new DB_BabyInfo(edit).getBabyInfo(account[0]).get(0).getBabyName());
    }

    @Test
    public void deletesTheSecondChildAndReloadsWithoutDelete() throws Exception {
        String first = "Keya" + System.nanoTime(), second = "Babu" + System.nanoTime();
        String dob = DashboardViewTest.bornAgo(Calendar.MONTH, 1);
        String[] account = TestSupport.account(new String[]{first, dob, ""}, new String[]{second, dob, ""});
        ListView rows = childList(account[2]);
        // With two children, each row shows its delete button.
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.custom_edit_btnProfileDelete).getVisibility());

        ChildList list = (ChildList) rows.getContext();
        // Deleting finishes this list and starts a fresh ChildList, which open() builds.
        ChildList reloaded = open(list, rows.getChildAt(1).findViewById(R.id.custom_edit_btnProfileDelete), ChildList.class);
        assertTrue(list.isFinishing());
        assertEquals("Profile delete successfully", ShadowToast.getTextOfLatestToast());
        String server = DashboardViewTest.serverLogin(account[2], TestSupport.PASSWORD);
        assertTrue(server, server.contains(first));
        assertFalse(server, server.contains(second));
        // The child is also dropped from the local store, not only from the server.
        assertEquals(1, new DB_BabyInfo(list).getBabyInfo(account[0]).size());

        ListView left = (ListView) reloaded.findViewById(R.id.rog_balai_listRog);
        shadowOf(left).populateItems();
        assertEquals(1, left.getChildCount());
        // With one child left, the reloaded row hides its delete button.
        assertEquals(View.GONE, left.getChildAt(0).findViewById(R.id.custom_edit_btnProfileDelete).getVisibility());
    }

    @Test
    public void refusesEmptyOrDifferentPasswordsAndChangesIt() throws Exception {
        String[] account = TestSupport.account(new String[]{"Joy", DashboardViewTest.bornAgo(Calendar.MONTH, 2), ""});
        Settings settings = settings(account[2]);
        PasswordChange change = open(settings, settings.findViewById(R.id.settings_btnPassChange), PasswordChange.class);
        View update = change.findViewById(R.id.password_change_btnUpdate);
        // Both fields are still empty, so the empty check fires first.
        update.performClick();
        assertEquals("Password can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.password_change_edtPass)).setText("newpass1");
        ((EditText) change.findViewById(R.id.password_change_edtConfirm)).setText("newpass2");
        update.performClick();
        assertEquals("Password did not match", ShadowToast.getTextOfLatestToast());
        // A mismatch starts no screen.
        assertNull(shadowOf(change).getNextStartedActivity());

        ((EditText) change.findViewById(R.id.password_change_edtConfirm)).setText("newpass1");
        // Matching passwords lead to the dashboard once the server accepts them.
        open(change, update, DashboardView.class);
        assertEquals("You have successfully changed your password", ShadowToast.getTextOfLatestToast());
        assertTrue(DashboardViewTest.serverLogin(account[2], "newpass1").contains("\"success\": true"));
        // The old PASSWORD now fails, which shows the change reached the server and not just the
        // screen.
        assertTrue(DashboardViewTest.serverLogin(account[2], TestSupport.PASSWORD).contains("\"success\": false"));
    }
}
