/*
 * Handles one scheduled vaccine alarm per start. onStart reads the user, child, vaccine and alarm
 * id from the intent extras and builds a notification in Bangla or English according to the "lang"
 * extra. It then shows the notification, sends an analytics event, and updates the alarm for that
 * child and vaccine in the local database before stopping. Tapping the notification opens
 * PopUpActivity with the same title and message. The service cannot be bound.
 */
package net.drarilin.babytika.models;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import net.drarilin.babytika.MyApplication;
import net.drarilin.babytika.PopUpActivity;
import net.drarilin.babytika.R;
import net.drarilin.babytika.adapter.DB_BabyInfo;

public class AlarmService extends Service {
    Notification myNotification;
    Bundle extras;
    /**
     * These fields hold the values of the most recent start; each start with extras overwrites
     * them.
     */
    String userId = "",childName = "", childId = "", tika = "", tikaId = "" , lang = "";
    int alarmID = 0;
    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try{
            extras = intent.getExtras();
        }catch (Exception e){
            e.printStackTrace();
        }


        // When the intent carries no extras, nothing is shown or written, and the service just
        // stops.
        if (extras != null) {
            // read the alarm details from the extras
            userId = intent.getExtras().getString("userId");
            lang = intent.getExtras().getString("lang");
            childName = intent.getExtras().getString("name");
            childId = intent.getExtras().getString("id");
            alarmID = intent.getExtras().getInt("alarmID");
            tika = intent.getExtras().getString("tika");
            tikaId = intent.getExtras().getString("tikaId");

            Intent notificationIntent = new Intent(this, PopUpActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The "বাংলা" and "English" branches match field for field: same extras, flags,
            // pending intent and notification settings, with only the text language differing.
            if (lang.equals("বাংলা")) {
                notificationIntent.putExtra("title", childName + " এর টিকা এলার্ম");
                notificationIntent.putExtra("message", "আপনার শিশুকে " + tika + " টিকা দিতে অনুরোধ করা হচ্ছে!");
                notificationIntent.putExtra("lang", lang);
                // With CLEAR_TOP plus SINGLE_TOP, a PopUpActivity already on top receives the new
                // intent instead of a second copy being created.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Using alarmID as the request code keeps the pending intents of different alarms
                // apart. FLAG_UPDATE_CURRENT puts the latest title and message into an existing
                // one with the same id.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, alarmID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                myNotification = new NotificationCompat.Builder(getBaseContext())
                        .setContentTitle(childName+" এর টিকা এলার্ম")
                        .setContentText("আপনার শিশুকে " +tika+ " টিকা দিতে অনুরোধ করা হচ্ছে!").setTicker("Notification!")
                        .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true).setSmallIcon(R.drawable.icon_notification).build();
            }
            if (lang.equals("English")) {
                notificationIntent.putExtra("title", childName + "'s Vaccination Alarm");
                notificationIntent.putExtra("message", "You are requested to give " + tika + " vaccine!");
                notificationIntent.putExtra("lang", lang);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, alarmID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                myNotification = new NotificationCompat.Builder(getBaseContext())
                        .setContentTitle(childName + "'s Vaccination Alarm")
                        .setContentText("You are requested to give " + tika + " vaccine!").setTicker("Notification!")
                        .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true).setSmallIcon(R.drawable.icon_notification).build();
            }

            // Send track event
            MyApplication.getInstance().trackEvent("Notification", "Notification On Alarm", "Notification Showed on Time");

            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is alarmID. Alarms with different ids appear side by side; a
            // repeat of the same id replaces the earlier notification.
            notificationManager.notify(alarmID, myNotification);
            // Set alert to false
            DB_BabyInfo db2 = new DB_BabyInfo(this);
            // The database update happens only after notify, so the stored alarm changes once the
            // user has been shown the notification.
            db2.updateAlarm(userId, childId, tikaId, "0", "0");
            db2.close();
        }
        // stopSelf with this startId stops the service only if no later start has arrived, so an
        // alarm delivered in the meantime is still handled.
        stopSelf(startId);
    }


}
