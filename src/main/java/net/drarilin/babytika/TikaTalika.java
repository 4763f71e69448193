/*
 * Shows a static screen whose layout is chosen by the stored language setting, Bangla or English,
 * and styles the action bar with the shared background and custom title view; it loads no data.
 */
package net.drarilin.babytika;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import net.drarilin.babytika.shared_preferences.SessionManager;

public class TikaTalika extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());

        String lang = session.GetLanguageFromSharedPreferences();

        if(lang.equals("বাংলা")) {
            setContentView(R.layout.tika_talika);
        }

        if(lang.equals("English")) {
            setContentView(R.layout.tika_talika_en);
        }

        // Get a Drawable object from the Resources object
        Drawable background = getResources().getDrawable(R.drawable.topbarback);

        // The transparent icon and the disabled title leave only the custom action_bar view
        // visible in the bar.
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

    }//onCreate
}
