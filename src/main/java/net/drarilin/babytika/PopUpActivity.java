/*
 * Shows a title-less popup whose title and message come from the intent extras, translates the
 * button label for English, and closes while opening LauncherActivity when the button is tapped.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PopUpActivity extends Activity {

	
	/**
	 * These empty defaults remain when the intent carries no extras; lang also keeps its default
	 * when the extras have no language.
	 */
	String title="", message="", lang="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_up);
		
		TextView txtTitle=(TextView)findViewById(R.id.popup_txtTitle);
		TextView txtMessage=(TextView)findViewById(R.id.popup_txtMessage);
		Button btnOk=(Button)findViewById(R.id.closBtn);
		
		// Without extras, the empty defaults above are shown.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			title= bundle.getString("title");
			message= bundle.getString("message");
			lang= bundle.getString("lang", lang);
		}
		
		txtTitle.setText(title);
		txtMessage.setText(message);
		
		// Only English replaces the button label; any other language value keeps the layout's own
		// text.
		if(lang.equals("English")){
			
			btnOk.setText("OK");
			
		}
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Tapping closes the popup and starts LauncherActivity in its place.
				finish();
				Intent i = new Intent(PopUpActivity.this, LauncherActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

}
