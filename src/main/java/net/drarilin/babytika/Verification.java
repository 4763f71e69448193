/*
 * Runs the account verification screen: the user types the code sent to their mobile number, and
 * the code is posted to a web service along with the number handed in by the launching screen. On
 * success, background tasks run in a fixed chain: verify, then log in with the passed password,
 * then fetch the vaccine list. Each task is started from the previous task's onPostExecute on the
 * UI thread. The tasks share the activity's fields, so the baby, date and vaccine lists filled by
 * earlier steps are read by the last step, which writes them to the local database and opens the
 * dashboard. A second button asks the service to send a new code.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.models.TikaListCreate;
import net.drarilin.babytika.models.TikaName;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends Activity {
	/**
	 * text holds the code read at click time for ValidateForm. mobile and password come from the
	 * launching intent and stay empty strings when it carries no extras.
	 */
	String text, lang, mobile="",password="",babyName, userName;
	Button btnSubmit,btnReSend;
	EditText edtCode;
	ProgressDialog aProgressDialog;
	/**
	 * Created with this activity as context and checked before every network task is started.
	 */
	ConnectivityHandler aHandler = new ConnectivityHandler(this);
	/**
	 * Filled by AttemptLogin in the background and read only in AttemptGetTikaName.onPostExecute,
	 * with one entry per baby that had a parsable birth date.
	 */
	List<BabyInfo> babyInfoList;
	List<TikaName> tikaNameList;
	/**
	 * alerm is passed unchanged as "0" into each BabyInfo. userId, userName and email are set by
	 * AttemptLogin and then saved to the session.
	 */
	String alerm="0", userId="", email;
	List<TikaName> tempList;
	/**
	 * Duration strings from the verify response, in response order, handed whole to every baby's
	 * vaccine list update.
	 */
	List<String> dateList;
	
	/**
	 * Must run after setContentView, since findViewById searches the inflated layout. It must also
	 * run before any task starts, because the tasks append to these lists.
	 */
	void Initialize(){
		
		btnSubmit = (Button)findViewById(R.id.verification_btnSend);
		btnReSend = (Button)findViewById(R.id.verification_btnReSend);
		edtCode = (EditText)findViewById(R.id.verification_edtNumber);
		
		babyInfoList = new ArrayList<BabyInfo>();
		
		tikaNameList = new ArrayList<TikaName>();
		tempList = new ArrayList<TikaName>();
		dateList = new ArrayList<String>();
	}
	
	/**
	 * Only checks that the code is non-empty. The hint turns red to mark an empty field and goes
	 * back to gray once a code is entered; the message appears only for the two known language
	 * values.
	 */
	public boolean ValidateForm(){
		boolean isInputsValid = true;
		if (text.length() == 0) {
			if (lang.equals("বাংলা")) {
				Toast.makeText(this, "আপনার ভেরিফিকেশন কোড দিন", Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "Enter your verification code", Toast.LENGTH_SHORT).show();
			}
			edtCode.setHintTextColor(Color.RED);
			isInputsValid = false;
		} else {
			edtCode.setHintTextColor(Color.GRAY);
		}
		return isInputsValid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language string selects every user-facing message in this screen, and both
		// known values load the same layout.
		SessionManager session = new SessionManager(getApplicationContext());
        lang = session.GetLanguageFromSharedPreferences();
		if(lang.equals("বাংলা")){
			setContentView(R.layout.verification);
		}
		if(lang.equals("English")){
			setContentView(R.layout.verification);
		}
		Initialize();
		// If the intent has no extras bundle, the NullPointerException is swallowed and mobile and
		// password keep their empty defaults.
		try {
		mobile = getIntent().getExtras().getString("mobile");
		password = getIntent().getExtras().getString("pass");
		}
		catch(NullPointerException ne){}
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is stored in text before validation, and the request starts only when
				// the form is valid and the device is online; otherwise the no-connection dialog
				// is shown.
				text = edtCode.getText().toString();
				if(ValidateForm())
					if(aHandler.isConnectedToInternet())
						new AttemptVerify().execute(text);
					else
						aHandler.ShowNoConnectionDialog();
			}
		});
		btnReSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aHandler.isConnectedToInternet())
					new AttemptResend().execute();
				else
					aHandler.ShowNoConnectionDialog();
			}
		});
	}
	/**
	 * Posts the number and code. A true success flag is the only path to the login step, and
	 * isSuccess stays false when the response is null or is not valid JSON.
	 */
	class AttemptVerify extends AsyncTask<String, Void, Void>{
		boolean isSuccess = false;
		JSONArray babyArray = null, dateArray = null;
		
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the shared field so onPostExecute can dismiss it; it cannot be cancelled, so
			// the user waits for the request to finish.
			aProgressDialog = new ProgressDialog(Verification.this);
			if(lang.equals("বাংলা")){
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}
			if(lang.equals("English")){
				aProgressDialog.setMessage("Loading...");
			}
			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
	    	// Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	     
	        // Making a request to url and getting response
	        String VERIFY_URL = getResources().getString(R.string.api) + "Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTT=";
	        
	     // Building post parameters, key and value pair
	     	HashMap<String, String> pair = new HashMap<String, String>();
	     	pair.put("cell", mobile);
	     	// params[0] is the code the click handler passed to execute.
	     	pair.put("code", params[0]);
	     	
	        String jsonStr = sh.makeWebServiceCall(VERIFY_URL, ServiceHandler.POST, pair);
	     
	        Log.d("Response: ", "> " + jsonStr);
	     
	        if (jsonStr != null) {
	            try {
	                JSONObject jsonObj = new JSONObject(jsonStr);
	     
	                // getBoolean throws JSONException when the key is missing or not boolean-like,
	                // which leaves isSuccess false.
	                isSuccess = jsonObj.getBoolean("success");
	                
	                if(isSuccess){
	                babyArray = jsonObj.getJSONArray("bb_name");
	                
	             // looping through All babies
	             for (int i = 0; i < babyArray.length(); i++) {
	                 JSONObject babyJSONObject = babyArray.getJSONObject(i);
	                 
	                 
	                 // Each loop pass overwrites babyName, so after the loop it holds the last
	                 // entry's name.
	                 babyName = babyJSONObject.getString("babyname");
	                
	             }
	             dateArray = jsonObj.getJSONArray("vacin_dates_list");
	             for (int i = 0; i < dateArray.length(); i++) {
	                 JSONObject dateJSONObject = dateArray.getJSONObject(i);
	                 String date = dateJSONObject.getString("duration");
	                 dateList.add(date);
	             }}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
			return null;
	    }
		@Override
	    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed even on success, because AttemptLogin shows a fresh dialog of its own.
			aProgressDialog.dismiss();
			if(isSuccess){
				if (lang.equals("বাংলা")) {
					Toast.makeText(Verification.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u098f\u0995\u09be\u0989\u09a8\u09cd\u099f \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09be\u09b0\u09cd\u09a1 \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
				}
				if (lang.equals("English")) {
					Toast.makeText(Verification.this, "You have successfully registered", Toast.LENGTH_SHORT).show();
				}
				// Records one analytics event for each successful verification.
				MyApplication.getInstance().trackEvent("Verification", "Account Successfully Verified", "Account Successfully Verified");
				
				if(aHandler.isConnectedToInternet())
					new AttemptLogin().execute();
				else
					aHandler.ShowNoConnectionDialog();
			}
			else{
				if (lang.equals("বাংলা")) {
					Toast.makeText(Verification.this, "\u0986\u09aa\u09a8\u09bf \u09ad\u09c1\u09b2 \u09ad\u09c7\u09b0\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u0995\u09cb\u09a1 \u09a6\u09bf\u09df\u09c7\u099b\u09c7\u09a8!", Toast.LENGTH_SHORT).show();
				}
				if (lang.equals("English")) {
					Toast.makeText(Verification.this, "You have entered wrong verification code!", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	
	/**
	 * Asks the service to send a new code to the stored number. The user is told only about
	 * failure, which includes a null or unreadable response.
	 */
	class AttemptResend extends AsyncTask<String, Void, Void>{
		boolean isSuccess = false;
		
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			aProgressDialog = new ProgressDialog(Verification.this);
			if(lang.equals("বাংলা")){
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}
			if(lang.equals("English")){
				aProgressDialog.setMessage("Loading...");
			}
			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
	    	// Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	     
	        // Making a request to url and getting response
	        String RESEND_URL = getResources().getString(R.string.api) + "NjY2MDUzODQxNTUyMzg1NmNjZWNjMTkuNzg2MzkwM=";
	        
	     // Building post parameters, key and value pair
	     	HashMap<String, String> pair = new HashMap<String, String>();
	     	pair.put("cell", mobile);
	     	
	        String jsonStr = sh.makeWebServiceCall(RESEND_URL, ServiceHandler.POST, pair);
	     
	        Log.d("Response: ", "> " + jsonStr);
	     
	        if (jsonStr != null) {
	            try {
	                JSONObject jsonObj = new JSONObject(jsonStr);
	     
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
			if(!isSuccess){
				if (lang.equals("বাংলা")) {
					Toast.makeText(Verification.this, "আবার চেষ্টা করুন!", Toast.LENGTH_SHORT).show();
				}
				if (lang.equals("English")) {
					Toast.makeText(Verification.this, "Please try again!", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	
	/**
	 * Logs in using the number as the user name, so the session can be created and the babies
	 * loaded. On success its dialog is left open, because AttemptGetTikaName dismisses it at the
	 * end of the chain.
	 */
	class AttemptLogin extends AsyncTask<Void, Void, Void>{
	    
		JSONArray detailsArray = null, babyArray = null;
		
		boolean isSuccess = false;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Showing progress dialog
	        aProgressDialog = new ProgressDialog(Verification.this);
			if(lang.equals("বাংলা")){
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}
			if(lang.equals("English")){
				aProgressDialog.setMessage("Loading...");
			}
			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
	    }
	 
	    @Override
	    protected Void doInBackground(Void... arg0) {
	    	// Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	     
	        // Making a request to url and getting response
	        String LOGIN_URL = getResources().getString(R.string.api) + "NjY2MDUzODQxNTUyMzg1NmNjZWNjMTkuNzg2MzkwMDc=";
	        
	     // Building post parameters, key and value pair
	     	HashMap<String, String> pair = new HashMap<String, String>();
	     	pair.put("user_name", mobile);
	     	pair.put("password", password);
	     	
	        String jsonStr = sh.makeWebServiceCall(LOGIN_URL, ServiceHandler.POST, pair);
	     
	        Log.d("Response: ", "> " + jsonStr);
	     
	        if (jsonStr != null) {
	            try {
	                JSONObject jsonObj = new JSONObject(jsonStr);
	     
	                isSuccess = jsonObj.getBoolean("success");
	                
	                if(isSuccess){
	                detailsArray = jsonObj.getJSONArray("my_dtls");
	                
	             // looping through All users
	             for (int i = 0; i < detailsArray.length(); i++) {
	                 JSONObject detailsJSONObject = detailsArray.getJSONObject(i);
	                 
	                 // When the array has several entries, only the last entry's id, name and
	                 // email are kept.
	                 userId = detailsJSONObject.getString("uid");
	                 userName = detailsJSONObject.getString("uname");
	                 email = detailsJSONObject.getString("email");
	                
	             }
	             
	            babyArray = jsonObj.getJSONArray("baby_dtls");
	             
	             // looping through All babies
	             for (int i = 0; i < babyArray.length(); i++) {
	                 JSONObject babyJSONObject = babyArray.getJSONObject(i);
	                 
	                 String babyId = babyJSONObject.getString("bb_id");
	                 String babyName = babyJSONObject.getString("babyname");
	                 String dob = babyJSONObject.getString("dob");
	                 String gender = babyJSONObject.getString("gender");
	                 String imageString = babyJSONObject.getString("image");
	                 
	                 // Age is measured from the current time, and dob must match the pattern
	                 // below, for example 2015-01-01 00:00:00.
	                 long now = System.currentTimeMillis();
		             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		             Date date = null, d1=null;
		 			try {
		 				date = new Date(now);
		 				d1 = sdf.parse(dob);
		 			} catch (ParseException e) {
		 				e.printStackTrace();
		 				// A birth date that does not parse gives no age, so this baby is left out.
		 				continue;
		 			}
		 			
		 			// baby's age split into 30-day months, days, hours and minutes
		 			long diff = date.getTime() - d1.getTime();
		 			// Example: a difference of 75 days and 90 minutes gives a dayCount of 75, and
		 			// diff is left with 5,400,000 ms, the part under one day.
		 			long dayCount = diff / (1000 * 60 * 60 * 24);
		 			diff -= dayCount * (1000 * 60 * 60 * 24);
		 			
		 			// Continuing the example, 75 days becomes a monthCount of 2 and a dayCount of
		 			// 15.
		 			long monthCount = dayCount / 30;
		 			dayCount = dayCount % 30;

		 			// 5,400,000 ms is 5,400 s, which gives 1 hour and 30 minutes; the modulo keeps
		 			// each value under its unit's limit.
		 			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
		 		    long minutes = (diffInSec / 60) % 60;
		 		    long hours   = (diffInSec / 3600) % 24;
		 			
		 			
		 			BabyInfo myBabyInfo = new BabyInfo(userId, babyId, babyName, String.valueOf(monthCount), String.valueOf(dayCount), 
	                		String.valueOf(hours), String.valueOf(minutes), gender, imageString, dob,alerm);
		 			babyInfoList.add(myBabyInfo);
	                
	             }}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // The user id, the user name (saved through CreateUserNumber) and the email are stored
	        // before the vaccine list is fetched.
	        if(isSuccess){
	        	SessionManager session = new SessionManager(getApplicationContext());
				session.CreateLoginSession(userId);
				session.CreateUserNumber(userName);
				session.CreateEmail(email);
	        	if(aHandler.isConnectedToInternet())
        			new AttemptGetTikaName().execute();
        		else{
        			aProgressDialog.dismiss();
        			aHandler.ShowNoConnectionDialog();
        		}
	        }
	        else{
	        	// A failed login sends the user to the login screen in a new task with the back
	        	// stack cleared, so this screen cannot be returned to.
	        	aProgressDialog.dismiss();
	        	Intent i = new Intent(Verification.this, Login.class);
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(i);
	        	finish();
	        }
	    }
	 
	}
	
	/**
	 * The last step of the chain fetches the full vaccine list with a GET, then on the UI thread
	 * stores it together with the babies from login. It has no onPreExecute and relies on the
	 * dialog AttemptLogin left showing.
	 */
	class AttemptGetTikaName extends AsyncTask<Void, Void, Void> {
 		JSONArray tikaNameArray = null;
 		
 		@Override
 	    protected Void doInBackground(Void... arg0) {

 	        String TIKA_NAME_URL = getResources().getString(R.string.api) + "Mjg1NzAzNzY5NTU1MmZjNWQ1NTYxYTUuNDUwNDkzNzc=";
 	        // Creating service handler class instance
 	        ServiceHandler sh = new ServiceHandler();
 	     
 	        // Making a request to url and getting response
 	        String jsonStr = sh.makeWebServiceCall(TIKA_NAME_URL, ServiceHandler.GET);
 	     
 	        Log.d("Response: ", "> " + jsonStr);
 	     
 	        if (jsonStr != null) {
 	            try {
 	                JSONObject jsonObj = new JSONObject(jsonStr);
 	     
 	                // Getting JSON Array node
 	               tikaNameArray = jsonObj.getJSONArray("vac_list");
 	     
 	                // looping through all vaccines
 	                for (int i = 0; i < tikaNameArray.length(); i++) {
 	                    JSONObject nameJSONObject = tikaNameArray.getJSONObject(i);
 	                    
 	                    String tikaId = nameJSONObject.getString("vcid"); 
 	                    String tikaNameId = nameJSONObject.getString("dobid"); 
 	                    String ageName = nameJSONObject.getString("vac_age_name");
 	                    String ageNameBn = nameJSONObject.getString("vac_age_name_bn");
 	                    String tikaName = nameJSONObject.getString("vac_name");
 	                    String tikaNameBn = nameJSONObject.getString("vac_name_bn");
 	     
 	                    // One TikaName is built per entry, keeping both the plain and the _bn
 	                    // variants of the age and vaccine names.
 	                    TikaName nameInfo= new TikaName(tikaId, tikaNameId, ageName, ageNameBn, tikaName, tikaNameBn);
 	                    
 	                    tikaNameList.add(nameInfo);
 	                }
 	            } catch (JSONException e) {
 	                e.printStackTrace();
 	                // A list that breaks off is not used at all.
 	                tikaNameList.clear();
 	            }
 	        }
 	 
 	        return null;
 	    }
 		
 		@Override
 	    protected void onPostExecute(Void result) {
 	        super.onPostExecute(result);
 	        
 	        DB_BabyInfo db1 = new DB_BabyInfo(Verification.this);
 	        // The whole vaccine table is emptied before refilling it. If the fetch failed,
 	        // tikaNameList is empty and the stored table is kept as it was.
 	        if(tikaNameList.size() > 0){
 	        	db1.deleteTikaList();
 	        	for(int i=0; i<tikaNameList.size(); i++){
 	        		TikaName nameInfo = tikaNameList.get(i);
 	        		db1.insertTikaList(nameInfo);
 	        	}
 	        }
 	        db1.close();
 	        
 	        DB_BabyInfo db = new DB_BabyInfo(Verification.this);
 	        // Rows for this user are deleted before the babies from this login are inserted.
 	        db.deleteInfo(userId);
 	        for(int j=0; j < babyInfoList.size(); j++){
 	        	BabyInfo myBabyInfo = babyInfoList.get(j);
            	db.insertBabyInfo(myBabyInfo);
            	String childId = myBabyInfo.getBabyId();
            	// For each baby, its vaccine entries are deleted, rebuilt by CreateTikaList, then
            	// updated with babyName and dateList from the verify step. The same name and dates
            	// are passed for every baby.
            	db.deleteTikaInfo(userId, childId);
	        	
	        	TikaListCreate obj = new TikaListCreate(Verification.this, userId, childId);
 				obj.CreateTikaList();
 				
 				Log.d("TikaList: ", "> "+ childId + dateList.size());
 				TikaListCreate obj1 = new TikaListCreate(Verification.this, userId, childId, babyName, dateList);
 				obj1.UpdateTikaList();
 	        }
 	        db.close();
 	       // Closes the dialog opened by AttemptLogin, then opens the dashboard on top of a
 	       // cleared stack and finishes this screen.
 	       aProgressDialog.dismiss();
         	Intent i = new Intent(Verification.this, DashboardView.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(i);
    		finish();
 	    }
 	}

}
