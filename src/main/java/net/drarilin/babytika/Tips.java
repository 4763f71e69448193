/*
 * Shows a localized list of tip titles fetched from a web service and opens a detail screen for
 * the tapped title. onCreate sets up the ad banner, action bar and title, reads the saved
 * language, and starts a GetTips task only when a connection is available. GetTips posts a
 * language code, parses the "tips_list" array into two parallel lists of titles and ids, then
 * hands the titles to MyCustomAdapter. The adapter draws each row and, on tap, sends the title and
 * the id at the same position to TipsDetails, so both lists must stay in matching order.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tips extends ActionBarActivity {
	
	TextView txtTitle;
	String lang;
	ListView listTips;
	ProgressDialog aProgressDialog;
	ConnectivityHandler aHandler = new ConnectivityHandler(this);
	/**
	 * Parallel lists: index i of tipsIdList holds the id for the title at index i of
	 * tipsTitleList, and both are filled only in doInBackground.
	 */
	List<String> tipsTitleList, tipsIdList;

	/**
	 * Must run after setContentView, since both lookups need the inflated rog_balai layout.
	 */
	void Initialize(){
		txtTitle = (TextView)findViewById(R.id.rog_balai_txtTitle);
		listTips = (ListView)findViewById(R.id.rog_balai_listRog);
		
		tipsTitleList = new ArrayList<String>();
		tipsIdList = new ArrayList<String>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rog_balai);
		
		AdView mAdView = (AdView) findViewById(R.id.rog_balai_adview);
        	GoogleAdMob adMob = new GoogleAdMob(mAdView);
        	adMob.AdMob();
        
        	Drawable action = getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(action);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		Initialize();
	
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();
	
		// Only these two exact language strings are handled; any other value leaves the title, the
		// dialog message and the lang request parameter unset.
		if(lang.equals("বাংলা")){
			txtTitle.setText("শিশুর টিপস");
		}
		if(lang.equals("English")){
			txtTitle.setText("Tips");
		}
		
		// Without a connection no task starts, so the list stays empty and only the dialog from
		// ConnectivityHandler appears.
		if(aHandler.isConnectedToInternet()){
	    		new GetTips().execute();
		} else {
			aHandler.ShowNoConnectionDialog();
		}
	}
	
	class GetTips extends AsyncTask<Void, Void, Void>{

		JSONArray tipsArray = null;
		
		@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Showing progress dialog
	            aProgressDialog = new ProgressDialog(Tips.this);
	            if(lang.equals("বাংলা")){
	            	aProgressDialog.setMessage("অপেক্ষা করুন...");
	            }
	            if(lang.equals("English")){
	            	aProgressDialog.setMessage("Loading...");
	            }
	            aProgressDialog.setIndeterminate(false);
	            aProgressDialog.setCanceledOnTouchOutside(false);
	            // The user cannot dismiss the dialog; it closes only in onPostExecute.
	            aProgressDialog.setCancelable(false);
	            aProgressDialog.show();
	        }
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
		        	ServiceHandler sh = new ServiceHandler();
			
		        	// request url
		        	String TIPS_URL = getResources().getString(R.string.api) + "b1e80407e21e532094b3187e82ad04c3";
			
		        	// Creating request parameters
		        	HashMap<String,String> pair = new HashMap<String, String>();
		        	// Bangla maps to lang code "2" and English to "1" in the POST body.
		        	if(lang.equals("বাংলা")){
		        		pair.put("lang", "2");
		        	}
		        	if(lang.equals("English")){
		        		pair.put("lang", "1");
		        	}
		        	
		        	// Making the request call
		        	String jsonStr = sh.makeWebServiceCall(TIPS_URL, ServiceHandler.POST, pair);
		        
		        	// Printing the response comes from server
		        	Log.d("Response: ", "> "+ jsonStr);
		        
		        	// A null response leaves both lists empty; malformed JSON stops parsing at the
		        	// failing item, keeping any items already added, and onPostExecute still
		        	// builds the adapter from whatever was collected.
		        	if(jsonStr != null){
		        		try{
		        			//Getting the root jsonobject
		        			JSONObject jsonObj = new JSONObject(jsonStr);
		        			//Now JSON Array node getting from that JSONObj and assign it into JSONArray
		        			tipsArray = jsonObj.getJSONArray("tips_list");
		        			for(int i=0; i<tipsArray.length(); i++){
		        				JSONObject tipsJSONObject = tipsArray.getJSONObject(i);
		        				String tipsTitle = tipsJSONObject.getString("title");
		        				String tipsId = tipsJSONObject.getString("tipsid");
		        				
		        				// Every colon is removed, e.g. "Sleep: tips" becomes "Sleep tips".
		        				tipsTitle = tipsTitle.replace(":", "");
		        				
		        				// Both adds come after both getString calls, so a missing key
		        				// throws before either list grows and the two lists keep equal
		        				// length.
		        				tipsTitleList.add(tipsTitle);
		        				tipsIdList.add(tipsId);
		        			}
		        		} catch (JSONException e) {
		        			e.printStackTrace();
		        		}
		        	}
			return null;
		}
		
		@Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            
	            // Dismiss the progress dialog
	            aProgressDialog.dismiss();
	            
	            // Runs on the UI thread after doInBackground, which is where the parsed titles
	            // first reach the ListView.
	            MyCustomAdapter myAdapter = new MyCustomAdapter(Tips.this,
	            		R.layout.custom_rog_balai, tipsTitleList );
	            listTips.setAdapter(myAdapter);
	        }
	}
	
	private class MyCustomAdapter extends ArrayAdapter<String>{
		
		List<String> tipsTitleList = new ArrayList<String>();
		
		public MyCustomAdapter(Context context, int resource,
				List<String> tipsTitleList) {
			super(context, resource, tipsTitleList);
			// The adapter keeps its own copy of the titles in a field that hides the outer one,
			// while ids are still read from the activity's tipsIdList.
			this.tipsTitleList.addAll(tipsTitleList);
		}
	
		private class ViewHolder{
			TextView txtTitle;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Recycled rows reuse the ViewHolder stored in the tag, skipping inflation and
			// findViewById.
			if(convertView == null){
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.custom_rog_balai, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView)convertView.findViewById(R.id.custom_rog_balai_txtRogTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.txtTitle.setText(tipsTitleList.get(position));
			// The listener sits on the title text rather than the row and is replaced on every
			// bind, so a recycled row always points at its current position.
			holder.txtTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// position indexes both lists, e.g. tapping row 2 sends tipsTitleList.get(2)
					// as "title" and tipsIdList.get(2) as "id".
					Intent i = new Intent(Tips.this, TipsDetails.class);
					i.putExtra("title", tipsTitleList.get(position));
					i.putExtra("id", tipsIdList.get(position));
					startActivity(i);
				}
			});
			return convertView;
		}
	}
}
