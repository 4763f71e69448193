/*
 * Lets a signed-in user set a new password. The language stored in shared preferences picks the
 * layout and every message. On each click the button copies both fields, validates them and, if a
 * connection exists, runs AttemptPassChange to post the stored user id and the new password to the
 * web service. The activity and its inner task share fields. SetValues must run before
 * IsValidInput and the task, since both read password and passConfirm, and lang must be set in
 * onCreate before either runs. A true edit_profile flag in the reply opens the dashboard; any
 * other outcome shows a retry message.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChange extends ActionBarActivity{
	
	EditText edtPass, edtPassConfirm;
	Button btnUpdate;
	String userId, password, passConfirm, lang;
	ProgressDialog aProgressDialog; 
	ConnectivityHandler aHandler=new ConnectivityHandler(this);
	
	/**
	 * Must run after setContentView, or findViewById finds nothing; the click listener set up in
	 * onCreate needs btnUpdate to be assigned here.
	 */
	void Initialize() {
		edtPass=(EditText)findViewById(R.id.password_change_edtPass);
		edtPassConfirm=(EditText)findViewById(R.id.password_change_edtConfirm);
		btnUpdate=(Button)findViewById(R.id.password_change_btnUpdate);
	}
	
	/**
	 * Runs on every click, so validation and the request always see the text as it is at that
	 * moment rather than a value from an earlier tap.
	 */
	void SetValues() {
		password=edtPass.getText().toString();
		passConfirm=edtPassConfirm.getText().toString();
	}
	
	/**
	 * All three checks run even after one fails, so each failing field gets a red hint and its own
	 * toast. For example, with both fields empty there are two empty-field toasts and both hints
	 * turn red. The match check then passes, because "" equals "", and the method returns false.
	 */
	public boolean IsValidInput() {	
		boolean result=true;
        if(password.length()==0) {
        	if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
        		Toast.makeText(this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09a6\u09bf\u09a8", Toast.LENGTH_SHORT).show();
        	}
        	if(lang.equals("English")){	
    			Toast.makeText(this, "Password can not be empty", Toast.LENGTH_SHORT).show();	
    		}
			edtPass.setHintTextColor(Color.RED);
			result=false;
		}
        else edtPass.setHintTextColor(Color.GRAY);
        // This check is the same as the one above, applied to the confirmation field; it can add a
        // second toast in the same click.
        if(passConfirm.length()==0) {
        	if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
        		Toast.makeText(this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09a6\u09bf\u09a8", Toast.LENGTH_SHORT).show();
        	}
        	if(lang.equals("English")){	
    			Toast.makeText(this, "Password can not be empty", Toast.LENGTH_SHORT).show();	
    		}
			edtPassConfirm.setHintTextColor(Color.RED);
			result=false;
		}
        else edtPassConfirm.setHintTextColor(Color.GRAY);
        // This fails even when both fields are filled: "abc" against "abd" turns the confirm hint
        // red and makes the method return false.
        if(!password.equals(passConfirm)) {
        	if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
        		Toast.makeText(this, "\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1 \u098f\u0995\u0987 \u09a8\u09af\u09bc", Toast.LENGTH_SHORT).show();
        	}
        	if(lang.equals("English")){	
    			Toast.makeText(this, "Password did not match", Toast.LENGTH_SHORT).show();	
    		}
			edtPassConfirm.setHintTextColor(Color.RED);
			result=false;
		}
		else if(passConfirm.length()!=0) edtPassConfirm.setHintTextColor(Color.GRAY);
		return result;			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The same session object supplies the language here and the user id further down.
		SessionManager session=new SessionManager(getApplicationContext());
		lang=session.GetLanguageFromSharedPreferences();
		
		// Only the two known language values are matched, here and in every later language branch.
		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
			setContentView(R.layout.password_change);
		}
		if(lang.equals("English")){
			setContentView(R.layout.password_change_en);
		}
		
		// Action bar styling: a background image, no title, a transparent icon and the shared
		// custom action_bar view.
		Drawable drawable=getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		Initialize();
		// Read once when the screen opens and sent as uid in the request.
		userId=session.GetUserIdFromSharedPreferences();
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			 
	       	@Override
			public void onClick(View v){
	       		SetValues();
				// Validation comes before the connectivity check, so invalid input never triggers
				// a request or the no-connection dialog.
				if(IsValidInput()){
					 if(aHandler.isConnectedToInternet())
				        {
				        	new AttemptPassChange().execute();
				        }
				     else aHandler.ShowNoConnectionDialog(); 
				}
	        }
       });
		
	}
	
/**
 * Posts the change off the main thread. isSuccess is the only result passed from doInBackground to
 * onPostExecute, and it stays false on a null response or unparseable JSON.
 */
class	AttemptPassChange extends AsyncTask<Void, Void, Void> {
	boolean isSuccess=false;
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Kept in the activity field so onPostExecute can dismiss it. Because it cannot be
        // cancelled by back or outside taps, it stays until the task finishes.
        aProgressDialog = new ProgressDialog(PasswordChange.this);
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
	protected Void doInBackground(Void... arg0) {
	ServiceHandler sh=new ServiceHandler();
	// The endpoint is the base address from the api string resource followed by a fixed path
	// suffix.
	String PASS_CHANGE_URL=getResources().getString(R.string.api)+"0561b65d8a03a214a151b9deae851393";
		
	HashMap<String, String> keyValuePair=new HashMap<String, String>();
	// The form keys are uid and pass, filled from the stored user id and from the password that
	// SetValues read.
	keyValuePair.put("uid", userId);
	keyValuePair.put("pass", password);
		
	String response=sh.makeWebServiceCall(PASS_CHANGE_URL, ServiceHandler.POST, keyValuePair);	
	Log.d("Response: ", "> " + response);
	
	if(response != null)
	{
		try {
				JSONObject aJsonObject=new JSONObject(response);
				// getBoolean throws JSONException when edit_profile is missing or not a boolean;
				// the catch then leaves isSuccess false.
				isSuccess=aJsonObject.getBoolean("edit_profile");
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
        // Success shows a confirmation and starts DashboardView. Failure only shows a message, and
        // the typed fields stay in place for another try.
        if(isSuccess){
        	if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
        		Toast.makeText(PasswordChange.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8 \u0995\u09b0\u09c7\u099b\u09c7\u09a8", Toast.LENGTH_SHORT).show();
    		}
    		if(lang.equals("English")){		
    			Toast.makeText(PasswordChange.this, "You have successfully changed your password", Toast.LENGTH_SHORT).show();	
    		}
        	Intent i= new Intent(PasswordChange.this, DashboardView.class);
			startActivity(i);		
		}
    	else {
    		if(lang.equals("\u09ac\u09be\u0982\u09b2\u09be")){
        		Toast.makeText(PasswordChange.this, "\u09a6\u09c1\u0983\u0996\u09bf\u09a4!  \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
    		}
    		if(lang.equals("English")){		
    			Toast.makeText(PasswordChange.this, "Sorry! Try again", Toast.LENGTH_SHORT).show();	
    		}
    	}
	  }
	}
}
