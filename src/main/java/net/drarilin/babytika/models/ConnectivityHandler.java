/*
 * Checks for network access and tells the user when there is none. isConnectedToInternet asks the
 * system ConnectivityManager for the active network. ShowNoConnectionDialog shows an alert in the
 * language stored in the session. The object is built with a plain constructor around a caller's
 * Context, and that context, not the object itself, is used for system services and dialogs.
 */
package net.drarilin.babytika.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.drarilin.babytika.shared_preferences.SessionManager;

public class ConnectivityHandler extends Activity {
    Context context;

    public ConnectivityHandler(Context context) {
        this.context = context;
    }

    /**
     * The stored language chooses the title, message and button text: "বাংলা" gives the Bangla
     * texts and "English" the English ones. The button calls finish() on this object.
     */
    public void ShowNoConnectionDialog() {
        SessionManager session = new SessionManager(this.context);
        String lang = session.GetLanguageFromSharedPreferences();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        // Check this is Bangla else English
        if(lang.equals("বাংলা")) {
            alertDialog.setTitle("ইন্টারনেট সংযোগ নেই");
            alertDialog.setMessage("ইন্টারনেট সংযোগ করুন এবং আবার চেষ্টা করুন!");
            // On pressing OK button
            alertDialog.setPositiveButton("ওকে", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        if(lang.equals("English")) {
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("Please connect to internet and try again!");
            // On pressing OK button
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        // An AlertDialog can only be shown from an activity context, so the Context passed to the
        // constructor must be an Activity here.
        dialog.show();
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // Returns true only when a network is both active and connected; a network still
            // connecting gives false.
            if (info.isConnected())
                return true;
        }
        return false;
    }
}
