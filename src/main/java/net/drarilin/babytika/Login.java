/*
 * Signs a user in with a phone number and password, then loads that user's data from the web
 * service and stores it on the device before opening the dashboard. A login click reads and checks
 * the two fields, then starts three background tasks in a fixed chain. AttemptLogin posts the
 * credentials and builds BabyInfo records. AttemptGetTikaName fetches the vaccine name list and
 * rewrites the local tables. AttemptSetAlarm fetches each baby's vaccine records, updates their
 * stored state and schedules alarms. Each task starts the next from its onPostExecute, so the user
 * id and lists one task fills are ready for the next, and one progress dialog stays open across
 * the whole chain.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.AlarmService;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.models.SyncInfo;
import net.drarilin.babytika.models.TikaListCreate;
import net.drarilin.babytika.models.TikaName;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    EditText edtNumber, edtPassword;
    Button btnLogin, btnRegister;
    TextView txtForget;
    /**
     * Copied from the two inputs by SetValuesFromUI on each login click; the request and the
     * verification hand-off read these copies, not the views.
     */
    String number, password;
    /**
     * Set in AttemptLogin.doInBackground from the server reply and saved to the session in its
     * onPostExecute; userId also keys every local database write in the later tasks.
     */
    String email, userId, userName;
    /**
     * Given as the last argument to each BabyInfo built at login, so every baby starts with this
     * value.
     */
    String alerm = "0";
    /**
     * Language setting read once in onCreate; it picks the layout, the font and which of the two
     * message texts is shown. Only the two exact values compared in this class produce any text.
     */
    String lang;

    /**
     * Built with this activity as its context; it is checked before each network task and shows
     * the no-connection dialog when offline.
     */
    ConnectivityHandler aHandler = new ConnectivityHandler(this);
    /**
     * Shared by all three tasks: created in AttemptLogin.onPreExecute and dismissed only when the
     * chain fails, finds no connection or reaches the dashboard.
     */
    ProgressDialog aProgressDialog;

    List<TikaName> tikaNameList;
    List<TikaName> tempList;

    /**
     * babyInfoList is filled by AttemptLogin in the background and written to the database by
     * AttemptGetTikaName; syncInfoList is filled and then read by AttemptSetAlarm in the same way.
     */
    List<BabyInfo> babyInfoList;
    List<SyncInfo> syncInfoList;

    /**
     * Must run after setContentView, because the views are looked up in whichever layout was set
     * for the language.
     */
    void Initialize() {

        edtNumber = (EditText) findViewById(R.id.login_edtNumber);
        edtPassword = (EditText) findViewById(R.id.login_edtPassword);

        txtForget = (TextView) findViewById(R.id.login_txtForgetPassword);

        btnLogin = (Button) findViewById(R.id.login_btnLogin);
        btnRegister = (Button) findViewById(R.id.login_btnRegister);

        babyInfoList = new ArrayList<BabyInfo>();
        tikaNameList = new ArrayList<TikaName>();
        tempList = new ArrayList<TikaName>();

        syncInfoList = new ArrayList<SyncInfo>();

    }

    /**
     * Captures the inputs once per click, so validation and the request use the same values even
     * if the user keeps typing while the request runs.
     */
    void SetValuesFromUI() {
        number = edtNumber.getText().toString();
        password = edtPassword.getText().toString();
    }

    /**
     * Checks that both fields are non-empty and returns false if either is empty. Both checks run
     * even when the first fails, so each empty field gets its own red hint and toast.
     */
    public boolean ValidateForm() {
        boolean isInputsValid = true;

        if (number.length() == 0) {
            if(lang.equals("বাংলা"))
                Toast.makeText(this,"আপনার মোবাইল নম্বর দিন", Toast.LENGTH_SHORT).show();
            if(lang.equals("English"))
                Toast.makeText(this,"Mobile Number can not be empty", Toast.LENGTH_SHORT).show();
            // The red hint shows which field is missing; it goes back to gray once the field has
            // text.
            edtNumber.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else
            edtNumber.setHintTextColor(Color.GRAY);

        if (password.length() == 0) {
            if(lang.equals("বাংলা"))
                Toast.makeText(this,"\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09a6\u09bf\u09a8", Toast.LENGTH_SHORT).show();
            if(lang.equals("English"))
                Toast.makeText(this,"Password can not be empty", Toast.LENGTH_SHORT).show();
            edtPassword.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else
            edtPassword.setHintTextColor(Color.GRAY);
        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());
        lang = session.GetLanguageFromSharedPreferences();

        // Each language value has its own layout file, and the views are found in that layout by
        // the same ids.
        if (lang.equals("বাংলা")) {
            setContentView(R.layout.login);
        }

        if (lang.equals("English")) {
            setContentView(R.layout.login_en);
        }

        Initialize();

        //after initialization

        if(lang.equals("বাংলা")) {
            // The font is loaded from assets only for the first language value, and it is applied
            // only to the number field.
            Typeface aTypeface = Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf");
            edtNumber.setTypeface(aTypeface);
        }

        // The forgot-password and register links open their screens on top of this one without
        // finishing it.
        txtForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*------- ForgetPassword View Call -------*/

                Intent i = new Intent(Login.this,ForgetPassword.class);
                startActivity(i);

            }
        });

        // Nothing is sent unless both fields pass validation and a connection exists; otherwise
        // only the toasts or the no-connection dialog appear.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetValuesFromUI();

                if (ValidateForm()) {

                    if (aHandler.isConnectedToInternet()) {
                        new AttemptLogin().execute();
                    } else {
                        aHandler.ShowNoConnectionDialog();
                    }
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*------- Register View Call -------*/

                Intent i = new Intent(Login.this, ChildInfo.class);
                startActivity(i);

            }
        });

    }

    /**
     * Sends the credentials and parses the reply off the main thread; the fields below carry the
     * outcome from doInBackground to onPostExecute.
     */
    class AttemptLogin extends AsyncTask<Void, Void, Void> {
        // Before starting background thread is show progress dialog
        JSONArray detailsArray = null;
        JSONArray babyArray = null;
        /**
         * Stays empty unless the server reports failure with a message; onPostExecute compares it
         * to choose between the verification screen and the failure toast.
         */
        String isVerify = "";
        /**
         * Stays false when the reply is null or has no readable success flag, so those cases end
         * in the same failure toast as wrong credentials.
         */
        boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            aProgressDialog = new ProgressDialog(Login.this);

            if(lang.equals("বাংলা"))
                aProgressDialog.setMessage("অপেক্ষা করুন...");
            if(lang.equals("English"))
                aProgressDialog.setMessage("Loading...");

            // The dialog cannot be dismissed by touch or by back, so the user waits for the whole
            // chain to finish.
            aProgressDialog.setIndeterminate(false);
            aProgressDialog.setCanceledOnTouchOutside(false);
            aProgressDialog.setCancelable(false);
            aProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String LOGIN_URL = getResources().getString(R.string.api) + "NjY2MDUzODQxNTUyMzg1NmNjZWNjMTkuNzg2MzkwMDc=";

            HashMap<String, String> pair = new HashMap<String, String>();
            pair.put("user_name", number);
            pair.put("password", password);

            // A null reply skips all parsing and leaves isSuccess false.
            String jsonStr = sh.makeWebServiceCall(LOGIN_URL, ServiceHandler.POST, pair);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting verification status
                    isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {

                        //Main
                        detailsArray = jsonObj.getJSONArray("my_dtls");

                        // If my_dtls holds several entries, the values of the last one are kept.
                        for (int i = 0; i < detailsArray.length(); i++) {
                            JSONObject detailsJSONObject = detailsArray.getJSONObject(i);
                            userId = detailsJSONObject.getString("uid");
                            userName = detailsJSONObject.getString("uname");
                            email = detailsJSONObject.getString("email");
                        }

                        //Baby
                        babyArray = jsonObj.getJSONArray("baby_dtls");

                        // Each baby's age is computed from its dob against the current time and
                        // stored with the baby as month, day, hour and minute strings.
                        for (int i = 0; i < babyArray.length(); i++) {

                            JSONObject babyJSONObject = babyArray.getJSONObject(i);
                            String babyId = babyJSONObject.getString("bb_id");
                            String babyName = babyJSONObject.getString("babyname");
                            String dob = babyJSONObject.getString("dob");
                            String gender = babyJSONObject.getString("gender");
                            String imageString = babyJSONObject.getString("image");

                            long now = System.currentTimeMillis();
                            // The dob must match this pattern in full, date and time together, or
                            // parsing fails.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date1 = null;
                            Date date2 = null;
                            try {
                                date1 = new Date(now);
                                date2 = format.parse(dob);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // A birth date that does not parse gives no age, so this baby is
                                // left out.
                                continue;
                            }
                            // Calculate difference in milliseconds
                            long different = date1.getTime() - date2.getTime();
                            long secondsInMilli = 1000;
                            long minutesInMilli = secondsInMilli * 60;
                            long hoursInMilli = minutesInMilli * 60;
                            long daysInMilli = hoursInMilli * 24;

                            // Apply the conversion to for day and remainder
                            long elapsedDays = different / daysInMilli;
                            different = different % daysInMilli;

                            // Months are counted as 30 days each. For example, 75 elapsed days
                            // gives 2 months and 15 days.
                            long months = elapsedDays / 30;
                            long days = elapsedDays % 30;

                            // For example, 19,800,000 ms is 19,800 s, which is 330 min, so minutes
                            // is 30 and hours is 5.
                            long diffInMinutes = TimeUnit.MILLISECONDS.toSeconds(different) / 60;  //convert milliseconds in minutes
                            long minutes = diffInMinutes % 60;
                            long hours = (diffInMinutes / 60) % 24;

                            // userId here is the value just read from my_dtls, so the details
                            // array must be parsed before the babies.
                            BabyInfo myBabyInfo = new BabyInfo(userId, babyId, babyName, String.valueOf(months), String.valueOf(days), String.valueOf(hours), String.valueOf(minutes), gender, imageString, dob,alerm);
                            babyInfoList.add(myBabyInfo);
                        }

                    } else {
                        // Read only on failure; a reply with no message field throws here and
                        // leaves isVerify empty.
                        isVerify = jsonObj.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, so it can use the session, the
            // dialog and the views.
            if (isSuccess) {
                SessionManager session = new SessionManager(getApplicationContext());
                // The session is written before the remaining data loads, so the user stays signed
                // in even if a later step stops at a connection check.
                session.CreateLoginSession(userId);
                session.CreateUserNumber(userName);
                session.CreateEmail(email);

                MyApplication.getInstance().trackEvent("Login", "Login Successful", "Login Successful");

                if (aHandler.isConnectedToInternet()) {
                    // The dialog is left open here; the next task takes it over.
                    new AttemptGetTikaName().execute();
                } else {
                    aProgressDialog.dismiss();
                    aHandler.ShowNoConnectionDialog();
                }



            } else {

                aProgressDialog.dismiss();

                // This message value sends the user to Verification with the entered number and
                // password, and finishing this screen keeps back from returning to it.
                if (isVerify.equals("2")) {
                    //Verify
                    if(lang.equals("বাংলা"))
                        Toast.makeText(Login.this, "রেজিস্ট্রেশন সম্পন্ন করতে আপনার ভেরিফিকেশন কোডটি প্রবেশ করুন", Toast.LENGTH_SHORT).show();
                    if(lang.equals("English"))
                        Toast.makeText(Login.this, "To complete the registration process enter your verification code", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Login.this, Verification.class);
                    i.putExtra("mobile", number);
                    i.putExtra("pass", password);
                    startActivity(i);
                    finish();
                } else {
                    MyApplication.getInstance().trackEvent("Login", "Login Failed", "Login Failed");
                    if(lang.equals("বাংলা"))
                        Toast.makeText(Login.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a8\u09ae\u09cd\u09ac\u09b0 \u0985\u09a5\u09ac\u09be \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09ad\u09c1\u09b2 \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                    if(lang.equals("English"))
                        Toast.makeText(Login.this, "Your Mobile Number or Password did not match", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Fetches the full vaccine name list with no parameters and then rewrites the local tables for
     * the user's babies.
     */
    class AttemptGetTikaName extends AsyncTask<Void, Void, Void> {
        JSONArray tikaNameArray = null;

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            String TIKA_NAME_URL = getResources().getString(R.string.api) + "Mjg1NzAzNzY5NTU1MmZjNWQ1NTYxYTUuNDUwNDkzNzc=";

            // Sent as a GET with no parameters, to the same base address as the login request.
            String jsonStr = sh.makeWebServiceCall(TIKA_NAME_URL, ServiceHandler.GET);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {



                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    tikaNameArray = jsonObj.getJSONArray("vac_list");

                    // Each entry holds the ids and both language versions of the age label and the
                    // vaccine name.
                    for (int i = 0; i < tikaNameArray.length(); i++) {
                        JSONObject nameJSONObject = tikaNameArray.getJSONObject(i);

                        String tikaId = nameJSONObject.getString("vcid");
                        String tikaNameId = nameJSONObject.getString("dobid");
                        String ageName = nameJSONObject.getString("vac_age_name");
                        String ageNameBn = nameJSONObject.getString("vac_age_name_bn");
                        String tikaName = nameJSONObject.getString("vac_name");
                        String tikaNameBn = nameJSONObject.getString("vac_name_bn");

                        TikaName nameInfo = new TikaName(tikaId, tikaNameId, ageName, ageNameBn, tikaName, tikaNameBn);
                        tikaNameList.add(nameInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A list that breaks off is not used at all.
                    tikaNameList.clear();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The vaccine name table is cleared and refilled in full. If the request failed or
            // returned nothing, the stored table is kept as it was.
            DB_BabyInfo db1 = new DB_BabyInfo(Login.this);
            if (tikaNameList.size() > 0) {
                db1.deleteTikaList();
                for (int i = 0; i < tikaNameList.size(); i++) {
                    TikaName nameInfo = tikaNameList.get(i);
                    db1.insertTikaList(nameInfo);
                }
            }
            db1.close();


            // The user's stored baby rows are deleted and replaced by those from the login reply.
            // For each baby, its stored vaccine rows are deleted and then TikaListCreate runs for
            // that child, after the name table above has been written.
            DB_BabyInfo db = new DB_BabyInfo(Login.this);
            db.deleteInfo(userId);
            for (int j = 0; j < babyInfoList.size(); j++) {
                BabyInfo myBabyInfo = babyInfoList.get(j);

                db.insertBabyInfo(myBabyInfo);

                final String childId = myBabyInfo.getBabyId();

                db.deleteTikaInfo(userId, childId);

                TikaListCreate obj = new TikaListCreate(Login.this, userId, childId);
                obj.CreateTikaList();
            }
            db.close();


            if (aHandler.isConnectedToInternet()) {
                // userId is passed as the task argument and read as UserID[0] in doInBackground.
                new AttemptSetAlarm().execute(userId);
            } else {
                aProgressDialog.dismiss();
                aHandler.ShowNoConnectionDialog();
            }

        }

    }

    /**
     * Fetches each baby's vaccine records for the user, brings the local records in line with them
     * and schedules reminders.
     */
    class AttemptSetAlarm extends AsyncTask<String, Void, Void> {
        JSONArray alermArray = null;

        @Override
        protected Void doInBackground(String... UserID) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String ALERM_URL = getResources().getString(R.string.api) + "D8E87C0927539672F54462C837BE0B7F";

            HashMap<String, String> pair = new HashMap<String, String>();
            pair.put("userid", UserID[0]);

            String jsonStr = sh.makeWebServiceCall(ALERM_URL, ServiceHandler.POST, pair);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    alermArray = jsonObj.getJSONArray("baby_vacin");

                    // Every field is read as a string; a missing field throws and ends the loop,
                    // keeping the records parsed so far.
                    for (int i = 0; i < alermArray.length(); i++) {

                        JSONObject alermJSONObject = alermArray.getJSONObject(i);

                        String babyname = alermJSONObject.getString("babyname");
                        String babyid = alermJSONObject.getString("babyid");
                        String dobid = alermJSONObject.getString("dob");
                        String vacid = alermJSONObject.getString("vacid");
                        String vacdate = alermJSONObject.getString("vacdate");
                        String paiddate = alermJSONObject.getString("paid");
                        String status = alermJSONObject.getString("status");
                        String isDel = alermJSONObject.getString("is_del");

                        SyncInfo syncInfo = new SyncInfo(UserID[0], babyid, babyname, dobid, vacid, vacdate, paiddate, status, isDel);
                        syncInfoList.add(syncInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Each record is handled by its is_del and status values; only a record with is_del 0
            // and status 0 whose date is still ahead gets an alarm.
            for (int j = 0; j < syncInfoList.size(); j++) {

                SyncInfo info = syncInfoList.get(j);
                String userid = info.getUserId();
                String babyid = info.getBabyId();
                String babyName = info.getBabyName();
                String vacid = info.getTikaID();
                String vacdate = info.getTikaDate();
                String status = info.getStatus();
                String isDel = info.getIsDel();

                long now = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date present = null;
                Date alerm = null;
                try {
                    present = new Date(now);
                    alerm = format.parse(vacdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Positive when the vaccine date has passed, negative while it is still ahead. For
                // example, a date one day ahead gives about -86,400,000.
                final long different = present.getTime() - alerm.getTime();
                String s = babyid + vacid;

                if (isDel.equals("0")) {
                    if (status.equals("0")) {
                        // The alarm is set for the vaccine date and time from the record.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(alerm);

                        DB_BabyInfo db1 = new DB_BabyInfo(Login.this);
                        db1.updateAlarm(userid, babyid, vacid, "1", "1");
                        db1.updateTikaGiven(userid, babyid, vacid, "0");
                        // The int returned here is used as the alarm id, both as an extra and as
                        // the PendingIntent request code.
                        int idAlarm = db1.updateTikaTarikh(userid, babyid, vacid, vacdate);
                        String tikaName = db1.getTikaName(userid, babyid, vacid, lang);
                        db1.close();

                        // Only schedule alarms for dates still in the future
                        if (different < 0) {

                            Intent intent = new Intent(Login.this, AlarmService.class);

                            intent.putExtra("userId", userid);
                            intent.putExtra("name", babyName);
                            intent.putExtra("id", babyid);
                            intent.putExtra("lang", lang);
                            intent.putExtra("alarmID", idAlarm);
                            intent.putExtra("tika", tikaName);
                            intent.putExtra("tikaId", vacid);
                            // A matching PendingIntent with the same request code is reused and
                            // FLAG_UPDATE_CURRENT replaces its extras, so logging in again resets
                            // the alarm for that id rather than adding another.
                            PendingIntent pendingIntent = PendingIntent.getService(Login.this, idAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
                            // is due.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                        } else {

                            // A past date gets no alarm; the record is marked not given and its
                            // alarm flag is cleared.
                            DB_BabyInfo db = new DB_BabyInfo(Login.this);
                            db.updateTikaGiven(userid, babyid, vacid, "0");
                            db.updateAlarm(userid, babyid, vacid, "0", isDel);
                            db.close();
                        }
                    }

                    // This check is separate from the one above: status 1 stores the vaccine as
                    // given with its date and clears the alarm flag.
                    if (status.equals("1")) {

                        DB_BabyInfo db1 = new DB_BabyInfo(Login.this);
                        db1.updateTikaGiven(userid, babyid, vacid, "1");
                        db1.updateTikaTarikh(userid, babyid, vacid, vacdate);
                        db1.updateAlarm(userid, babyid, vacid, "0", "1");
                        db1.close();
                    }


                } else {

                    // For a record whose is_del is not 0, the given and alarm flags are cleared
                    // and is_del is stored; status 1 then marks it given again below.
                    DB_BabyInfo db = new DB_BabyInfo(Login.this);
                    db.updateTikaGiven(userid, babyid, vacid, "0");
                    db.updateAlarm(userid, babyid, vacid, "0", isDel);
                    db.close();

                    if (status.equals("1")) {

                        DB_BabyInfo db1 = new DB_BabyInfo(Login.this);
                        db1.updateTikaGiven(userid, babyid, vacid, "1");
                        db1.updateTikaTarikh(userid, babyid, vacid, vacdate);
                        db1.updateAlarm(userid, babyid, vacid, "0", "1");
                        db1.close();
                    }
                }

            }

            // Reached even when the alarm request failed or returned nothing, because the loop
            // above then has no records to handle.
            if(lang.equals("বাংলা"))
                Toast.makeText(Login.this, "\u0986\u09aa\u09a8\u09bf \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09b2\u0997\u09a1 \u0987\u09a8 \u09b9\u09df\u09c7\u099b\u09c7\u09a8", Toast.LENGTH_SHORT).show();
            if(lang.equals("English"))
                Toast.makeText(Login.this, "You have successfully logged in", Toast.LENGTH_SHORT).show();



            aProgressDialog.dismiss();

            // This activity is finished after the dashboard starts, so back does not return to the
            // login screen.
            Intent i = new Intent(Login.this, DashboardView.class);
            startActivity(i);

            finish();

        }

    }

}
