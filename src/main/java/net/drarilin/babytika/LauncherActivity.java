/*
 * Chooses the first real screen from two stored session values. It then finishes itself, so Back
 * does not return to this screen.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.drarilin.babytika.shared_preferences.SessionManager;

/**
 * Entry screen with no layout of its own. It opens Language when no language is stored yet,
 * otherwise DashboardView for a logged-in user or Login, and then closes.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SessionManager session = new SessionManager(getApplicationContext());
		String lang = session.GetLanguageFromSharedPreferences();

		Intent i;
		// An empty stored language means the app has not been set up yet, so the language is asked
		// for before login is looked at.
		if (lang.equals("")) {
			i = new Intent(LauncherActivity.this, Language.class);
		} else if (session.IsLoggedIn()) {
			i = new Intent(LauncherActivity.this, DashboardView.class);
		} else {
			i = new Intent(LauncherActivity.this, Login.class);
		}
		startActivity(i);
		finish();
	}
}
