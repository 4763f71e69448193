/*
 * Drives a three-step lookup: onCreate checks connectivity and starts GetDivisionList, whose
 * result fills the division spinner. Choosing a division starts GetDistrictList, and choosing a
 * district starts GetClinicList, whose ClinicInfo rows MyCustomAdapter shows with a dial link and
 * a map button. Each step posts to a URL built from the api string resource and parses the
 * clinic_list array of the JSON reply on a background thread. The tasks share the aProgressDialog
 * field, the lang value read once from the session, and the divisionName and districtName fields
 * that the spinner listeners set and later requests read. Texts and layouts are chosen by
 * comparing lang with the Bangla or the English label.
 */
package net.drarilin.babytika;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.models.ClinicInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TikaKendro extends ActionBarActivity {

	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and the matching
	 * onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	ProgressDialog aProgressDialog;
	ConnectivityHandler aHandler = new ConnectivityHandler(this);
	/**
	 * Set by the spinner listeners from the selected item's text; the district and clinic requests
	 * send them Base64-encoded, so they must be set before those tasks run.
	 */
	String divisionName, districtName;

	/**
	 * Session language label, compared with equals throughout to pick layouts, prompts, messages
	 * and the lang code sent to the service.
	 */
	String lang;

	/**
	 * Holds the prompt at index 0 followed by the division names; filled by GetDivisionList and
	 * handed to the division spinner's adapter.
	 */
	List<String> divisionList;

	Spinner spnrDivision, spnrDistrict;

	ListView listClinic;

	/**
	 * Must run after setContentView, because the lookups search the inflated layout; it also gives
	 * divisionList an empty list before GetDivisionList appends to it.
	 */
	void Initialize() {

		spnrDivision = (Spinner) findViewById(R.id.tika_kendro_spnrDiv);
		spnrDistrict = (Spinner) findViewById(R.id.tika_kendro_spnrDist);
		listClinic = (ListView) findViewById(R.id.tika_kendro_listClinic);
		divisionList = new ArrayList<String>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();

		// Picks the layout by language; both layouts must contain every id looked up below,
		// including the ad view and the spinners.
		if (lang.equals("বাংলা")) {
			setContentView(R.layout.tika_kendro);
		}

		if (lang.equals("English")) {
			setContentView(R.layout.tika_kendro_en);
		}

		AdView mAdView = (AdView) findViewById(R.id.tika_kendro_adview);
		GoogleAdMob adMob = new GoogleAdMob(mAdView);
		adMob.AdMob();

		final Drawable action = getResources()
				.getDrawable(R.drawable.topbarback);

		getSupportActionBar().setBackgroundDrawable(action);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// Runs before the task starts, so spnrDivision and divisionList exist when GetDivisionList
		// uses them.
		Initialize();

		// Without a connection no task starts, so both spinners and the clinic list stay empty.
		if (aHandler.isConnectedToInternet()) {
			new GetDivisionList().execute();
		} else {
			aHandler.ShowNoConnectionDialog();
		}

	}

	/**
	 * Spinner adapter over plain strings; the closed spinner uses the default row, while dropdown
	 * rows are restyled below.
	 */
	static class CustomArrayAdapter extends ArrayAdapter<String> {
		public CustomArrayAdapter(Context ctx, List<String> itemList) {
			super(ctx, android.R.layout.simple_spinner_dropdown_item,
					itemList);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Builds each dropdown row through getView, so it uses the row layout passed to the
			// constructor, then applies the brown text colour and the spinner_default background.
			View view = super.getView(position, convertView, parent);
			TextView text = (TextView) view.findViewById(android.R.id.text1);

			text.setTextColor(Color.parseColor("#8c3813"));
			text.setBackgroundResource(R.drawable.spinner_default);
			return view;
		}
	}

	/**
	 * First step: fetches division names into divisionList and, when done, binds them to
	 * spnrDivision with the listener that starts the district step.
	 */
	class GetDivisionList extends AsyncTask<Void, Void, Void> {

		JSONArray divisionArray = null;
		String division = "";
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Each task makes a fresh dialog that the user cannot cancel, so it stays up until
			// onPostExecute dismisses it.
			aProgressDialog = new ProgressDialog(TikaKendro.this);

			if (lang.equals("বাংলা")) {
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}

			if (lang.equals("English")) {
				aProgressDialog.setMessage("Loading...");
			}

			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			// The endpoint is the api resource followed by a fixed path suffix; the other tasks
			// build their URLs the same way.
			String DIVISION_URL = getResources().getString(R.string.api)
					+ "1b36ea1c9b7a1c3ad668b8bb5df7963f";

			HashMap<String, String> pair = new HashMap<String, String>();

			// Language code sent to the service: 2 for Bangla, 1 for English.
			if (lang.equals("বাংলা")) {
				pair.put("lang", "2");
			}

			if (lang.equals("English")) {
				pair.put("lang", "1");
			}

			String jsonStr = sh.makeWebServiceCall(DIVISION_URL,
					ServiceHandler.POST, pair);
			Log.d("Response: ", "> " + jsonStr);

			// First entry is the "select" prompt shown before a choice is made
			if (lang.equals("বাংলা")) {
				divisionList.add("বিভাগ নির্বাচন করুন");
			}

			if (lang.equals("English")) {
				divisionList.add("Select Division");
			}

			// A null reply leaves only the prompt in the list. The reply should be an object whose
			// clinic_list array has a division string in each entry. A JSONException ends the loop
			// but keeps what was already added, so a bad third entry leaves the prompt plus two
			// names.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					divisionArray = jsonObj.getJSONArray("clinic_list");

					for (int i = 0; i < divisionArray.length(); i++) {

						JSONObject divisionJSONObject = divisionArray.getJSONObject(i);
						division = divisionJSONObject.getString("division");

						divisionList.add(division);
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
			aProgressDialog.dismiss();

			// Runs on the main thread after doInBackground has returned, so the adapter gets the
			// finished list.
			CustomArrayAdapter myAdapter = new CustomArrayAdapter(
					TikaKendro.this, divisionList);
			spnrDivision.setAdapter(myAdapter);
			spnrDivision
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// Recolours the text of the shown selection; the child can be null
							// before the spinner has laid out its view.
							TextView selectedText = (TextView) parent
									.getChildAt(0);
							if (selectedText != null) {
								selectedText.setTextColor(Color
										.parseColor("#8c3813"));
							}

							// Stored for GetDistrictList and GetClinicList to read while they run.
							divisionName = String.valueOf(spnrDivision
									.getSelectedItem());

							if (lang.equals("বাংলা")) {

								// Choosing the prompt clears both the district spinner and the
								// clinic list by giving them adapters over an empty list; choosing
								// a division name starts a new district fetch.
								if (divisionName != "বিভাগ নির্বাচন করুন") {

									new GetDistrictList().execute();

								} else {
									List<String> nameList = new ArrayList<String>();
									CustomArrayAdapter myAdapter = new CustomArrayAdapter(
											TikaKendro.this, nameList);
									spnrDistrict.setAdapter(myAdapter);
									listClinic.setAdapter(myAdapter);

								}

							}

							// Same rule as the Bangla branch, checked against the English prompt.
							if (lang.equals("English")) {

								if (divisionName != "Select Division") {

									new GetDistrictList().execute();

								} else {
									List<String> nameList = new ArrayList<String>();
									CustomArrayAdapter myAdapter = new CustomArrayAdapter(
											TikaKendro.this, nameList);
									spnrDistrict.setAdapter(myAdapter);
									listClinic.setAdapter(myAdapter);

								}

							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}

	}

	/**
	 * Second step: posts the chosen division and builds its own districtList, prompt first, then
	 * binds it to spnrDistrict with a listener that starts the clinic step. A new instance is made
	 * for each selection, so each fetch starts from an empty list.
	 */
	class GetDistrictList extends AsyncTask<Void, Void, Void> {

		JSONArray districtArray = null;
		String district = "";
		boolean isSuccess = false;

		List<String> districtList = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			aProgressDialog = new ProgressDialog(TikaKendro.this);

			if (lang.equals("বাংলা")) {
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}

			if (lang.equals("English")) {
				aProgressDialog.setMessage("Loading...");
			}

			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			String DISTRICT_URL = getResources().getString(R.string.api)
					+ "8990d9da719647a30d7a12d2d4fbc4ab";

			HashMap<String, String> pair = new HashMap<String, String>();
			// Sent Base64-encoded with the DEFAULT flags, which add line breaks to the encoded
			// text.
			pair.put("division",
					Base64.encodeToString(divisionName.getBytes(),
							Base64.DEFAULT));

			String jsonStr = sh.makeWebServiceCall(DISTRICT_URL,
					ServiceHandler.POST, pair);
			Log.d("Response: ", "> " + jsonStr);

			if (lang.equals("বাংলা")) {
				districtList.add("জেলা নির্বাচন করুন");
			}

			if (lang.equals("English")) {
				districtList.add("Select District");
			}

			// Same parsing and failure rules as the division list, reading dist from each entry.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					districtArray = jsonObj.getJSONArray("clinic_list");

					for (int i = 0; i < districtArray.length(); i++) {

						JSONObject districtJSONObject = districtArray.getJSONObject(i);
						district = districtJSONObject.getString("dist");

						districtList.add(district);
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
			aProgressDialog.dismiss();

			CustomArrayAdapter myAdapter = new CustomArrayAdapter(
					TikaKendro.this, districtList);
			spnrDistrict.setAdapter(myAdapter);
			spnrDistrict
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							TextView selectedText = (TextView) parent
									.getChildAt(0);
							if (selectedText != null) {
								selectedText.setTextColor(Color
										.parseColor("#8c3813"));
							}

							// Stored for GetClinicList, which sends it along with divisionName.
							districtName = String.valueOf(spnrDistrict
									.getSelectedItem());

							if (lang.equals("বাংলা")) {

								// The prompt clears only the clinic list; the district spinner
								// keeps its entries.
								if (districtName != "জেলা নির্বাচন করুন") {

									new GetClinicList().execute();

								} else {

									List<String> nameList = new ArrayList<String>();
									CustomArrayAdapter myAdapter = new CustomArrayAdapter(
											TikaKendro.this, nameList);
									listClinic.setAdapter(myAdapter);

								}

							}

							if (lang.equals("English")) {

								if (districtName != "Select District") {

									new GetClinicList().execute();

								} else {

									List<String> nameList = new ArrayList<String>();
									CustomArrayAdapter myAdapter = new CustomArrayAdapter(
											TikaKendro.this, nameList);
									listClinic.setAdapter(myAdapter);

								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}

	}

	/**
	 * Final step: posts both selections, turns each clinic_list entry into a ClinicInfo and binds
	 * the result through MyCustomAdapter.
	 */
	class GetClinicList extends AsyncTask<Void, Void, Void> {

		JSONArray clinicArray = null;
		boolean isSuccess = false;

		List<ClinicInfo> clinicList = new ArrayList<ClinicInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			aProgressDialog = new ProgressDialog(TikaKendro.this);

			if (lang.equals("বাংলা")) {
				aProgressDialog.setMessage("অপেক্ষা করুন...");
			}

			if (lang.equals("English")) {
				aProgressDialog.setMessage("Loading...");
			}

			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			String CLINIC_LIST_URL = getResources().getString(R.string.api)
					+ "c4ca4238a0b923820dcc509a6f75849b";

			HashMap<String, String> pair = new HashMap<String, String>();
			// Both keys carry the Base64 text of the selected names, encoded as in
			// GetDistrictList.
			pair.put("divisionid",
					Base64.encodeToString(divisionName.getBytes(),
							Base64.DEFAULT));

			pair.put("distid", Base64.encodeToString(
					districtName.getBytes(), Base64.DEFAULT));

			String jsonStr = sh.makeWebServiceCall(CLINIC_LIST_URL,
					ServiceHandler.POST, pair);
			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					clinicArray = jsonObj.getJSONArray("clinic_list");
					for (int i = 0; i < clinicArray.length(); i++) {

						JSONObject clinicJSONObject = clinicArray.getJSONObject(i);
						// Each entry must have all five keys exactly as written; a missing key
						// throws JSONException and ends the loop with the clinics read so far.
						String name = clinicJSONObject.getString("name");
						String address = clinicJSONObject.getString("address");
						String number = clinicJSONObject.getString("cell");
						String latitude = clinicJSONObject.getString("latitude");
						String longitude = clinicJSONObject.getString("longitude ");

						// Cleans coordinates before parsing: a blank value becomes 0, and a ",17"
						// piece is cut from the longitude, so "90.4125,17" parses as 90.4125.
						if (latitude.equals("")) {
							latitude = "0";
						}

						if (longitude.equals("")) {
							longitude = "0";
						}

						if (longitude.contains(",17")) {
							longitude = longitude.replace(",17", "");
						}

						ClinicInfo clinicInfo;
						// Both values are parsed in one constructor call, so one bad value zeroes
						// both coordinates.
						try {
							clinicInfo = new ClinicInfo(name, address,
									number, Double.parseDouble(latitude),
									Double.parseDouble(longitude));
						} catch (NumberFormatException e) {
							// Any other text in a coordinate also means no location, like a blank.
							clinicInfo = new ClinicInfo(name, address, number, 0, 0);
						}

						clinicList.add(clinicInfo);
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
			aProgressDialog.dismiss();

			// Row layout chosen by language and passed to the base constructor, while getView
			// inflates its own row by lang.
			MyCustomAdapter myAdapter = null;
			if (lang.equals("বাংলা")) {
				myAdapter = new MyCustomAdapter(TikaKendro.this,
						R.layout.custom_tika_kendro, clinicList);
			}

			if (lang.equals("English")) {
				myAdapter = new MyCustomAdapter(TikaKendro.this,
						R.layout.custom_tika_kendro_en, clinicList);
			}

			listClinic.setAdapter(myAdapter);
		}

	}

	/**
	 * Adapter for clinic rows; getView reads each row from its own list, while the base class
	 * counts rows from the list passed to super.
	 */
	private class MyCustomAdapter extends ArrayAdapter<ClinicInfo> {

		List<ClinicInfo> clinicList = new ArrayList<ClinicInfo>();

		public MyCustomAdapter(Context context, int resource,
				List<ClinicInfo> clinicList) {
			super(context, resource, clinicList);

			// Copies the entries into a separate ArrayList that getView indexes by position.
			this.clinicList.addAll(clinicList);

		}

		/**
		 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			TextView txtName, txtAddress, txtNumber;
			ImageView imgMap;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			// Only a new row is inflated; a recycled convertView already carries its holder in the
			// tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (lang.equals("বাংলা")) {
					convertView = vi.inflate(R.layout.custom_tika_kendro,
							parent, false);
				}

				if (lang.equals("English")) {
					convertView = vi.inflate(R.layout.custom_tika_kendro_en,
							parent, false);
				}

				holder = new ViewHolder();

				holder.txtName = (TextView) convertView
						.findViewById(R.id.custom_tika_kendro_txtName);
				holder.txtAddress = (TextView) convertView
						.findViewById(R.id.custom_tika_kendro_txtAddress);
				holder.txtNumber = (TextView) convertView
						.findViewById(R.id.custom_tika_kendro_txtNumber);

				holder.imgMap = (ImageView) convertView
						.findViewById(R.id.custom_tika_kendro_imgMap);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ClinicInfo clinicInfo = clinicList.get(position);
			holder.txtName.setText(clinicInfo.getName());
			holder.txtAddress.setText(clinicInfo.getAddress());
			// Shows the full stored number text underlined, as a sign that it can be tapped.
			holder.txtNumber.setText(Html.fromHtml("<u>"
					+ clinicInfo.getNumber() + "</u>"));

			// Normalises the number for the log: spaces are removed, semicolons become commas,
			// then text up to the first '=' and anything from any remaining whitespace are
			// dropped. For example, "017 11;018 22" becomes "01711,01822" and splits into two
			// entries.
			String phoneNumber = clinicInfo.getNumber().replace(" ", "")
					.replace(";", ",").replaceAll("^.*?=|\\s.*", "");

			String number[] = phoneNumber.split(",");

			Log.d("number",
					"number " + Arrays.toString(number) + " " + phoneNumber + " "
							+ number.length);
			Log.d("number", "number " + number[0]);

			// The dial intent uses the whole stored number, trimmed, not the split pieces;
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			holder.txtNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MyApplication.getInstance().trackEvent("Call",
							"Call Tika Kendro", "Call To Tika Kendro");

					String phoneNumber = clinicInfo.getNumber();

					String uri = "tel:" + phoneNumber.trim();

					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}
			});

			// Hide the map button for clinics without coordinates
			if (clinicInfo.getLatitude() == 0 && clinicInfo.getLongitude() == 0) {
				// Both branches set visibility because a recycled row may still have the other
				// state.
				holder.imgMap.setVisibility(View.GONE);
			} else {
				holder.imgMap.setVisibility(View.VISIBLE);
			}

			// Opening directions needs the network location provider. When it is enabled, the
			// coordinates, name and address go to Direction as extras; otherwise a short toast in
			// the matching language is shown, and the English one asks the user to enable location
			// services.
			holder.imgMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (manager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						MyApplication.getInstance().trackEvent("Direction",
								"View Kendro Direction", "Viewd Direction on Map");

						Intent i = new Intent(TikaKendro.this, Direction.class);
						i.putExtra("latitude", clinicInfo.getLatitude());
						i.putExtra("longitude", clinicInfo.getLongitude());
						i.putExtra("name", clinicInfo.getName());
						i.putExtra("address", clinicInfo.getAddress());
						startActivity(i);
					} else {

						if (lang.equals("বাংলা")) {
							Toast.makeText(TikaKendro.this,
									"\u0986\u09aa\u09a8\u09be\u09b0 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09b8\u09be\u09b0\u09cd\u09ad\u09bf\u09b8 \u09b8\u0995\u09cd\u09b0\u09bf\u09df \u0995\u09b0\u09c1\u09a8!",
									Toast.LENGTH_SHORT).show();
						}

						if (lang.equals("English")) {
							Toast.makeText(TikaKendro.this,
									"Please enable your location services!",
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			});

			// Returns the new or recycled row with every field and listener set again for this
			// position.
			return convertView;

		}
	}
}
