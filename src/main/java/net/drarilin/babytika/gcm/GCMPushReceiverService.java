/*
 * Turns each incoming cloud message into a system notification. onMessageReceived reads the
 * "message", "id" and "status" values from the payload and the session's login state, and hands
 * them to sendNotification. That method builds a notification that opens LauncherActivity when
 * tapped. Of the four values passed in, only the message text ends up in the notification.
 */
package net.drarilin.babytika.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import net.drarilin.babytika.LauncherActivity;
import net.drarilin.babytika.R;
import net.drarilin.babytika.shared_preferences.SessionManager;

public class GCMPushReceiverService extends GcmListenerService {
    /**
     * Launch intent for the notification; it is replaced on every message.
     */
    Intent intent;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String id = data.getString("id");
        String status = data.getString("status");
        SessionManager session = new SessionManager(getApplicationContext());
        boolean isLogin = session.IsLoggedIn();

        sendNotification(isLogin, message, id, status);
    }

    private void sendNotification(boolean isLogin, String message, String id, String status) {
        intent = new Intent(this, LauncherActivity.class);
        // CLEAR_TOP brings an existing LauncherActivity to the front and closes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = 0;
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle("babytika Notification")
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 0, each new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, noBuilder.build());
    }
}
