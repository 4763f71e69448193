/*
 * Recomputes the age of every stored child of the logged-in user and writes it back to the
 * database. onStart loads the user's children and measures the time from each date of birth to
 * now. It splits that time into total months, leftover days, hours and minutes, saves them with
 * updateDate, and then stops. All of this runs inside onStart on the thread that delivers it.
 */
package net.drarilin.babytika.models;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateTimeService extends Service{
    String userId;

    // BabyInfo's variable
    List<BabyInfo> babyInfoList = new ArrayList<BabyInfo>();

    Handler handler;
    Thread thread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        SessionManager session = new SessionManager(getApplicationContext());
        userId = session.GetUserIdFromSharedPreferences();

        // Load from database
        // get babyInfo
        DB_BabyInfo db = new DB_BabyInfo(this);
        babyInfoList = db.getBabyInfo(userId);
        db.close();


        Log.d("test","testing service");

        for(int j = 0; j < babyInfoList.size(); j++) {

            // Get a single BabyInfo
            BabyInfo myBabyInfo = babyInfoList.get(j);

            long different = 0;
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            // These constants give the length of one day in milliseconds (86,400,000).
            long daysInMilli = hoursInMilli * 24;

            long now = System.currentTimeMillis();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            Date date2 = null;

            try {
                date1 = new Date(now);
                // The date of birth is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
                // time zone.
                date2 = format.parse(myBabyInfo.getDOB());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Initiate difference
            different = date1.getTime() - date2.getTime();
            // Drop whole days
            different = different % daysInMilli;
            // Convert to minutes
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(different);
            // Continuing the example: 19,200,000 ms is 19,200 s, which is 320 min; 320 % 60 gives
            // 20 minutes.
            diffInSec = diffInSec/60;
            // get the minutes
            long minutes = diffInSec % 60;
            // 320 / 60 is 5, and 5 % 24 gives 5 hours.
            diffInSec = diffInSec/60;
            // get hours
            long hours = diffInSec % 24;

            // Joda counts whole calendar years and months between birth and now, so month lengths
            // and leap years are handled.
            Period period = new Period(new DateTime(date2), new DateTime(date1), PeriodType.yearMonthDayTime());
            int year = period.getYears();
            int months = period.getMonths();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            cal.add(Calendar.MONTH, months);

            Period p = new Period(new DateTime(date2), new DateTime(date1),
                    PeriodType.yearMonthDayTime());
            // These days are the ones left after the whole years and months, not the total day
            // count.
            int days = p.getDays();

            // Folds the years into months; 1 year 2 months becomes 14 months.
            if(year!=0) {
                months = months + (year * 12);
            }


            DB_BabyInfo dbBaby = new DB_BabyInfo(this);
            // All four age parts are stored as decimal strings against the child's id.
            dbBaby.updateDate(myBabyInfo.getBabyId(),String.valueOf(months),String.valueOf(days),
                    String.valueOf(hours),String.valueOf(minutes));
            dbBaby.close();
        }
        // stopSelf with this startId stops the service only if no later start has arrived.
        stopSelf(startId);




    }



}
