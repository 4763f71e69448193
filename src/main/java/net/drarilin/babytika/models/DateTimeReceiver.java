/*
 * Starts DateTimeService whenever this receiver gets a broadcast, whatever the intent's action.
 */
package net.drarilin.babytika.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myService = new Intent(context, DateTimeService.class);
        context.startService(myService);
    }
}
