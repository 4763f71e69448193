/*
 * Shows the logged-in user's children as a list, each row with a photo, a name, an edit control
 * and a delete control. onCreate reads the language and user id from the session, loads that
 * user's BabyInfo records from the local database and splits them into parallel lists that share
 * one index per child. The adapter and the click handlers read those lists by row position. A tap
 * on a name or on edit opens ProfileEdit with that child's fields. Delete runs AttemptDeleteBaby,
 * which posts the id to the server and, only on a success reply, removes the local record and
 * restarts this screen so the list is rebuilt.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GetRoundShapeImage;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildList extends ActionBarActivity {

    ListView listChild;

    TextView txtTitle;

    /**
     * Built when the fields are initialised, with the activity as context; only the delete button
     * uses it, to check connectivity before starting the request.
     */
    ConnectivityHandler aHandler = new ConnectivityHandler(this);
    /**
     * Shared between the activity and AttemptDeleteBaby: it is created and shown in onPreExecute
     * and dismissed in onPostExecute.
     */
    ProgressDialog aProgressDialog;

    /**
     * Both are read from SessionManager in onCreate; lang selects Bengali or English text, and
     * userId scopes the database read and the local delete.
     */
    String lang, userId;

    //Database variable
    List<BabyInfo> babyInfoList;
    /**
     * Parallel lists: index i in each one holds the matching field of babyInfoList.get(i). They
     * must be filled together and in the same order, or a row would show one child's name with
     * another child's data.
     */
    List<String> childNameList, childId, monthList,dayList, hourList, minuteList, imageStringList, genderList, dobList;


    /**
     * Must run after setContentView, because the views are looked up in the inflated layout; it
     * also gives every list a fresh empty instance before onCreate fills them.
     */
    void Initialize() {
        txtTitle = (TextView) findViewById(R.id.rog_balai_txtTitle);
        listChild = (ListView) findViewById(R.id.rog_balai_listRog);

        childNameList = new ArrayList<>();
        childId = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        imageStringList = new ArrayList<>();
        genderList = new ArrayList<>();
        dobList = new ArrayList<>();

        babyInfoList = new ArrayList<BabyInfo>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rog_balai);

        AdView mAdView = (AdView) findViewById(R.id.rog_balai_adview);
        GoogleAdMob adMob = new GoogleAdMob(mAdView);
        adMob.AdMob();

        // Replaces the default title with the shared action_bar custom view on the top bar
        // background, and uses a transparent colour as the icon.
        Drawable background = getResources().getDrawable(R.drawable.topbarback);
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Initialize();

        SessionManager aSessionManager = new SessionManager(getApplicationContext());
        lang = aSessionManager.GetLanguageFromSharedPreferences();
        userId = aSessionManager.GetUserIdFromSharedPreferences();

        // Only these two exact language strings are handled; any other value leaves the title as
        // the layout sets it.
        if (lang.equals("বাংলা")) {
            txtTitle.setText("আপনার সন্তান নির্বাচন করুন");
        }
        if (lang.equals("English")) {
            txtTitle.setText("Select Your Child");
        }

        //Retrieving baby information from database
        DB_BabyInfo aDb = new DB_BabyInfo(ChildList.this);
        // Replaces the empty list from Initialize. The database is closed straight after the read
        // because only the copied values are used later.
        babyInfoList = aDb.getBabyInfo(userId);
        aDb.close();
        // Walks the records once and appends each field to its list, so the third record's gender,
        // for example, ends up at genderList index 2.
        for (int j = 0; j < babyInfoList.size(); j++) {
            BabyInfo myBabyInfo = babyInfoList.get(j);
            childId.add(myBabyInfo.getBabyId());
            childNameList.add(myBabyInfo.getBabyName());
            monthList.add(myBabyInfo.getBabyMonths());
            dayList.add(myBabyInfo.getBabyDays());
            hourList.add(myBabyInfo.getBabyHours());
            minuteList.add(myBabyInfo.getBabyMinutes());
            imageStringList.add(myBabyInfo.getImageString());
            genderList.add(myBabyInfo.getGender());
            dobList.add(myBabyInfo.getDOB());
        }

        // The adapter receives only the names, so the row count follows childNameList; the other
        // per-child values are read from the activity's lists by position.
        MyCustomAdapter myAdapter = new MyCustomAdapter(ChildList.this, R.layout.custom_edit, childNameList);
        listChild.setAdapter(myAdapter);

    }

    /**
     * Deletes one child. It takes the child id as its single parameter, calls the web service off
     * the main thread, then updates the local database and the UI on the main thread.
     */
    class AttemptDeleteBaby extends AsyncTask<String, Void, Void> {

        /**
         * Stays false unless a reply arrives, parses as JSON and has "success" set to true. A null
         * reply, bad JSON or a missing key all lead to the retry message.
         */
        boolean isSuccess = false;
        String babyId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            aProgressDialog = new ProgressDialog(ChildList.this);
            if (lang.equals("বাংলা")) {
                aProgressDialog.setMessage("অপেক্ষা করুন...");
            }
            if (lang.equals("English")) {
                aProgressDialog.setMessage("Loading...");
            }
            aProgressDialog.setIndeterminate(false);
            aProgressDialog.setCanceledOnTouchOutside(false);
            // The user cannot dismiss the dialog, so further taps on the list are blocked until
            // the request finishes.
            aProgressDialog.setCancelable(false);
            aProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            String DELETE_URL = getResources().getString(R.string.api) + "MTkwNzczOTc1MTU1NTJmOTE0OTM2OTA5LjQ5ODM3Mzkw";

            HashMap<String, String> dPostData = new HashMap<String, String>();
            // The server receives the id under the form key "babyid".
            dPostData.put("babyid", params[0]);
            String jsonStr = sh.makeWebServiceCall(DELETE_URL, ServiceHandler.POST, dPostData);

            Log.d("Response: ", "> " + jsonStr);
            // Kept in a field so that onPostExecute, which gets no parameters here, knows which
            // local record to remove.
            babyId = params[0];

            if (jsonStr != null) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getBoolean throws JSONException when the key is absent or not a boolean; the
                    // catch then leaves isSuccess false.
                    isSuccess = jsonObj.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            aProgressDialog.dismiss();

            if (isSuccess == true) {
                DB_BabyInfo aDb = new DB_BabyInfo(ChildList.this);
                // The local row is removed only after the server confirms the delete, and it is
                // keyed by both the user id and the baby id.
                aDb.deleteChild(userId,babyId);
                aDb.close();
                if (lang.equals("বাংলা")) {
                    Toast.makeText(ChildList.this, "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                }
                if (lang.equals("English")) {
                    Toast.makeText(ChildList.this, "Profile delete successfully", Toast.LENGTH_SHORT).show();
                }
                // Starting a new ChildList and finishing this one reruns onCreate, so the deleted
                // child drops out of the rebuilt lists and the delete-button rule is checked
                // again.
                Intent i = new Intent(ChildList.this, ChildList.class);
                startActivity(i);
                finish();

            } else {
                if (lang.equals("বাংলা")) {
                    Toast.makeText(ChildList.this, "আবার চেষ্টা করুন!", Toast.LENGTH_SHORT).show();
                }
                if (lang.equals("English")) {
                    Toast.makeText(ChildList.this, "Please try again!", Toast.LENGTH_SHORT).show();
                }

            }


        }
    }

    /**
     * Row adapter: ArrayAdapter supplies the row count from the names, and getView builds each row
     * from the activity's parallel lists.
     */
    private class MyCustomAdapter extends ArrayAdapter<String> {
        /**
         * Shadows the activity's childNameList inside the adapter. It holds a copy of the names
         * passed in, and getView reads names from this copy.
         */
        List<String> childNameList = new ArrayList<>();

        public MyCustomAdapter(Context context, int textViewResourceId, List<String> childNameList) {
            super(context, textViewResourceId, childNameList);
            this.childNameList.addAll(childNameList);
        }

        /**
         * Caches a row's subviews in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            ImageView imgChildPhoto;
            TextView txtTitle;
            Button btnEdit, btnDelete;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and tags a new row only when no recycled view is passed in; otherwise the
            // holder stored earlier is reused.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.custom_edit, parent, false);

                holder = new ViewHolder();
                holder.imgChildPhoto = (ImageView) convertView.findViewById(R.id.custom_edit_imgPhoto);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.custom_edit_txtName);
                holder.btnEdit = (Button) convertView.findViewById(R.id.custom_edit_btnProfileEdit);
                holder.btnDelete = (Button) convertView.findViewById(R.id.custom_edit_btnProfileDelete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Do not show delete button for one baby
            if(childId.size() < 2) {
                holder.btnDelete.setVisibility(View.GONE);
            }

            // Bad Base64 or an undecodable image is caught and logged, so one broken row does not
            // stop the list from drawing.
            // A recycled row first gets the default photo back, so no other child's photo stays.
            holder.imgChildPhoto.setImageResource(R.drawable.photo_default);
            try {
                // An empty image string means no photo was stored, so decoding is skipped and the
                // default photo set above remains.
                if (!imageStringList.get(position).equals("")) {
                    // The stored string is Base64 of the encoded image bytes; once decoded to a
                    // Bitmap, it is cut to a round shape before display.
                    byte[] decodedString = Base64.decode(imageStringList.get(position), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    GetRoundShapeImage imageObject = new GetRoundShapeImage(bitmap);
                    holder.imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            holder.txtTitle.setText(childNameList.get(position));
            // A tap on the name does the same as the edit button.
            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes every field of this child to ProfileEdit as extras read at the same
                    // position; this activity stays on the back stack.
                    Intent i = new Intent(ChildList.this, ProfileEdit.class);
                    i.putExtra("name", childNameList.get(position));
                    i.putExtra("id", childId.get(position));
                    i.putExtra("months", monthList.get(position));
                    i.putExtra("day", dayList.get(position));
                    i.putExtra("hour", hourList.get(position));
                    i.putExtra("minute", minuteList.get(position));
                    i.putExtra("imageString", imageStringList.get(position));
                    i.putExtra("gender", genderList.get(position));
                    i.putExtra("dob", dobList.get(position));
                    startActivity(i);
                }
            });

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ChildList.this, ProfileEdit.class);
                    i.putExtra("name", childNameList.get(position));
                    i.putExtra("id", childId.get(position));
                    i.putExtra("months", monthList.get(position));
                    i.putExtra("day", dayList.get(position));
                    i.putExtra("hour", hourList.get(position));
                    i.putExtra("minute", minuteList.get(position));
                    i.putExtra("imageString", imageStringList.get(position));
                    i.putExtra("gender", genderList.get(position));
                    i.putExtra("dob", dobList.get(position));
                    startActivity(i);
                }
            });

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aHandler.isConnectedToInternet()) {
                        // The id is taken by position from the row being drawn. Without a
                        // connection the request does not start and a dialog is shown instead.
                        new AttemptDeleteBaby().execute(new String[]{childId.get(position)});
                    } else {
                        aHandler.ShowNoConnectionDialog();
                    }

                }
            });


            return convertView;

        }

    }
}
