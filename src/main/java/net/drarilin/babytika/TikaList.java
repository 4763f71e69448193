/*
 * Builds a vaccination schedule screen from the local database. For each age stage returned by
 * getDOBNameList, it inflates one row holding the stage name and a comma-joined list of that
 * stage's vaccine names. The rows go into the list container in stage order. The stored language
 * setting picks the layout and decides whether Bangla or English fields, plus the bundled Bangla
 * font, are used. The ad banner and action bar are set up first, and Initialize must run before
 * the row loop because it creates the lists the loop fills.
 */
package net.drarilin.babytika;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.TikaName;
import net.drarilin.babytika.shared_preferences.SessionManager;

public class TikaList extends ActionBarActivity {

    /**
     * Holds the vaccine names of the stage being built; the row loop clears and replaces it on
     * every pass.
     */
    List<TikaName> tikaNameList;
    List<TikaName> dobNameList;
    /**
     * Receives the same container view once per row, so entry i is the container that row i is
     * added to.
     */
    List<View> insertPoint ;

    void Initialize()
    {
        tikaNameList = new ArrayList<TikaName>();
        dobNameList = new ArrayList<TikaName>();
        insertPoint = new ArrayList<View>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = new SessionManager(getApplicationContext());

        String lang = session.GetLanguageFromSharedPreferences();

        // Only the exact strings "বাংলা" and "English" select a layout, and every later language
        // check in this method compares against the same two values.
        if(lang.equals("বাংলা")) {
            setContentView(R.layout.tika_list);
        }

        if(lang.equals("English")) {
            setContentView(R.layout.tika_list_en);
        }

        AdView mAdView = (AdView) findViewById(R.id.tika_list_adview);

        GoogleAdMob adMob = new GoogleAdMob(mAdView);
        adMob.AdMob();

        // Get a Drawable object from the Resources object
        Drawable background = getResources().getDrawable(R.drawable.topbarback);

        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);


        Initialize();

        DB_BabyInfo db = new DB_BabyInfo(this);

        dobNameList = db.getDOBNameList();

        db.close();

        // Stage ids in the database are assumed to follow list order, because the stage at index i
        // is queried with id i + 1.
        for (int i = 0; i < dobNameList.size(); i++) {

            TikaName nameInfo = dobNameList.get(i);
            tikaNameList.clear();

            ViewGroup parent = (ViewGroup) ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            LayoutInflater vi = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.custom_tika_list, parent, false);

            TextView txtAge = (TextView) v.findViewById(R.id.custom_tika_list_txtAge);
            TextView txtTika = (TextView) v.findViewById(R.id.custom_tika_list_txtTika);

            if(lang.equals("বাংলা")) {
                txtAge.setText(nameInfo.getAgeNameBn());
                txtAge.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf"));

                // The stage id sent is i + 1, so the first stage (i = 0) asks for "1".
                tikaNameList = db.getDOBTikaNameList(String.valueOf(i + 1));

                String tikaName = "";

                for (int j = 0; j < tikaNameList.size(); j++) {
                    TikaName tikaNameInfo = tikaNameList.get(j);

                    // Trimming before each separator strips whitespace around the text built so
                    // far. For names "A " and "B" the text grows "A", "A, ", "A, B", "A, B, ", and
                    // the substring below removes the final ", ".
                    tikaName = (tikaName + tikaNameInfo.getTikaNameBn()).trim();
                    tikaName += ", ";
                }

                // Drops the two characters of the last separator; newlines inside names are then
                // removed so the joined text stays on one line.
                tikaName = tikaName.substring(0,(tikaName.length()-2));
                txtTika.setText(tikaName.replace("\n", "").trim());

            }

            // Same join as the Bangla branch, using the English vaccine names and the default
            // font.
            if(lang.equals("English")) {
                txtAge.setText(nameInfo.getAgeName());

                tikaNameList = db.getDOBTikaNameList(String.valueOf(i + 1));

                String tikaName = "";

                for (int j = 0; j < tikaNameList.size(); j++) {
                    TikaName tikaNameInfo = tikaNameList.get(j);

                    tikaName = (tikaName + tikaNameInfo.getTikaName()).trim();
                    tikaName += ", ";
                }

                tikaName = tikaName.substring(0,(tikaName.length()-2));
                txtTika.setText(tikaName.replace("\n", "").trim());
            }


            // Adding at index i keeps the rows in the same order as the stage list.
            insertPoint.add(findViewById(R.id.tika_list_lstTika));
            ((ViewGroup) insertPoint.get(i)).addView(v, i,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }



    }//onCreate
}
