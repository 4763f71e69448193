package net.drarilin.babytika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: the vaccine schedule lists each age stage with its vaccine names, in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class TikaListTest {

    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A new user: registers a child born at birth with the stand-in (as ChildInfo does), verifies
     * it with the code from the outbox, then logs in through the Login screen, which stores the
     * vaccine list, the child, its vaccine rows and alarms. Returns {userId, babyId}.
     */
    static String[] loginNewUser(String lang, Date birth) throws Exception {
        TestSupport.startApi();
        Application app = RuntimeEnvironment.getApplication();
        new SessionManager(app).CreateLanguage(lang);
        String api = app.getString(R.string.api);
        String cell = "01" + String.valueOf(System.nanoTime() % 1000000000L);
        ServiceHandler sh = new ServiceHandler();
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "Rafi");
        form.put("dob", new SimpleDateFormat("yyyy-M-d H:m:s").format(birth));
        form.put("gender", "Male");
        form.put("cell", cell);
        form.put("mail", cell + "@example.com");
        form.put("pass", "secret");
        form.put("image", "");
        JSONObject user = new JSONObject(sh.makeWebServiceCall(api + "21232f297a57a5a743894a0e4a801fc3", ServiceHandler.POST, form));
        JSONArray outbox = new JSONArray(TestSupport.get("/outbox?cell=" + cell));
        String sms = outbox.getJSONObject(outbox.length() - 1).getString("text");
        HashMap<String, String> verify = new HashMap<>();
        verify.put("cell", cell);
        verify.put("code", sms.substring(sms.lastIndexOf(' ') + 1));
        sh.makeWebServiceCall(api + "Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTT=", ServiceHandler.POST, verify);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edtNumber)).setText(cell);
        ((EditText) login.findViewById(R.id.login_edtPassword)).setText("secret");
        login.findViewById(R.id.login_btnLogin).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return new String[] {user.getString("uid"), user.getString("babyid")};
    }

    /** Opens the dashboard as Login does, taps a tile on the child's page, returns what it starts. */
    static Intent tapTile(int tile) {
        DashboardView dashboard = Robolectric.buildActivity(DashboardView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(tile).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static String row(TikaList screen, int i, int id) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.tika_list_lstTika);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryStageWithItsVaccinesInTheChosenLanguage() throws Exception {
        loginNewUser("English", new Date(System.currentTimeMillis() - 50 * DAY));

        TikaList english = Robolectric.buildActivity(TikaList.class, tapTile(R.id.dashboard_layoutTikaTalika)).setup().get();
        assertEquals(14, ((ViewGroup) english.findViewById(R.id.tika_list_lstTika)).getChildCount());
        assertEquals("Birth", row(english, 0, R.id.custom_tika_list_txtAge));
        assertEquals("BCG, Polio (1st dose), Hepatitis B (1st dose)", row(english, 0, R.id.custom_tika_list_txtTika));
        assertEquals("15-16 years", row(english, 13, R.id.custom_tika_list_txtAge));

        new SessionManager(english).CreateLanguage("বাংলা");
        TikaList bangla = Robolectric.buildActivity(TikaList.class, tapTile(R.id.dashboard_layoutTikaTalika)).setup().get();
        assertEquals("জন্ম", row(bangla, 0, R.id.custom_tika_list_txtAge));
        assertEquals("বিসিজি, পোলিও(প্রথম ডোজ), হেপাটাইটিস বি(প্রথম ডোজ)", row(bangla, 0, R.id.custom_tika_list_txtTika));
    }
}
