/*
 * Lists child illnesses fetched from the web service in the stored language, and opens RogDetails
 * for a tapped title. onCreate sets up the views and both lists, then starts GetRogList. That task
 * fills rogNameList and rogId in step in the background and then hands the names to
 * MyCustomAdapter. The two lists share indexes: a row's position selects its name and also the id
 * at that same position in rogId, so entries must always be added to both together.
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

public class RogBalai extends ActionBarActivity {

	TextView txtTitle;
	ListView listRog;
	String lang;
	/**
	 * Illness titles in server order; index i belongs to the id at index i in rogId.
	 */
	List<String> rogNameList;
	/**
	 * Menu ids sent to RogDetails, kept parallel to rogNameList.
	 */
	List<String> rogId;
	ProgressDialog aProgressDialog;
	ConnectivityHandler aHandler=new ConnectivityHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rog_balai);
		
		AdView mAdView = (AdView)findViewById(R.id.rog_balai_adview);
        GoogleAdMob adMob=new GoogleAdMob(mAdView);
        adMob.AdMob();
		
		Drawable drawable=getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
			
		// Creates both lists before the task can add to them, and looks up txtTitle before the
		// language branch sets its text.
		Initialize();
		SessionManager session=new SessionManager(getApplicationContext());
		lang=session.GetLanguageFromSharedPreferences();	
		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
			txtTitle.setText("\u09b6\u09bf\u09b6\u09c1\u09b0 \u09b0\u09cb\u0997\u09ac\u09be\u09b2\u09be\u0987");
		}
		if(lang.equals("English")){
			txtTitle.setText("Child's Illness");
		}

		// Without a connection only the dialog shows; no adapter is set, so the list stays empty.
		if(aHandler.isConnectedToInternet())
	        {
				new GetRogList().execute();
	        }
	     else aHandler.ShowNoConnectionDialog(); 	
	}
	
	/**
	 * Fetches the illness list off the main thread; the outer lists are filled in doInBackground
	 * and read only in onPostExecute.
	 */
	class GetRogList extends AsyncTask<Void, Void, Void> {
		JSONArray rogArray=null;
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        aProgressDialog = new ProgressDialog(RogBalai.this);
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
		protected Void doInBackground(Void... params) {
		ServiceHandler sh=new ServiceHandler();
		// The endpoint is the base address from the api string resource followed by a fixed path
		// suffix.
		String ROG_LIST_URL=getResources().getString(R.string.api)+"81dc9bdb52d04dc20036dbd8313ed055";
			
		HashMap<String, String> keyValuePair=new HashMap<String, String>();
		// The escaped language value sends lang "2" and English sends "1"; for any other value no
		// lang key is posted.
		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
			keyValuePair.put("lang", "2");
		}
		if(lang.equals("English")){
			keyValuePair.put("lang", "1");
		}
		
		String response=sh.makeWebServiceCall(ROG_LIST_URL, ServiceHandler.POST, keyValuePair);	
		Log.d("Response: ", "> " + response);
		
		if(response != null)
		{
			try {
				JSONObject aJsonObject=new JSONObject(response);
				// Every item in the baby_disease array must have title and menuid strings.
				rogArray=aJsonObject.getJSONArray("baby_disease");
			
				for(int i=0; i<rogArray.length(); i++) {
					JSONObject rogJSONObject= rogArray.getJSONObject(i);
					String rogTitle=rogJSONObject.getString("title");
					String menuId=rogJSONObject.getString("menuid");
					// Both values are read before either is added, so an item missing menuid adds
					// nothing. If item 3 fails, items 0 to 2 stay in both lists with matching
					// indexes, and the rest of the array is skipped.
					rogNameList.add(rogTitle);
					rogId.add(menuId);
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
	        // Runs on the main thread after the lists are filled; when the fetch failed, the
	        // adapter gets an empty list and no rows appear.
	        MyCustomAdapter myAdapter=new MyCustomAdapter(RogBalai.this, R.layout.custom_rog_balai, rogNameList);
	        listRog.setAdapter(myAdapter);
		   	}
		}

	void Initialize() {
		txtTitle=(TextView)findViewById(R.id.rog_balai_txtTitle);
		listRog=(ListView)findViewById(R.id.rog_balai_listRog);
		rogNameList=new ArrayList<String>();
		rogId= new ArrayList<String>();
	}
	
	/**
	 * Binds one title per row and opens RogDetails for the tapped title.
	 */
	private class MyCustomAdapter extends ArrayAdapter<String> {

		/**
		 * The constructor fills this copy, and getView reads titles from it, while ids come from
		 * the outer rogId at the same position.
		 */
		List<String> rogNameList=new ArrayList<String>();
		
		
		private class ViewHolder {
			TextView txtTitle;
		}
		
		public MyCustomAdapter(Context context, int textViewResourceId, List<String> rogNameList) {
			super(context, textViewResourceId, rogNameList);
			this.rogNameList.addAll(rogNameList);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder from the tag, and only new rows are inflated
			// and looked up.
			ViewHolder holder=null;
			
			if(convertView==null){
				LayoutInflater inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.custom_rog_balai, null);
				holder=new ViewHolder();
				holder.txtTitle=(TextView)convertView.findViewById(R.id.custom_rog_balai_txtRogTitle);
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder)convertView.getTag();
			}
			holder.txtTitle.setText(rogNameList.get(position));
			
			// The listener is set again on each bind so it captures this position even on a
			// recycled row. It passes the title and id extras that RogDetails reads.
			holder.txtTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i=new Intent(RogBalai.this, RogDetails.class);
					i.putExtra("title", rogNameList.get(position));
					i.putExtra("id", rogId.get(position));
					startActivity(i);
				}
			});
			
			return convertView;
				
		}
	}}
