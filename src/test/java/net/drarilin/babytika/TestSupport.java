/*
 * Shared helpers for the Robolectric tests. A Python API server on port 8090 is started at most
 * once per JVM and ended by a shutdown hook; get and api read it directly over HTTP; and the form
 * helpers drive ChildInfo and Login the way a user would. The app's network work finishes off the
 * main thread and posts back to the main looper, so waitFor alternately idles that looper and
 * polls a condition. account() builds verified accounts straight through the server's endpoints so
 * tests can skip the registration screens, and logIn() then loads such an account into the app.
 */
package net.drarilin.babytika;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.drarilin.babytika.shared_preferences.SessionManager;

/**
 * Test helpers: starts the web API stand-in (stubs/server) when it is not running, and waits for
 * the app's background tasks, running the main looper while it waits.
 */
public final class TestSupport {

    /**
     * isUp and get both connect to this port on the loopback address.
     */
    static final int PORT = 8090;
    /** The password of the accounts account() makes. */
    static final String PASSWORD = "secret";
    /**
     * Kept so the shutdown hook can end it; it stays null when a server was already listening.
     */
    private static Process server;

    private TestSupport() {
    }

    /**
     * synchronized so that two callers cannot both find the port closed and start two servers.
     */
    public static synchronized void startApi() throws Exception {
        if (isUp()) {
            return;
        }
        // The script path is relative, so it resolves against the working directory of the test
        // run; inheritIO sends the script's output to the run's console.
        server = new ProcessBuilder("python3", "stubs/server/api_server.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        // Polls up to 100 times at 100 ms, about 10 seconds, and returns after that whether or not
        // the port opened.
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        // A TCP connect that succeeds counts as up; try-with-resources closes the socket at once.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed check, so the condition always gets at least
        // one try after an idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything queued on the paused main looper, including results that background
            // tasks posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A short sleep between polls gives background threads time to finish.
            Thread.sleep(20);
        }
    }

    /** A GET on the stand-in, outside the app: for reading what a test's steps left there. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        // The \A delimiter makes next() return the whole body as a single token; an empty body has
        // no token, hence the empty string.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A GET on one of the stand-in's endpoints with the given fields (name, value, ...). */
    public static String api(String endpoint, String... fields) throws Exception {
        StringBuilder query = new StringBuilder("/api/" + endpoint + "?");
        // Fields alternate name and value, so an odd count leaves a name without a value and
        // fields[i + 1] throws. Example: api("x", "cell", "0171", "code", "42") requests
        // "/api/x?cell=0171&code=42&", with a trailing ampersand.
        for (int i = 0; i < fields.length; i += 2) {
            query.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        return get(query.toString());
    }

    /** A fresh 11-digit mobile number ("01" and nine digits). */
    public static String newCell() {
        // Example: if nanoTime ends in ...012345678, the remainder is 12345678, "%09d" pads it to
        // "012345678", and the result is "01012345678", which is 11 characters.
        return String.format("01%09d", System.nanoTime() % 1000000000L);
    }

    /** The last verification code the stand-in sent to this number (the last word of its SMS). */
    public static String lastCode(String cell) throws Exception {
        // The outbox reply is a JSON array; its last entry is taken as the newest message.
        JSONArray sent = new JSONArray(get("/outbox?cell=" + cell));
        String text = sent.getJSONObject(sent.length() - 1).getString("text");
        // Everything after the last space; with no space in the text, lastIndexOf gives -1 and the
        // whole text is returned.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Picks a birth date and time on ChildInfo's date dialog and then its time dialog. */
    public static void pickBirth(ChildInfo form, Calendar birth) {
        form.findViewById(R.id.child_info_imgCalender).performClick();
        // The calendar icon opens a date dialog, and setting it opens a time dialog, so the latest
        // dialog is fetched again after the first set; both dialogs use date_set as their confirm
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(birth.get(Calendar.YEAR),
                birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.date_set).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        // setHour takes the hour on the 24-hour clock, matching HOUR_OF_DAY.
        time.setHour(birth.get(Calendar.HOUR_OF_DAY));
        time.setMinute(birth.get(Calendar.MINUTE));
        dialog.findViewById(R.id.date_set).performClick();
    }

    /** A child born 40 days ago at 08:30, the birth date the register helpers pick. */
    public static Calendar birth() {
        Calendar birth = Calendar.getInstance();
        // Forty days back keeps the birth in the past, so it passes the form's future-date check.
        birth.add(Calendar.DAY_OF_MONTH, -40);
        birth.set(Calendar.HOUR_OF_DAY, 8);
        birth.set(Calendar.MINUTE, 30);
        birth.set(Calendar.SECOND, 0);
        birth.set(Calendar.MILLISECOND, 0);
        return birth;
    }

    /**
     * Fills ChildInfo's form (child "Rafi" born at birth(), password "secret", no photo), submits
     * it and waits for the server's answer. Returns the screen it opens (Verification), or null.
     */
    public static Intent submitChildInfo(ChildInfo form, String cell, String mail) throws Exception {
        ((EditText) form.findViewById(R.id.child_info_edtChildName)).setText("Rafi");
        ((EditText) form.findViewById(R.id.child_info_edtNumber)).setText(cell);
        ((EditText) form.findViewById(R.id.child_info_edtMail)).setText(mail);
        ((EditText) form.findViewById(R.id.child_info_edtPass)).setText("secret");
        // The date is picked after the text fields are filled and before submit, in the order a
        // user would use.
        pickBirth(form, birth());
        form.findViewById(R.id.child_info_btnSubmit).performClick();
        // The form shows aProgressDialog while the server call runs; waiting for it to close
        // covers both accepted and refused answers.
        waitFor(() -> !form.aProgressDialog.isShowing());
        // null when nothing was started, which is the case when the server refused the form.
        return shadowOf(form).getNextStartedActivity();
    }

    /** Registers a new account through ChildInfo's form; returns the Verification intent. */
    public static Intent register(String cell) throws Exception {
        ChildInfo form = Robolectric.buildActivity(ChildInfo.class).setup().get();
        return submitChildInfo(form, cell, "m" + cell + "@example.com");
    }

    /**
     * A verified account on the stand-in (started when not running), one child per {name, dob, image}:
     * registered with the first child, a fresh number, e-mail "m" + number + "@example.com" and PASSWORD,
     * verified with the code from the outbox; each further child added as AddBaby adds one.
     * Returns {uid, babyid of the first child, cell}.
     */
    public static String[] account(String[]... children) throws Exception {
        // Starts the server itself, so tests that use only account() need no setUp.
        startApi();
        String cell = newCell();
        // The reply to this endpoint is a JSON object carrying the new uid and the first child's
        // babyid; the first child is always sent as male.
        JSONObject user = new JSONObject(api("21232f297a57a5a743894a0e4a801fc3", "name", children[0][0], "dob", children[0][1],
                "gender", "male", "cell", cell, "mail", "m" + cell + "@example.com", "pass", PASSWORD, "image", children[0][2]));
        // Must follow the registration call, because lastCode reads the newest message sent to
        // this number.
        api("Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTT=", "cell", cell, "code", lastCode(cell));
        for (int i = 1; i < children.length; i++) {
            // Further children are sent as female and keyed by the uid; their babyids are not
            // kept.
            api("Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTU=", "name", children[i][0], "dob", children[i][1],
                    "gender", "female", "image", children[i][2], "uid", user.getString("uid"));
        }
        // The order {uid, babyid, cell} is what callers index by, with the cell used for logIn.
        return new String[]{user.getString("uid"), user.getString("babyid"), cell};
    }

    /**
     * Stores the language, then logs in with the number and PASSWORD through the Login screen, which stores
     * the vaccine list, the children, their vaccine rows and alarms. Returns the screen Login opens.
     */
    public static Intent logIn(String language, String cell) throws Exception {
        // The language is stored before Login is built.
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLanguage(language);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.edtNumber.setText(cell);
        login.edtPassword.setText(PASSWORD);
        login.btnLogin.performClick();
        // Peeks until an intent is queued, then takes it with getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** When the alarm scheduled with this request code (a vaccine row's id) goes off, or null. */
    public static Long alarmTime(int requestCode) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent carries the request code it was made with; the
            // first match is returned.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }
}
