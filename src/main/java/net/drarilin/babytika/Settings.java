/*
 * Shows a settings screen with three buttons that open the child list, language and password
 * screens, each launched on top of this one. onCreate inflates the layout, styles the action bar,
 * binds the views through Initialize, sets the labels and wires the click listeners. The saved
 * language in shared preferences picks Bengali or English labels. onResume reads that language
 * again and relabels the same views, so a change made on the language screen shows when the user
 * comes back. onResume relies on the view fields that Initialize filled during onCreate.
 */
package net.drarilin.babytika;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

public class Settings extends ActionBarActivity {


    ConnectivityHandler aHandler=new ConnectivityHandler(this);

    /*
    ===================
    variables
    ===================
     */
    String lang;

    /*
    ==================
    view declaration
    ==================
     */

    TextView txtTitle;
    /**
     * onResume reads these buttons, so they must be bound first; onCreate binds them before it
     * returns, and onResume always runs after onCreate.
     */
    Button btnProfileChange,
            btnLangChange,
            btnPassChange;

    /*
    =======================
     Initialize the views of
     settings page
     =======================
     */

    void Initialize()
    {
        // These lookups only find the views after setContentView has inflated the settings layout,
        // so Initialize must be called after it.
        txtTitle=(TextView)findViewById(R.id.settings_txtTitle);
        btnProfileChange=(Button)findViewById(R.id.settings_btnProfileChange);
        btnLangChange=(Button)findViewById(R.id.settings_btnLangChange);
        btnPassChange=(Button)findViewById(R.id.settings_btnPassChange);
    }
    /*
    ====================
    onCreate method
    ===================
     */



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        /*
        ============
        doing changes in actionbar
        ============
         */

        //doing tasks for titlebar
        Drawable background = getResources().getDrawable(R.drawable.topbarback);
        getSupportActionBar().setBackgroundDrawable(background);
        // The built-in title is hidden so that only the custom action bar layout set below is
        // shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);//hide the title
        getSupportActionBar().setIcon(R.color.color_transparent);//set the icon color to be transparent.
        getSupportActionBar().setCustomView(R.layout.action_bar);
        // The custom view set above is drawn only once custom display is enabled here.
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        //initailizing the views
        Initialize();

        //getting the existing language
        SessionManager session = new SessionManager(getApplicationContext());
        // The saved language string picks the label set. Any value other than the two checked
        // strings leaves the texts from the layout unchanged.
        lang=session.GetLanguageFromSharedPreferences();

        //setting texts depending  on current language
        if(lang.equals("বাংলা"))
        {
            txtTitle.setText("সেটিংস");
            btnProfileChange.setText("এডিট প্রোফাইল");
            btnLangChange.setText("ভাষা পরিবর্তন");
            btnPassChange.setText("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8");
        }
        // These are two separate checks rather than an else. At most one of them can match,
        // because the two strings differ.
        if(lang.equals("English"))
        {
            txtTitle.setText("Settings");
            btnProfileChange.setText("Edit Profile");
            btnLangChange.setText("Language Change");
            btnPassChange.setText("Password Change");
        }

        /*
        ------------------------------------
        making the buttons functionality ready
        ------------------------------------
         */
        //go to childlist activity to edit  a child info
        btnProfileChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button starts a new activity without finishing this one. Back therefore
                // returns here, and onResume then refreshes the labels.
                Intent i = new Intent(Settings.this, ChildList.class);
                startActivity(i);
            }
        });
        //go to language change activity
        btnLangChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Settings.this,Language.class);
                startActivity(i);
            }
        });
        //go to password change activity
        btnPassChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Settings.this,PasswordChange.class);
                startActivity(i);
            }
        });
    }

    /*
    ======================
    onResume method
    =====================
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*-------------------------------
        set the texts in the current language
         -------------------------------*/
        SessionManager session = new SessionManager(getApplicationContext());
        // The language is read again on every resume because the language screen can change it
        // while this activity is stopped, for example switching from English to Bengali.
        lang=session.GetLanguageFromSharedPreferences();

        //setting texts depending  on current language
        if(lang.equals("বাংলা"))
        {
            // These labels match the Bengali labels set in onCreate, so a resumed screen looks the
            // same as a freshly created one.
            txtTitle.setText("সেটিংস");
            btnProfileChange.setText("এডিট প্রোফাইল");
            btnLangChange.setText("ভাষা পরিবর্তন");
            btnPassChange.setText("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8");
        }
        if(lang.equals("English"))
        {
            // These labels mirror the English branch in onCreate.
            txtTitle.setText("Settings");
            btnProfileChange.setText("Edit Profile");
            btnLangChange.setText("Language Change");
            btnPassChange.setText("Password Change");
        }

    }
}
