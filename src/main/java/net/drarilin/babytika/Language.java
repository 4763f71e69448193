/*
 * Lets the user pick Bengali or English from a spinner and saves the choice. It then opens the
 * dashboard if the session is logged in, or the login screen otherwise. Item 0 is a prompt in the
 * saved language (Bengali when no known language is saved) and is ignored on submit. The selection
 * listener previews the button label in the chosen language, and CustomArrayAdapter styles the
 * dropdown rows.
 */
package net.drarilin.babytika;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarilin.babytika.shared_preferences.SessionManager;

public class Language extends ActionBarActivity {
	Spinner spnrLang;
	List<String> langList;
	Button btnSubmit;
	String lang;

	void Initialize() {
		spnrLang = (Spinner) findViewById(R.id.language_spnrLang);
		btnSubmit = (Button) findViewById(R.id.language_btnSubmit);
		langList = new ArrayList<String>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		Drawable actionBarBG = getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(actionBarBG);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		Initialize();
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();
		// Each branch puts the prompt at index 0, followed by the two language names spelled
		// exactly as compared elsewhere; only the prompt text differs. The button text is set here
		// only for English, otherwise it keeps its layout text.
		if (lang.equals("English")) {
			langList.add("Select Language");
			langList.add("বাংলা");
			langList.add("English");
			btnSubmit.setText("Enter");
		} else if (lang.equals("বাংলা")) {
			langList.add("ভাষা নির্বাচন করুন");
			langList.add("বাংলা");
			langList.add("English");
		} else {
			langList.add("ভাষা নির্বাচন করুন");
			langList.add("বাংলা");
			langList.add("English");
		}
		CustomArrayAdapter myAdapter = new CustomArrayAdapter(this, langList);
		spnrLang.setAdapter(myAdapter);
		spnrLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getChildAt(0) is the view showing the selected item. It can be null before the
				// spinner is laid out, hence the check.
				TextView selectedText = (TextView) parent.getChildAt(0);
				if (selectedText != null) {
					selectedText.setTextColor(Color.parseColor("#8c3813"));
				}
				String temp_lang = spnrLang.getSelectedItem().toString();
				if (temp_lang.equals("English")) {
					btnSubmit.setText("Enter");
				}
				if (temp_lang.equals("বাংলা")) {
					btnSubmit.setText("প্রবেশ");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager session = new SessionManager(getApplicationContext());
				String temp_lang = spnrLang.getSelectedItem().toString();
				// Both prompt spellings are rejected because either one may sit at index 0. With
				// the prompt selected, a click does nothing.
				if (!temp_lang.equals("ভাষা নির্বাচন করুন") && !temp_lang.equals("Select Language")) {
					session.CreateLanguage(temp_lang);
					// This activity is not finished, so going back returns to the language screen.
					if (session.IsLoggedIn()) {
						MyApplication.getInstance().trackEvent("Language", "Using " + temp_lang, "Using " + temp_lang + " Language");
						Intent i = new Intent(Language.this, DashboardView.class);
						startActivity(i);
					} else {
						Intent i = new Intent(Language.this, Login.class);
						startActivity(i);
					}
				}
			}
		});
	}

	/**
	 * getDropDownView returns getView's view, so each dropdown row uses the same
	 * simple_spinner_dropdown_item layout as the closed spinner, recolored and given the
	 * spinner_default background.
	 */
	static class CustomArrayAdapter extends ArrayAdapter<String> {
		public CustomArrayAdapter(Context ctx, List<String> itemList) {
			super(ctx, android.R.layout.simple_spinner_dropdown_item, itemList);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setTextColor(Color.parseColor("#8c3813"));
			text.setBackgroundResource(R.drawable.spinner_default);
			return view;
		}
	}
}
