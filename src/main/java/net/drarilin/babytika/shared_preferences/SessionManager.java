/*
 * Keeps the signed-in user's session in one private shared-preferences file. Setters write a key
 * through one shared editor and commit at once, and getters read the same keys back with an
 * empty-string or null default. Logging out wipes every key except the language, then opens the
 * login screen as a fresh task.
 */
package net.drarilin.babytika.shared_preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.drarilin.babytika.Login;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    static final String PREF_NAME = "babyCard";
    static final String IS_LOGIN = "isLoggedIn";
    static final String KEY_USER_ID = "userId";
    static final String KEY_USER_NAME = "userName";
    static final String KEY_EMAIL = "email";
    static final String KEY_LANG = "language";
    static final String KEY_GCM_TOKEN = "gcmToken";
    static final String KEY_ALERM = "alerm";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made here and reused by every method, so pending changes are shared and
        // each write commits before it returns.
        editor = pref.edit();
        editor.commit();
    }

    public void CreateLoginSession(String userIdValue) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USER_ID, userIdValue);
        editor.commit();
    }


    public String GetUserIdFromSharedPreferences(){
        // Returns null rather than an empty string when no login session has stored an id, so
        // callers must check for null.
        String userIdValue = pref.getString(KEY_USER_ID, null);
        return userIdValue;
    }

    public boolean IsLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void LogoutCustomer(String languageForNextUse) {
        // Clearing first and only then putting the language back keeps the chosen language across
        // sessions; in the reverse order it would be wiped too.
        editor.clear();
        editor.commit();

        editor.putString(KEY_LANG, languageForNextUse);
        editor.commit();

        Intent i = new Intent(_context, Login.class);
        // These flags drop the existing back stack, so Back cannot return to signed-in screens;
        // NEW_TASK also lets a non-activity context start the activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        _context.startActivity(i);
    }



    // ## Store User Name Here
    public void CreateUserNumber(String number) {
        // Also sets the logged-in flag, as CreateEmail and CreateLoginSession do, so any one of
        // these calls makes IsLoggedIn true.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USER_NAME, number);
        editor.commit();
    }

    // ## Retrieve User Name
    public String GetUserNumberFromSharedPreferences(){
        String number = pref.getString(KEY_USER_NAME, "");
        return number;
    }



    // ## Store Email Here
    public void CreateEmail(String email) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    // ## Retrieve Email
    public String GetEmailFromSharedPreferences(){
        String email = pref.getString(KEY_EMAIL, "");
        return email;
    }


    // ## Store Language Here
    public void CreateLanguage(String language) {
        editor.putString(KEY_LANG, language);
        editor.commit();
    }

    // ## Retrieve Language
    public String GetLanguageFromSharedPreferences(){
        String language = pref.getString(KEY_LANG, "");
        return language;
    }



    // ## Store Device GCM Token Here
    public void CreateGcmToken(String gcmToken) {
        // The token does not set the login flag, and LogoutCustomer clears it along with
        // everything else.
        editor.putString(KEY_GCM_TOKEN, gcmToken);
        editor.commit();
    }

    // ## Retrieve device GCM Token
    public String GetGcmTokenFromSharedPreferences(){
        String gcmToken = pref.getString(KEY_GCM_TOKEN, "");
        return gcmToken;
    }


}
