/*
 * Creates and keeps up a baby's vaccination rows in the local database, and arms reminder alarms
 * for upcoming doses. CreateTikaList seeds one row per vaccine with "0" placeholders.
 * UpdateTikaList then takes each date in dateList, sets it at 10:00:00 on every vaccine of the
 * matching group, and passes some of those rows on to CheckValidity. CheckValidity schedules an
 * AlarmManager alarm only when that time is still ahead. UpdateTikaList reads dateList, which only
 * the five-argument constructor sets. SetAlerm posts one vaccine's status to a web API off the
 * main thread.
 */
package net.drarilin.babytika.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.R;
import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TikaListCreate {

    Context context;
    String userId, babyId;
    String babyName;
    /**
     * Dates, one per group, in group order: position i belongs to the group with id i+1.
     */
    List<String> dateList;

    public TikaListCreate(Context context, String userId, String babyId, String babyName, List<String> dateList) {
        this.context = context;
        this.userId = userId;
        this.babyId = babyId;
        this.babyName = babyName;
        // The caller's entries are copied into a fresh list, so later changes to the caller's list
        // do not reach this object.
        this.dateList = new ArrayList<>();
        this.dateList.addAll(dateList);
    }

    /**
     * Leaves babyName and dateList null, so this form suits CreateTikaList but not UpdateTikaList.
     */
    public TikaListCreate(Context context, String userId, String babyId) {
        this.context = context;
        this.userId = userId;
        this.babyId = babyId;
    }

    //Create Empty Tika List
    public void CreateTikaList(){
        List<TikaName> tikaNameList = new ArrayList<>();
        DB_BabyInfo babyInfo = new DB_BabyInfo(context);
        tikaNameList = babyInfo.getTikaNameList();
        // Inserts one row for each entry getTikaNameList returns, with each row's four trailing
        // columns set to "0".
        for(int i=0; i<tikaNameList.size(); i++){
            TikaName tikaName = tikaNameList.get(i);
            babyInfo.insertTikaInfo(userId, babyId, tikaName.getTikaId(), tikaName.getTikaNameId(), tikaName.getTikaName(), tikaName.getTikaNameBn(), "0", "0", "0", "0");
        }
        // A single DB_BabyInfo serves every insert and is closed only after the loop.
        babyInfo.close();
    }

    //Insert Tika Schedule according baby birthdate
    public void UpdateTikaList(){
        List<TikaName> tikaNameList = new ArrayList<>();
        DB_BabyInfo babyInfo = new DB_BabyInfo(context);
        for(int i=0; i<dateList.size(); i++){
            // Group ids are 1-based strings: the first date, at index 0, goes to group "1".
            String dobTikaId = String.valueOf(i+1);
            // A date that does not parse leaves this group's rows as they are.
            try {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateList.get(i) + " 10:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            // Only the vaccines of this date's group are updated, so a date never touches another
            // group's rows.
            tikaNameList = babyInfo.getDOBTikaNameList(dobTikaId);
            for(int j=0; j<tikaNameList.size(); j++){
                TikaName tikaName = tikaNameList.get(j);
                Log.d("tikaNameList: ", "> " + userId + "> " + babyId + "> " + tikaName.getTikaId() + "> " + tikaName.getTikaNameId() + " > " + tikaName.getTikaName() + " > " + dateList.get(i));
                // Every vaccine in the group gets the same value, the date string with " 10:00:00"
                // appended.
                int userClicked = babyInfo.updateTikaData(userId, babyId, tikaName.getTikaNameId(), tikaName.getTikaId(), dateList.get(i) + " 10:00:00");
                // A reminder is considered only when updateTikaData returns 0. Any other result
                // skips CheckValidity for that vaccine.
                if(userClicked == 0){
                    CheckValidity(tikaName.getTikaNameId(), tikaName.getTikaId(), dateList.get(i) + " 10:00:00");
                }
            }
        }
        babyInfo.close();
    }

    /**
     * Arms a reminder for dateTime if it lies in the future, and always returns 0. The difference
     * is now minus the alarm time, so a time one hour ahead gives -3,600,000 ms and is scheduled,
     * while a past time does nothing.
     */
    public long CheckValidity(String nameId, String tikaId, String dateTime){
        SessionManager sessionManager = new SessionManager(context);
        // The saved language picks which vaccine name getTikaName returns and is also passed to
        // the alarm as an extra.
        String lang = sessionManager.GetLanguageFromSharedPreferences();
        long currentMillis = System.currentTimeMillis();
        Date currentTime = null, alermTime = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar;

        try {
            currentTime = new Date(currentMillis);
            alermTime = simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar = Calendar.getInstance();
        // The calendar holds the parsed time, and its millis become the trigger time passed to
        // set().
        calendar.setTime(alermTime);

        long difference = currentTime.getTime() - alermTime.getTime();

        if(difference < 0){
            Log.d("date", "" + dateTime);
            DB_BabyInfo babyInfo = new DB_BabyInfo(context);
            // The alarm flags are written before updateTikaTarikh returns the id used below.
            babyInfo.updateAlarm(userId, babyId, tikaId, "1", "0");
            // The returned id is both the PendingIntent request code and the "alarmID" extra. A
            // repeat call with the same id reuses the existing PendingIntent, and
            // FLAG_UPDATE_CURRENT gives it this call's extras. set() then replaces that alarm's
            // earlier time.
            int alarmId = babyInfo.updateTikaTarikh(userId, babyId, tikaId, dateTime);
            String tikaName = babyInfo.getTikaName(userId, babyId, tikaId, lang);
            babyInfo.close();

            Intent alarmIntent = new Intent(context, AlarmService.class);
            alarmIntent.putExtra("userId", userId);
            alarmIntent.putExtra("name", babyName);
            alarmIntent.putExtra("id", babyId);
            alarmIntent.putExtra("lang", lang);
            alarmIntent.putExtra("alarmID", alarmId);
            alarmIntent.putExtra("tika", tikaName);
            alarmIntent.putExtra("tikaId", tikaId);
            // The PendingIntent starts AlarmService, so the reminder runs as a service started
            // with these extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        return 0;
    }


    /**
     * Expects at least four params in this order: vaccine id, date-time, status and group id.
     * isSuccess stays false when the response is null or is not valid JSON.
     */
    class SetAlerm extends AsyncTask<String, Void, Void> {
        boolean isSuccess = false;

        @Override
        protected Void doInBackground (String... params){
            ServiceHandler sh = new ServiceHandler();
            // The endpoint is the api string resource with a fixed suffix appended.
            String ALERM_URL = context.getResources().getString(R.string.api) + "CDEC22D100617889E6356471B38DCB36";
            // Making a request to url and getting response
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("babyid", babyId);
            nameValuePairs.put("vacid", params[0]);
            nameValuePairs.put("datetime", params[1]);
            nameValuePairs.put("status", params[2]);
            nameValuePairs.put("dobid", params[3]);
            // The map is sent as the POST fields. A null result skips parsing.
            String jsonStr = sh.makeWebServiceCall(ALERM_URL, ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    isSuccess = jsonObj.getBoolean("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
