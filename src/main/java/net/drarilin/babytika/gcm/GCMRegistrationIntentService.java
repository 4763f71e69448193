/*
 * Fetches a cloud-messaging token on the IntentService worker thread and reports the result by
 * local broadcast. A REGISTRATION_SUCCESS intent carries the token in its "token" extra; a
 * REGISTRATION_ERROR intent is sent if any step throws. When the device is online and a user is
 * logged in, a changed token is posted by SaveToken together with the stored user id. The session
 * keeps the token only after the server answers with success.
 */
package net.drarilin.babytika.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;

import net.drarilin.babytika.R;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistrationIntentService extends IntentService {

    /**
     * Action names of the local broadcast; receivers register for these two strings to learn how
     * registration ended.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public GCMRegistrationIntentService() {
        // Passes an empty name for the IntentService worker thread.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();
    }

    private void registerGCM() {
        Intent registrationComplete = null;
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken blocks and may use the network, so it runs here on the IntentService worker
            // thread rather than on the main thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.w("GCMRegIntentService", "token:" + token);
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);

            SessionManager session = new SessionManager(getApplicationContext());
            ConnectivityHandler aHandler = new ConnectivityHandler(this);
            // If the device is offline or no user is logged in, nothing is posted, but the success
            // broadcast with the token is still sent.
            if (aHandler.isConnectedToInternet() && session.IsLoggedIn()) {
                String oldToken = session.GetGcmTokenFromSharedPreferences();
                // Only a token that differs from the stored one is posted, and SaveToken stores it
                // once the server has taken it, so repeat registrations make no server call and a
                // failed post is sent again next time.
                if (!oldToken.equals(token)) {
                    new SaveToken().execute(token, session.GetUserIdFromSharedPreferences());
                } else {
                    Log.w("GCMRegistrationService", "Old token");
                }
            }
        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error" + e);
            // The catch replaces any success intent already built. A failure after the token was
            // fetched, for example in the session or connectivity checks, is therefore reported as
            // an error with no token.
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Posts the token on AsyncTask's background thread. params[0] is the token and params[1] is
     * the user id. isSuccess records whether the server answered with success.
     */
    class SaveToken extends AsyncTask<String, Void, Void> {
        boolean isSuccess = false;

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            String TOKEN_URL = getResources().getString(R.string.api) + "A231MzA1NGQ2ZAbC6zc3NjAwMC4zMzY1MzEwA786";
            HashMap<String, String> pair = new HashMap<>();
            pair.put("token_id", params[0]);
            pair.put("ucid", params[1]);
            // The token and user id are sent as the POST fields "token_id" and "ucid".
            String jsonStr = sh.makeWebServiceCall(TOKEN_URL, ServiceHandler.POST, pair);
            Log.d("Response: ", "> " + jsonStr);

            // A null response, a body that is not JSON, or a missing "success" key leaves
            // isSuccess false and skips saving the token.
            if (jsonStr != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    isSuccess = jsonObj.getBoolean("success");
                    if (isSuccess) {
                        new SessionManager(getApplicationContext()).CreateGcmToken(params[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
