/*
 * Home screen for one child: it shows the name and age passed in the starting Intent and links to
 * other screens. onCreate styles the action bar, binds the views, fills in the name and age from
 * the extras and attaches one click listener per tile. Each listener starts its target activity
 * with no extras and leaves the dashboard open beneath it.
 */
package net.drarilin.babytika;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Dashboard extends ActionBarActivity {

    TextView txtChildName,txtChildAge;
    String childName, childMonths, childDays;

    LinearLayout layoutSettings, layoutAddBaby, layoutLogout;
    RelativeLayout layoutTikaTalika;
    RelativeLayout layoutRogBalai;

    /**
     * Must be called after setContentView so the ids resolve in the dashboard layout.
     */
    void Initialize() {
        txtChildName = (TextView) findViewById(R.id.dashboard_txtChildName);
        txtChildAge = (TextView) findViewById(R.id.dashboard_txtChildAge);

        layoutSettings = (LinearLayout) findViewById(R.id.dashboard_layoutSettings);
        layoutAddBaby = (LinearLayout) findViewById(R.id.dashboard_layoutAddChild);
        layoutLogout = (LinearLayout) findViewById(R.id.dashboard_layoutLogout);
        layoutTikaTalika = (RelativeLayout) findViewById(R.id.dashboard_layoutTikaTalika);
        layoutRogBalai = (RelativeLayout) findViewById(R.id.dashboard_layoutRog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        Drawable background = getResources().getDrawable(R.drawable.topbarback);
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Initialize();

        // The starting Intent must carry extras; the values are read as strings under the keys
        // "name", "months" and "days".
        childName = getIntent().getExtras().getString("name");
        txtChildName.setText(childName);

        childMonths = getIntent().getExtras().getString("months");
        childDays = getIntent().getExtras().getString("days");
        // Joins the values with Bengali month and day labels regardless of the language setting,
        // so months "3" and days "12" give "3 মাস 12 দিন".
        txtChildAge.setText(childMonths+ " মাস "+childDays+" দিন");

        // Loads the bundled font from assets and applies it to the age text only, so the name
        // keeps the layout's typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf");
        txtChildAge.setTypeface(font);


        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutAddBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, AddBaby.class);
                startActivity(i);
            }
        });

        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Login on top of the dashboard without finishing this activity.
                Intent i = new Intent(Dashboard.this, Login.class);
                startActivity(i);
            }
        });

        layoutTikaTalika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this,TikaTalika.class);
                startActivity(i);
            }
        });

        layoutRogBalai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this, RogBalai.class);
                startActivity(i);
            }
        });


    }


}
