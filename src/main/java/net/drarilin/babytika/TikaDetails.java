/*
 * Shows one baby's vaccines for a given schedule id and lets the user mark each as given, or set
 * and stop a reminder alarm for it. onCreate picks a layout by the stored language, loads TikaInfo
 * rows from the local database into parallel lists and hands the display names to the row adapter.
 * Each row's checkbox and alarm button write the change to the local database, post it to a web
 * service through SetAlerm, and schedule or cancel an AlarmManager alarm that starts AlarmService.
 * The lists share one index per vaccine, and the handlers update them along with the database so
 * that recycled rows redraw the current state.
 */
package net.drarilin.babytika;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.AlarmService;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.models.TikaInfo;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the per-vaccine lists that the adapter and its listeners read and update by row
 * position.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class TikaDetails extends ActionBarActivity {
	ListView listTika;
	//progress dialog 
	ProgressDialog aProgressDialog;
	//connectivity handler
	ConnectivityHandler aHandler = new ConnectivityHandler(this);
	TextView txtTitle;
	/**
	 * lang is compared against exactly two values throughout; tikaName is overwritten on every row
	 * bind, and date is written by the time picker before it is parsed.
	 */
	String userId,tikaName,childName,lang,babyId,tikaNameId,date;
	/**
	 * Parallel lists indexed by row position; the given and alarm flags are kept as the strings
	 * "1" and "0".
	 */
	List<String> tikaIdList, tikaNameList, tikaNameBnList, nameList,tikaNameEnList,tikaTarikh,checkedList,alarmList;
	List<TikaInfo> tikaList;
	
	/**
	 * Looks up views in the current layout, so it must run after setContentView; every list starts
	 * empty.
	 */
	void Initialize(){
		listTika = (ListView) findViewById(R.id.tika_details_listTika);
		txtTitle = (TextView) findViewById(R.id.tika_details_txtTitle);
		tikaIdList = new ArrayList<String>();
		tikaNameList = new ArrayList<String>();
		tikaNameBnList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		tikaNameEnList = new ArrayList<String>();
		tikaTarikh = new ArrayList<String>();
		checkedList = new ArrayList<String>();
		alarmList = new ArrayList<String>();
		tikaList = new ArrayList<TikaInfo>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();
		// Only these two language values select a layout, and both layouts are read through the
		// same view ids below.
		if(lang.equals("বাংলা"))
			setContentView(R.layout.tika_details);
		if(lang.equals("English"))
			setContentView(R.layout.tika_details_en);
		//initialize Adview
		AdView mAdView = (AdView) findViewById(R.id.tika_details_adview);
		GoogleAdMob adMob = new GoogleAdMob(mAdView);
		adMob.AdMob();
		//action bar
		Drawable action = getResources().getDrawable(R.drawable.topbarback);
		// Replaces the action bar's title and icon with a custom view on the given background.
		getSupportActionBar().setBackgroundDrawable(action);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        
		Initialize();
		//get user id
		userId = session.GetUserIdFromSharedPreferences();
		//get baby name
		Bundle extras = getIntent().getExtras();
		// The launching intent supplies the child's name, baby id and schedule id under these
		// keys.
		childName = extras.getString("name");
		//get baby id
		babyId = extras.getString("babyId");
		tikaNameId = extras.getString("tikaNameId");
		DB_BabyInfo db = new DB_BabyInfo(this);
		// Rows are selected by user, baby and schedule id; the returned list replaces the empty
		// one from Initialize.
		tikaList = db.getTikaInfo(userId,babyId,tikaNameId);
		db.close();
		// Spreads each TikaInfo over the parallel lists so that index i in every list describes
		// the same vaccine.
		for(int i=0;i<tikaList.size();i++){
			TikaInfo aInfo = tikaList.get(i);
			tikaIdList.add(aInfo.getTikaId());
			tikaNameList.add(aInfo.getTikaName());
			tikaNameBnList.add(aInfo.getTikaNameBn());
			tikaTarikh.add(aInfo.getTikaTarikh());
			alarmList.add(aInfo.getTikaAlarm());
			checkedList.add(aInfo.getTikaGiven());
		}
		// Bengali or English names are shown by language; the adapter constructor also copies them
		// into nameList.
		MyCustomAdapter myAdapter = null;
		if(lang.equals("বাংলা"))
			myAdapter = new MyCustomAdapter(this,R.layout.custom_tika_alarm,tikaNameBnList);
		if(lang.equals("English"))
			myAdapter = new MyCustomAdapter(this,R.layout.custom_tika_alarm,tikaNameList);	
		listTika.setAdapter(myAdapter);
	}
	
	/**
	 * messageCode: 0 for a past time, 1 for a time a week or more before the due date, 2 for the
	 * thank-you note. Any other value shows the title and button with no message.
	 */
	public void WarningDialog(long messageCode){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Title and messages are chosen per language; both branches use the same message codes.
		if(lang.equals("বাংলা")){
			alertDialog.setTitle("সতর্কতা");
			if(messageCode==0){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>আপনি অতীতের তারিখে এলার্ম সেট করতে পারবেন না!</font></small>"));			
			}
			if(messageCode==1){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>নির্ধারিত তারিখের আগে এলার্ম প্রযোজ্য নয়। **কিন্তু টিকার  নির্ধারিত তারিখের পূর্বে ৭ দিনের মাঝে আপনি এলার্ম সেট করতে পারবেন।</font></small>"));			
			}
			if(messageCode==2){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>এলার্ম সেটিং এর জন্য ধন্যবাদ। ** টিকার তারিখ পরিবর্তনের ক্ষেত্রে ডাক্তারের পরামর্শ নেয়া জরুরি।</font></small>"));			
			}
			// The empty listener leaves the button with nothing to do beyond closing the dialog.
			alertDialog.setPositiveButton("ওকে",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								
							}
						});
		}
		if(lang.equals("English")){
			alertDialog.setTitle("Warning");
			if(messageCode==0){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>You can not set the alarm on previous dates!</font></small>"));			
			}
			if(messageCode==1){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>Not applicable before the due date. **But you can set the alarm prior to 7 days of the due vaccine date</font></small>"));			
			}
			if(messageCode==2){
				alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>Thank you for setting the alarm. **Please consult with your doctor for rescheduling any vaccine dates. </font></small>"));			
			}
			alertDialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					
				}
			});
		}
		alertDialog.show();
	}
	
	
	/**
	 * Posts one alarm status change for a vaccine: params are the vaccine id, a yyyy-MM-dd
	 * HH:mm:ss time and a status code; this file sends 0 on setting an alarm, 1 on marking given,
	 * 2 on stopping an alarm or unmarking.
	 */
	class SetAlerm extends AsyncTask<String, Void, Void>{
		/**
		 * Holds the response's success flag; it stays false when there is no response or it is not
		 * valid JSON.
		 */
		boolean isSuccess = false;
		@Override
		protected Void doInBackground(String... params) {
			ServiceHandler sh = new ServiceHandler();
			// Endpoint is the api base string resource followed by a fixed path segment.
			String ALERM_URL = getResources().getString(R.string.api)
                    + "CDEC22D100617889E6356471B38DCB36";

			HashMap<String, String> pair = new HashMap<>();
			// Baby and schedule ids are read from the activity fields when the task runs.
			pair.put("babyid", babyId);
			pair.put("dobid", tikaNameId);
			pair.put("vacid", params[0]);
			pair.put("datetime", params[1]);
			pair.put("status", params[2]);
			String jsonStr = sh.makeWebServiceCall(ALERM_URL, ServiceHandler.POST, pair);

			Log.d("Response: ", "> " + jsonStr);

			// A null response skips parsing; a JSON error is logged and leaves isSuccess false.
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

	}
	
	/**
	 * Caches the title view in the row's tag so a recycled row skips the lookup.
	 */
	private class ViewHolder{
		TextView txtTitle;
	}
	
	/**
	 * Finds the checkbox, time text and button in a row on first request; a new one is made on
	 * every bind, so the cache lasts only for that bind and its listeners.
	 */
	private class EditHolder{
		CheckBox chkGiven;
		TextView txtTime;
		Button btnAlarm;
		private View base;
		public EditHolder(View base){
			this.base = base;
		}
		
	public CheckBox getCheckBox(){
			if(chkGiven == null)
				chkGiven = (CheckBox) base.findViewById(R.id.custom_tika_alarm_chkGiven);
			return chkGiven;
		}
		
	public TextView getTimeView(){
			if(txtTime == null)
				txtTime = (TextView) base.findViewById(R.id.custom_tika_alarm_txtTime);
			return txtTime;
		}
	public Button getButton(){
		if(btnAlarm == null)
			btnAlarm = (Button) base.findViewById(R.id.custom_tika_alarm_btnAlarm);
		return btnAlarm;
	}
		
	}
	
	@SuppressWarnings("deprecation")
	private class MyCustomAdapter extends ArrayAdapter<String>{
		/**
		 * Own list of the shown names, read by position in getView.
		 */
		List<String> tikaNameList = new ArrayList<String>();
		public MyCustomAdapter(Context context, int textViewResourceId,List<String> obj) {
			super(context, textViewResourceId, obj);
			this.tikaNameList.addAll(obj);
			// nameList holds the same labels by position, for the alarm intents.
			nameList.addAll(obj);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder when Android passes one in.
			ViewHolder holder;
			if(convertView==null){
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.custom_tika_alarm, parent, false);
				holder = new ViewHolder();
				holder.txtTitle = (TextView)convertView.findViewById(R.id.custom_tika_alarm_txtName);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The activity-wide tikaName ends up holding the last bound row's name.
			tikaName = tikaNameList.get(position);
			holder.txtTitle.setText(tikaName);
			
			final EditHolder editHolder = new EditHolder(convertView);
			
			// Stored times use yyyy-MM-dd HH:mm:ss; the parsed fields are rebuilt below with
			// two-digit padding.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateTime = null;
			try {
				dateTime = dateFormat.parse(tikaTarikh.get(position));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			DecimalFormat formatter = new DecimalFormat("00");

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateTime);
			final int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, so a month index of 2 becomes 3 here and is printed
			// as 03.
			final int month = cal.get(Calendar.MONTH)+1;
			final int day = cal.get(Calendar.DAY_OF_MONTH);
			final int hour = cal.get(Calendar.HOUR_OF_DAY);
			final int minute = cal.get(Calendar.MINUTE);
			
			SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
			// The row shows the time day-first, in dd-MM-yyyy HH:mm:ss.
			editHolder.getTimeView().setText(formattedDate.format(dateTime));
			// Rebuilt due time with seconds forced to 00, for example hour 9 and minute 5 give
			// 09:05:00; it is captured for this bind only.
			final String dueDateString = year+"-"+formatter.format(month)+"-"+formatter.format(day)+" "+formatter.format(hour)+":"+formatter.format(minute)+":00";
			// Bengali rows draw the time in a font bundled in assets.
			if(lang.equals("বাংলা"))
				editHolder.getTimeView().setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf"));
			// A recycled row still has the listener of the vaccine it showed before; it is dropped
			// so that setting this vaccine's state does not mark that one.
			editHolder.getCheckBox().setOnCheckedChangeListener(null);
			// A given vaccine shows a checked box and a disabled alarm button; otherwise the
			// button is enabled.
			if(checkedList.get(position).equals("1")){
				editHolder.getCheckBox().setChecked(true);
				editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_disable);
				editHolder.getButton().setEnabled(false);
			}
			else{
				editHolder.getCheckBox().setChecked(false);
				editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_ontouch);
				editHolder.getButton().setEnabled(true);
			}
			
			
			// Checking marks the vaccine given and shuts off its alarm; unchecking reopens the
			// alarm button; both need a connection.
			editHolder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						if(aHandler.isConnectedToInternet()){
							DB_BabyInfo db = new DB_BabyInfo(TikaDetails.this);
							// The alarm id is read after the given flag is stored, to rebuild the
							// PendingIntent of any scheduled alarm.
							db.updateTikaGiven(userId, babyId, tikaIdList.get(position), "1");
							int idAlarm = db.getAlarmId(userId, babyId, tikaIdList.get(position));
							db.close();
							//turn off alarm
							editHolder.getButton().setBackgroundResource(0);
							editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_disable);
							editHolder.getButton().setEnabled(false);
							
							//cancel the scheduled alarm
		                    Intent intent = new Intent(TikaDetails.this, AlarmService.class);
		                    intent.putExtra("userId",userId);
		                    intent.putExtra("name",childName);
		                    intent.putExtra("id",babyId);
		                    intent.putExtra("lang",lang);
		                    intent.putExtra("alarmID", idAlarm);
		                    intent.putExtra("tika", nameList.get(position));
		                    intent.putExtra("tikaId", tikaIdList.get(position));
		                    PendingIntent pendingIntent = PendingIntent.getService(TikaDetails.this, idAlarm, intent, 0);

		                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		                    alarmManager.cancel(pendingIntent);
		                    
		                    // Sends the vaccine's due time, not an alarm time, with status 1.
		                    new SetAlerm().execute(tikaIdList.get(position),dueDateString,"1");
		                    //tag google
							MyApplication.getInstance().trackEvent("Alarm", "Alarm Given", "Checked Tika As Given");
		                    DB_BabyInfo db1 = new DB_BabyInfo(TikaDetails.this);
							// The first flag passed is the same value written to alarmList for
							// this row.
							db1.updateAlarm(userId, babyId, tikaIdList.get(position), "0","1");
							db1.close();
							// Keeps the in-memory flags in step so a rebound row shows the change.
							checkedList.set(position,"1");
							alarmList.set(position,"0");
						}
						else{
							// The box is put back without this listener, which would answer the uncheck with a
							// second dialog.
							buttonView.setOnCheckedChangeListener(null);
							editHolder.getCheckBox().setChecked(false);
							buttonView.setOnCheckedChangeListener(this);
							aHandler.ShowNoConnectionDialog();
						}
					}
					else{
						// Unchecking re-enables the alarm button, posts status 2 and clears the
						// given flag; offline, only the no-connection dialog is shown.
						if(aHandler.isConnectedToInternet()){
							//turn on alarm
							editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_ontouch);
							editHolder.getButton().setEnabled(true);
							new SetAlerm().execute(tikaIdList.get(position),dueDateString,"2");
							
							DB_BabyInfo db = new DB_BabyInfo(TikaDetails.this);
							db.updateTikaGiven(userId, babyId, tikaIdList.get(position), "0");
							db.close();
							checkedList.set(position,"0");
							MyApplication.getInstance().trackEvent("Alarm", "Alarm Not Given", "Checked Tika As Not Given");
						}
						else{
							aHandler.ShowNoConnectionDialog();
						}
					}
				}
			});

			//for alarm button
			if(alarmList.get(position).equals("1"))
				editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_off);
			else if(checkedList.get(position).equals("1"))
				editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_disable);
			else
				editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_ontouch);
			
			// Reads the alarm flag from the database rather than alarmList: 0 opens the date then
			// time pickers to set an alarm, 1 stops it.
			editHolder.getButton().setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					DB_BabyInfo db = new DB_BabyInfo(TikaDetails.this);
					String status = db.getAlarm(userId, babyId, tikaIdList.get(position));
					db.close();
					if(status.equals("0")){
						final View dialogView = View.inflate(TikaDetails.this, R.layout.date_picker, null);
						final AlertDialog alertDialog = new AlertDialog.Builder(TikaDetails.this).create();
						// The picker starts on the due date; Calendar and DatePicker both count
						// months from zero, so the month passes through unchanged.
						final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
						Button btn = (Button) dialogView.findViewById(R.id.date_set);
						if(lang.equals("বাংলা"))
							btn.setText("সেট");
						if(lang.equals("English"))
							btn.setText("Set");
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dateTime = null;
						try{
							dateTime = dateFormat.parse(dueDateString);
						}catch(ParseException e){
							e.printStackTrace();
						}
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(dateTime);
				        int year = cal.get(Calendar.YEAR);
				        int month = cal.get(Calendar.MONTH);
				        int day = cal.get(Calendar.DAY_OF_MONTH);
				        datePicker.updateDate(year, month, day);
				        
				        
				        dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
					        @Override
					        @SuppressLint("SimpleDateFormat")
					        public void onClick(View v) {
					        	// DatePicker months are zero-based, so one is added for the date
					        	// string.
					        	DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
					        	int day = datePicker.getDayOfMonth();
			                    int month = datePicker.getMonth()+1;
			                    int year = datePicker.getYear();
					            // The date dialog closes before the time dialog is built; the
					            // names declared next shadow the outer dialog and view.
					            alertDialog.dismiss();
					            
					            final View dialogView = View.inflate(TikaDetails.this, R.layout.time_picker, null);
								final AlertDialog alertDialog = new AlertDialog.Builder(TikaDetails.this).create();
								Button btn = (Button) dialogView.findViewById(R.id.date_set);
								if(lang.equals("বাংলা"))
									btn.setText("সেট");
								if(lang.equals("English"))
									btn.setText("Set");
								
								// The time picker layout reuses the date_set id for its button.
								dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
							        @Override
							        @SuppressLint("SimpleDateFormat")
							        public void onClick(View v) {
							        	TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
							        	int hour = timePicker.getCurrentHour();
							        	int minute = timePicker.getCurrentMinute();
							        	String seconds = "00";

							        	alertDialog.dismiss();
							        	// Built without padding, for example month 3, day 5, hour
							        	// 9, minute 7 give -3-5 9:7:00; parsing with this pattern
							        	// accepts the unpadded digits.
							        	date = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+seconds;
							        	
							        	long now = System.currentTimeMillis();
					            		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					            		Date present = null;
					            		Date alarm = null;
					            		Date dueDate = null;
					            		try {
					            			present = new Date(now);
					            			alarm = sdfDate.parse(date);
					            			dueDate = sdfDate.parse(dueDateString);
					            		    
					            		} catch (ParseException e) {
					            			e.printStackTrace();
					            		}
					            		
					            		// A negative difference means the chosen time lies after
					            		// now.
					            		long different = present.getTime() - alarm.getTime();
					            		
					            		//the alarm must lie in the future
					            		if(different < 0){
					            			// Days from the chosen time to the due date, truncated
					            			// toward zero: 10 days before the due date gives 10
					            			// and is refused; 3 days 5 hours gives 3; 12 hours
					            			// after the due date gives 0; any time later gives a
					            			// negative count.
					            			different = dueDate.getTime() - alarm.getTime();
					            			long secondsInMilli = 1000;
					            			long minutesInMilli = secondsInMilli * 60;
					            			long hoursInMilli = minutesInMilli * 60;
					            			long daysInMilli = hoursInMilli * 24;
					            			long count = 0;
					            			long days = different / daysInMilli;
					            			//only allowed within 7 days before the due date
					            			if(days >=7){
					            				WarningDialog(1);
					            			}
					            			else{
						            			// When the due date has already passed, the
						            			// thank-you note is shown once and count keeps it
						            			// from showing again below.
						            			if(present.getTime() - dueDate.getTime() > 0 && count == 0){
						            				WarningDialog(2);
						            				count++;
						            			}
					            			
									        	// The chosen time becomes the alarm's trigger time.
									        	Calendar cal = Calendar.getInstance();
									        	cal.setTime(alarm);
				
									            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									    		Date dateTime = null;
									    		try{
									    			// The padded string is parsed again for the row's
									    			// text; the same padded text is stored and sent as
									    			// set.
									    			dateTime = dateFormat.parse(year+"-"+formatter.format(month)+"-"+formatter.format(day)+" "+formatter.format(hour)+":"+formatter.format(minute)+":"+seconds);
									    		}catch(ParseException e){
									    			e.printStackTrace();
									    		}
				
									            SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
									    		editHolder.getTimeView().setText(formattedDate.format(dateTime));
								    			String set = year+"-"+formatter.format(month)+"-"+formatter.format(day)+" "+formatter.format(hour)+":"+formatter.format(minute)+":"+seconds;
									    		if(aHandler.isConnectedToInternet()){
									    			// Posts status 0 with the chosen time, sets the
									    			// alarm flag and stores the chosen time as the
									    			// vaccine's date; updateTikaTarikh returns the id
									    			// used as the request code.
									    			new SetAlerm().execute(tikaIdList.get(position),set,"0");
													DB_BabyInfo db = new DB_BabyInfo(TikaDetails.this);
													db.updateAlarm(userId, babyId, tikaIdList.get(position), "1","1");
													int idAlarm = db.updateTikaTarikh(userId, babyId, tikaIdList.get(position), set);
													db.close();
													
								                    Intent intent = new Intent(TikaDetails.this, AlarmService.class);
								                    intent.putExtra("userId",userId);
								                    intent.putExtra("name",childName);
								                    intent.putExtra("id",babyId);
								                    intent.putExtra("lang",lang);
								                    intent.putExtra("alarmID", idAlarm);
								                    intent.putExtra("tika", nameList.get(position));
								                    intent.putExtra("tikaId", tikaIdList.get(position));
								                    // FLAG_UPDATE_CURRENT puts these extras into any
								                    // matching PendingIntent, so the service gets the
								                    // current values; the same request code is used when
								                    // the alarm is cancelled.
								                    PendingIntent pendingIntent = PendingIntent.getService(TikaDetails.this, idAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

								                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								                    // RTC_WAKEUP fires at wall-clock time and wakes the
								                    // device.
								                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
								                    editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_off);
								                    alarmList.set(position,"1");
								                    // tikaTarikh gets the new time, but this row's
								                    // dueDateString keeps the old one until the row is
								                    // bound again.
								                    tikaTarikh.set(position,set);
								                    if(lang.equals("বাংলা"))
														Toast.makeText(TikaDetails.this, "আপনি সফলভাবে এলার্ম সেট করেছেন", Toast.LENGTH_SHORT).show();
												    if(lang.equals("English"))
														Toast.makeText(TikaDetails.this, "You have successfully set your alarm", Toast.LENGTH_SHORT).show();
												    
						            			// The note appears for 1 to 7 days or a negative
						            			// count if not shown yet; a count of 0 with the due
						            			// date still ahead shows none.
						            			if(days <= 7 && days > 0 && count == 0){
						            				WarningDialog(2);
						            				count++;
						            			}
										            			
										            if(days<0 && count == 0){
										            	WarningDialog(2);
										            	count++;
						            			}
						            			MyApplication.getInstance().trackEvent("Alarm", "Alarm Set", "Successfully Set Tika Alarm");
									    		}
									    		else{
									    			aHandler.ShowNoConnectionDialog();
									    		}
					            			}
					            		}
					            		else{
					            			WarningDialog(0);
					            		}
							            
							            // Dismisses the time dialog again after any warning dialog
							            // has been opened.
							            alertDialog.dismiss();
							        }
							    });
							    alertDialog.setView(dialogView);
							    alertDialog.show();
					        }
					    });
					    // Only the date dialog is shown here; the time dialog is created from its
					    // Set button.
					    alertDialog.setView(dialogView);
					    alertDialog.show();
					}
					
					// Stopping cancels the scheduled alarm and clears the flag; the last
					// updateAlarm call writes 0, the same value put into alarmList.
					if(status.equals("1")){
						if(aHandler.isConnectedToInternet()){
							db = new DB_BabyInfo(TikaDetails.this);
							db.updateAlarm(userId, babyId, tikaIdList.get(position), "1","1");
							int idAlarm = db.getAlarmId(userId, babyId, tikaIdList.get(position));
							db.close();
							
		                    Intent intent = new Intent(TikaDetails.this, AlarmService.class);
		                    intent.putExtra("userId",userId);
		                    intent.putExtra("name",childName);
		                    intent.putExtra("id",babyId);
		                    intent.putExtra("lang",lang);
		                    intent.putExtra("alarmID", idAlarm);
		                    intent.putExtra("tika", nameList.get(position));
		                    intent.putExtra("tikaId", tikaIdList.get(position));
		                    PendingIntent pendingIntent = PendingIntent.getService(TikaDetails.this, idAlarm, intent, 0);

		                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		                    alarmManager.cancel(pendingIntent);
		                    
		                    // Status 2 is sent with the due time captured when the row was bound.
		                    new SetAlerm().execute(tikaIdList.get(position),dueDateString,"2");
		                    DB_BabyInfo db1 = new DB_BabyInfo(TikaDetails.this);
							db1.updateAlarm(userId, babyId, tikaIdList.get(position), "0","1");
							db1.close();
							
							alarmList.set(position,"0");
		                    editHolder.getButton().setBackgroundResource(R.drawable.button_alarm_ontouch);
	                    	MyApplication.getInstance().trackEvent("Alarm", "Alarm Stop", "Successfully Stop Tika Alarm");
	                    	if(lang.equals("বাংলা"))
								Toast.makeText(TikaDetails.this, "আপনি সফলভাবে এলার্ম বন্ধ করেছেন", Toast.LENGTH_SHORT).show();
						    if(lang.equals("English")){
						    	Toast.makeText(TikaDetails.this, "You have successfully stopped your alarm", Toast.LENGTH_SHORT).show();
						    }
						}
						else{
		    				aHandler.ShowNoConnectionDialog();
		    			}
					}
				}
			});
			return convertView;
		}
		
	}
}
