/*
 * Shows one illness: its title comes from an intent extra, its details are fetched by id in the
 * stored language, and a footer shows a disclaimer in that language. onCreate expects the
 * launching intent to carry title and id extras, as RogBalai supplies, and passes the id into
 * GetRogDetails. The task keeps the details text of the reply, and onPostExecute removes a few
 * HTML entities and trims it before showing it.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RogDetails extends ActionBarActivity {
	
	TextView txtTitle,txtDetails,txtFooter;
	ProgressDialog aProgressDialog;
	String lang;
	ConnectivityHandler aHandler=new ConnectivityHandler(this);
	
	/**
	 * Must run after setContentView so the three text views are found.
	 */
	void Initialize() {
		txtTitle=(TextView)findViewById(R.id.rog_balai_details_txtTitle);
		txtDetails=(TextView) findViewById(R.id.rog_balai_details_txtDetails);
		txtFooter=(TextView) findViewById(R.id.rog_balai_details_txtFooter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rog_balai_details);
		
		AdView mAdView = (AdView)findViewById(R.id.rog_balai_details_adview);
        GoogleAdMob adMob=new GoogleAdMob(mAdView);
        adMob.AdMob();

		Drawable drawable=getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
			
		Initialize();
		SessionManager session=new SessionManager(getApplicationContext());
		lang=session.GetLanguageFromSharedPreferences();	
		
		// The title comes straight from the extras and is shown before any network call, so it
		// appears even when the fetch fails.
		String rogName=getIntent().getExtras().getString("title");
		txtTitle.setText(rogName);
		
		String rogId=getIntent().getExtras().getString("id");	
		
		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){	
			txtFooter.setText("\u09a4\u09a5\u09cd\u09af\u099f\u09bf \u09b6\u09c1\u09a7\u09c1\u09ae\u09be\u09a4\u09cd\u09b0 \u098f\u0995\u099f\u09bf \u09b8\u09cd\u09ac\u09be\u09b8\u09cd\u09a5\u09cd\u09af \u09a8\u09bf\u09b0\u09cd\u09a6\u09c7\u09b6\u09bf\u0995\u09be\u0964 \u098f \u09ac\u09bf\u09b7\u09df\u09c7 \u0986\u09b0\u0993 \u099c\u09cd\u099e\u09be\u09a8 \u09aa\u09c7\u09a4\u09c7 \u098f\u0995\u099c\u09a8 \u09ac\u09bf\u09b6\u09c7\u09b7\u099c\u09cd\u099e \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u09aa\u09b0\u09be\u09ae\u09b0\u09cd\u09b6 \u09a8\u09bf\u09a8\u0964 ");
		}
		if(lang.equals("English")){
			txtFooter.setText("The above information is intended as guidance only. To know more, please consult with a registered doctor.");
		}
		
		// The id goes through execute and arrives as params[0] in doInBackground.
		if(aHandler.isConnectedToInternet())
	        {
				new GetRogDetails().execute(rogId);
	        }
	     else aHandler.ShowNoConnectionDialog(); 
	}
	
	/**
	 * rogDetails stays null unless a details string was parsed, and onPostExecute checks for that.
	 */
	class GetRogDetails extends AsyncTask<String, Void, Void> {
		JSONArray detailsArray=null;
		String rogDetails;
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        aProgressDialog = new ProgressDialog(RogDetails.this);
	        if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
	        	aProgressDialog.setMessage("\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...");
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
		ServiceHandler sh=new ServiceHandler();
		String ROG_DETAILS_URL=getResources().getString(R.string.api)+"202cb962ac59075b964b07152d234b70";
			
		HashMap<String, String> keyValuePair=new HashMap<String, String>();
		// mid carries the illness id; the lang code follows the same 2-or-1 mapping as the list
		// screen.
		keyValuePair.put("mid", params[0]);
		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
			keyValuePair.put("lang", "2");
		}
		if(lang.equals("English")){
			keyValuePair.put("lang", "1");
		}
		
		String response=sh.makeWebServiceCall(ROG_DETAILS_URL, ServiceHandler.POST, keyValuePair);	
		Log.d("Response: ", "> " + response);
		
		if(response != null)
		{
			try {
				JSONObject aJsonObject=new JSONObject(response);
				// The details reply uses the same baby_disease key as the list reply.
				detailsArray=aJsonObject.getJSONArray("baby_disease");
			
				// Each pass overwrites rogDetails, so with two elements only the second one's text
				// is shown; an empty array leaves it null.
				for(int i=0; i<detailsArray.length(); i++) {
					JSONObject detailsJSONObject= detailsArray.getJSONObject(i);
					rogDetails=detailsJSONObject.getString("details");
					
					}	
				}
				
				catch (JSONException e) {e.printStackTrace();}
		}
			
	    return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Dismiss the progress dialog
	        aProgressDialog.dismiss();
	        
	        // When nothing was parsed, txtDetails keeps whatever text it already had.
	        if(rogDetails != null) {
		        // Strip HTML entities left in the text
		        rogDetails=rogDetails.replace("&nbsp;", ""); 
			    rogDetails=rogDetails.replace("&shy;", "");
			    rogDetails=rogDetails.replace("&copy;", "");
			    rogDetails=rogDetails.replace("&zwj;", "");
			    // Trimming after the removals also drops spaces the entities left at the ends:
			    // "&nbsp; fever " becomes "fever".
			    rogDetails = rogDetails.trim();
			    txtDetails.setText(rogDetails);
	        }
		    
		   	}
		}

}
