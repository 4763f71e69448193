/*
 * Shows the vaccination dates for one child, whose name, id and birth date arrive as intent
 * extras. After the language-specific layout, ad banner and action bar are set up, a GetTikaList
 * task runs if a connection exists. It posts the birth date and child id to the web service and
 * parses the returned stages into parallel lists. It then builds TikaInfo rows, stores the dates
 * through TikaListCreate and fills the list view. Tapping a row opens TikaDetails for that stage,
 * and onResume repeats the TikaListCreate update once dates are loaded.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.models.TikaInfo;
import net.drarilin.babytika.models.TikaListCreate;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TikaTarikh extends ActionBarActivity {
    ProgressDialog aProgressDialog;
    /**
     * Built as a field initializer with the activity as its context; onCreate uses it to test
     * connectivity and to show the no-connection dialog.
     */
    ConnectivityHandler aHandler = new ConnectivityHandler(this);

    ListView listTika;

    /**
     * lang is kept as a field because the adapter and the background task both read it after
     * onCreate returns.
     */
    String userId,childName,dob,childId,lang;

    /**
     * dobId, ageList, ageBnList and dateList are filled together by the background task, one entry
     * per returned stage, so index j refers to the same stage in each.
     */
    List<String> dobId,ageList,ageBnList,titleList,titleBnList,dateList,tikaList;
    List<TikaInfo> tikaInfoList;

    /**
     * Must run after setContentView, because it looks up the list view in the inflated layout.
     */
    void Initialize()
    {
        listTika = (ListView) findViewById(R.id.tika_tarikh_listTika);
        dobId = new ArrayList<String>();
        ageList = new ArrayList<String>();
        ageBnList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        titleBnList = new ArrayList<String>();
        dateList = new ArrayList<String>();
        tikaList = new ArrayList<String>();
        tikaInfoList = new ArrayList<TikaInfo>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());

        lang = session.GetLanguageFromSharedPreferences();

        if(lang.equals("বাংলা")) {
            setContentView(R.layout.tika_tarikh);
        }

        if(lang.equals("English")) {
            setContentView(R.layout.tika_tarikh_en);
        }

        AdView mAdView = (AdView) findViewById(R.id.tika_tarikh_adview);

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

        userId = session.GetUserIdFromSharedPreferences();

        if(lang.equals("বাংলা")) {
            titleList.add("জন্ম");
            titleList.add("6 সপ্তাহ");
            titleList.add("10 সপ্তাহ");
            titleList.add("14 সপ্তাহ");
            titleList.add("20 সপ্তাহ");
            titleList.add("6 মাস");
            titleList.add("9 মাস");
            titleList.add("1 বছর");
            titleList.add("15-18 মাস");
            titleList.add("2 বছর");
            titleList.add("5 বছর");
            titleList.add("10 বছর");
            titleList.add("12-14 বছর");
            titleList.add("15-16 বছর");
        }

        if(lang.equals("English")) {
            titleList.add("Birth");
            titleList.add("6 weeks");
            titleList.add("10 weeks");
            titleList.add("14 weeks");
            titleList.add("20 weeks");
            titleList.add("6 months");
            titleList.add("9 months");
            titleList.add("1 year");
            titleList.add("15-18 months");
            titleList.add("2 years");
            titleList.add("5 years");
            titleList.add("10 years");
            titleList.add("12-14 years");
            titleList.add("15-16 years");
        }


        tikaList.add("বিসিজি, পোলিও(প্রথম ডোজ),হেপাটাইটিস বি(প্রথম ডোজ)");
        tikaList.add("ডিপিটি(প্রথম ডোজ),পোলিও(দ্বিতীয় ডোজ),হেপাটাইটিস বি(দ্বিতীয় ডোজ)");
        tikaList.add("ডিপিটি (দ্বিতীয় ডোজ), পোলিও (তৃতীয় ডোজ)");
        tikaList.add("ডিপিটি (তৃতীয় ডোজ), পোলিও (চতুর্থ ডোজ), হিব্ (প্রথম ডোজ)");
        tikaList.add("হিব্ (দ্বিতীয় ডোজ)");
        tikaList.add("হেপাটাইটিস বি (তৃতীয় ডোজ), হিব্ (তৃতীয় ডোজ)");
        tikaList.add("হাম");
        tikaList.add("বেরিলিক্স");
        tikaList.add("এমএমআর(হাম, মাম্পস, রুবেলা)(প্রথম ডোজ),পোলিও(পঞ্চম ডোজ),ডিপিটি(প্রথম সহায়তাকারী ডোজ)");
        tikaList.add("টাইফয়েড");
        tikaList.add("ডিপিটি (দ্বিতীয় সহায়তাকারী ডোজ), পোলিও (ষষ্ঠ ডোজ), হেপাটাইটিস বি (প্রথম সহায়তাকারী ডোজ)");
        tikaList.add("হেপাটাইটিস বি(দ্বিতীয় সহায়তাকারী ডোজ), টিটি(টিটেনাস টকসয়েড)(প্রথম ডোজ)");
        tikaList.add("এমএমআর (হাম, মাম্পস, রুবেলা) (দ্বিতীয় ডোজ)");
        tikaList.add("টিটি (টিটেনাস টকসয়েড) (দ্বিতীয় ডোজ)");

        Intent in = getIntent();
        // The launching intent is expected to carry the extras "name", "id" and "dob"; they feed
        // the request and the extras passed on to TikaDetails.
        Bundle b = in.getExtras();

        childName=  b.getString("name");
        childId = b.getString("id");
        dob =  b.getString("dob");

        // Without a connection the task never starts, so dateList stays empty and onResume skips
        // the update.
        if(aHandler.isConnectedToInternet()) {
            new GetTikaList().execute();
        }
        else {
            aHandler.ShowNoConnectionDialog();
        }

    }//onCreate

    @Override
    protected void onResume() {
        super.onResume();

        // On the first start this normally runs before the background task finishes, while
        // dateList is still empty. The update therefore takes effect on later resumes, such as
        // returning from TikaDetails.
        if(dateList.size()>0) {
            TikaListCreate obj = new TikaListCreate(TikaTarikh.this,userId,childId,childName,dateList);
            obj.UpdateTikaList();
        }
    }

    /**
     * Renders one row per TikaInfo with a stage title and a reformatted date. It keeps its own
     * copy of the list it is given, and that copy shadows the activity field of the same name.
     */
    private class MyCustomAdapter extends ArrayAdapter<TikaInfo> {

        List<TikaInfo> tikaInfoList = new ArrayList<TikaInfo>();

        public MyCustomAdapter(Context context,int textViewResourceId,List<TikaInfo> tikaInfoList)
        {
            super(context, textViewResourceId, tikaInfoList);
            this.tikaInfoList.addAll(tikaInfoList);
        }

        private class ViewHolder
        {
            TextView txtTitle,txtDate;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;

            // Rows are recycled: a view is inflated only when convertView is null. The holder
            // stored as its tag saves repeated findViewById calls on reused rows.
            if(convertView == null)
            {
                // Get a new instance of the row layout view
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.custom_tika_tarikh, parent, false);
                // Hold references to controls for efficiency
                holder = new ViewHolder();
                holder.txtTitle = (TextView)convertView.findViewById(R.id.custom_tika_tarikh_txtTitle);
                holder.txtDate = (TextView)convertView.findViewById(R.id.custom_tika_tarikh_txtDate);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // Get the item at this position
            TikaInfo tikaInfo = tikaInfoList.get(position);
            // The English title is set first, then overwritten with the Bangla title and font when
            // the language is Bangla.
            holder.txtTitle.setText(tikaInfo.getTitle());

            if(lang.equals("বাংলা")) {
                holder.txtTitle.setText(tikaInfo.getTitleBn());
                holder.txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf"));

            }

            // The service date is expected as year-month-day and is shown as day-month-year. A
            // parse failure is printed and leaves date null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(tikaInfo.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A date that does not parse is shown as the service sent it.
            String tikaDate = date == null ? tikaInfo.getDate() : new SimpleDateFormat("dd-MM-yyyy").format(date);

            holder.txtDate.setText(tikaDate);

            if(lang.equals("বাংলা")) {
                holder.txtDate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf"));
            }

            // The listener is replaced on every bind, so a recycled row sends its current
            // position. tikaNameId is position + 1, so the first row sends "1".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(TikaTarikh.this,TikaDetails.class);
                    i.putExtra("name",childName);
                    i.putExtra("babyId",childId);
                    i.putExtra("tikaNameId",String.valueOf(position+1));
                    startActivity(i);
                }
            });

            return convertView;
        }
    }//MyCustomAdapter


    /**
     * The network request runs off the main thread, while onPreExecute and onPostExecute run on
     * the main thread. Only those two touch the dialog and the list view.
     */
    class GetTikaList extends AsyncTask<Void, Void, Void> {

        JSONArray dateArray = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show a progress dialog before making the http call
            aProgressDialog = new ProgressDialog(TikaTarikh.this);

            if(lang.equals("বাংলা")) {
                aProgressDialog.setMessage("অপেক্ষা করুন...");
            }
            if(lang.equals("English")) {
                aProgressDialog.setMessage("Loading...");
            }
            // The dialog cannot be cancelled by touch or back, so the screen stays blocked until
            // onPostExecute dismisses it.
            aProgressDialog.setIndeterminate(false);
            aProgressDialog.setCanceledOnTouchOutside(false);
            aProgressDialog.setCancelable(false);
            aProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // The endpoint is the api string resource followed by a fixed path segment.
            String TIKA_LIST_URL = getResources().getString(R.string.api)  + "fd264982dfddf0de6ccc69bdfa9cd34c";

            // Making a request to url and getting response

            HashMap<String,String> pair =  new HashMap<String,String>();

            // The request body carries the birth date and child id under the keys dob and babyid.
            pair.put("dob", dob);
            pair.put("babyid",childId);

            String jsonStr = sh.makeWebServiceCall(TIKA_LIST_URL,ServiceHandler.POST,pair);

            Log.d("Response: ", "> " + dob);

            // A null response skips parsing and leaves every list empty, so the screen shows no
            // rows.
            if (jsonStr != null) {

                try {
                    JSONObject jsnObj = new JSONObject(jsonStr);

                    //getting date array node
                    dateArray = jsnObj.getJSONArray("vacin_dates");

                    for (int i = 0; i < dateArray.length(); i++) {
                        JSONObject dateJSONObject = dateArray.getJSONObject(i);

                        // All four fields are read before any list is appended. A missing key
                        // throws before a partial entry is added, which keeps the parallel lists
                        // the same length while earlier stages stay in them.
                        String stageId = dateJSONObject.getString("id_vage");
                        String title =  dateJSONObject.getString("vac_age_name");
                        String titleBn = dateJSONObject.getString("vac_age_name_bn");
                        String date = dateJSONObject.getString("duration");

                        dobId.add(stageId);
                        ageList.add(title);
                        ageBnList.add(titleBn);
                        dateList.add(date);
                    }

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }//doInBackground

        // To do the post processing...
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each TikaInfo takes the English title, Bangla title and date at the same index,
            // relying on the lists being filled in step.
            aProgressDialog.dismiss();
            // Build the list items
            for(int j=0; j<dateList.size();j++)
            {
                TikaInfo tikaInfo = new TikaInfo(ageList.get(j),ageBnList.get(j),dateList.get(j));
                tikaInfoList.add(tikaInfo);
            }
            // Update the stored tika list
            TikaListCreate obj = new TikaListCreate(TikaTarikh.this,userId,childId,childName,dateList);
            // Runs even when no dates arrived, passing the empty dateList.
            obj.UpdateTikaList();
            // Creating our own customized adapter to display the data
            MyCustomAdapter myAdapter = new MyCustomAdapter(TikaTarikh.this, R.layout.custom_tika_tarikh, tikaInfoList);
            listTika.setAdapter(myAdapter);
        }
    }
}
