/*
 * Tests two push-messaging flows. The first opens the dashboard, captures the
 * GCMRegistrationIntentService start it makes, and runs that service three times with the same
 * intent. Under an unknown user the server refuses and no token is stored; under a real account
 * the token is stored; the third run finds it unchanged. It then checks that the dashboard toasts
 * a registration error only while resumed. The second runs GCMPushReceiverService on a hand-made
 * message and inspects the notification it posts.
 */
package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.gcm.GCMPushReceiverService;
import net.drarilin.babytika.gcm.GCMRegistrationIntentService;
import net.drarilin.babytika.models.TikaName;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Push registration from the dashboard, and a push message's notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    /**
     * Searches every log line Robolectric captured under the tag for a substring; returns false
     * when the tag has none.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** LocalBroadcastManager is one for the process: screens of earlier tests must not answer here. */
    @Before
    public void forgetReceiversOfEarlierTests() throws Exception {
        // Clearing the static field through reflection makes the next getInstance build a fresh
        // manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void dashboardRegistersPostsANewTokenOnceAndToastsAnError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As used here, account[0] is the user id and account[2] the mobile number.
        String[] account = TestSupport.account(new String[]{"Rafi", "2024-1-5 10:0:0", ""});
        SessionManager session = new SessionManager(app);
        session.CreateLanguage("English");
        // This user id is one the server does not know, so the first token post is refused.
        session.CreateLoginSession("no-such-user");
        session.CreateUserNumber(account[2]);
        DB_BabyInfo db = new DB_BabyInfo(app);
        db.insertTikaList(new TikaName("1", "1", "Birth", "জন্ম", "BCG", "বিসিজি"));
        db.close();
        ActivityController<DashboardView> dashboard = Robolectric.buildActivity(DashboardView.class).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), start.getComponent().getClassName());

        // The server refuses the token for an unknown user: it is not kept, so it is sent again.
        Robolectric.buildService(GCMRegistrationIntentService.class, start).create().startCommand(0, 1);
        // The reply is awaited by polling the log rather than read as soon as startCommand
        // returns.
        TestSupport.waitFor(() -> logged("Response: ", "{\"success\": false}"));
        assertEquals("", session.GetGcmTokenFromSharedPreferences());

        session.CreateLoginSession(account[0]);
        Robolectric.buildService(GCMRegistrationIntentService.class, start).create().startCommand(0, 2);
        // The test asks the same InstanceID for the token itself, expecting the one the service
        // received.
        String token = InstanceID.getInstance(app).getToken(null, null, null);
        TestSupport.waitFor(() -> token.equals(session.GetGcmTokenFromSharedPreferences()));

        // The same token again is neither stored anew nor posted.
        Robolectric.buildService(GCMRegistrationIntentService.class, start).create().startCommand(0, 3);
        // On the third start, only this log line shows that the service saw the stored token
        // again.
        TestSupport.waitFor(() -> logged("GCMRegistrationService", "Old token"));

        Intent error = new Intent(GCMRegistrationIntentService.REGISTRATION_ERROR);
        LocalBroadcastManager.getInstance(app).sendBroadcast(error);
        // While the dashboard is resumed, its receiver turns the error broadcast into a toast.
        TestSupport.waitFor(() -> ShadowToast.showedToast("GCM registration error!!!"));
        dashboard.pause();
        ShadowToast.reset();
        // After pause and a cleared toast record, the same broadcast must show nothing.
        LocalBroadcastManager.getInstance(app).sendBroadcast(error);
        TestSupport.waitFor(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessageNotifiesAndOpensTheLauncher() {
        // The push arrives as extras: a sender under "from" and the text under "message".
        Intent push = new Intent().putExtra("from", "000000000000").putExtra("message", "Polio dose tomorrow");
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Polio dose tomorrow", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
    }
}
