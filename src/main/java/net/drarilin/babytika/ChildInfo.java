/*
 * Runs a registration screen where a parent enters a child's name, photo, gender and birth date
 * and time, plus a mobile number, e-mail and password, and posts them to a web service. onCreate
 * picks a layout from the stored language, binds views through Initialize and wires the buttons.
 * After runtime permission checks, the photo arrives in onActivityResult, either from a
 * CaptureImage activity or from the media gallery, and is kept as a Base64 JPEG in imageString.
 * The calendar icon opens a date dialog and then a time dialog, which fill birthDate and dob and
 * show the child's age. Submit copies the fields with SetValuesFromUI, runs ValidateForm, requires
 * a birth date and a network connection, and then starts AttemptRegister, which on success opens
 * Verification and closes this screen.
 */
package net.drarilin.babytika;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GetRoundShapeImage;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are state shared by the listeners, onActivityResult and the AttemptRegister task.
 * lang is set in onCreate before any of them can run, and most user-facing text is chosen by
 * comparing it with the two language values.
 */
public class ChildInfo extends Activity {
	ImageView imgChildPhoto;
	ImageView imgCalender;
	ToggleButton tbtnGender;
	TextView txtBirthDate,txtChildMonthsTitle,txtChildDaysTitle,txtChildMonths,txtChildDays;
	EditText edtChildName,edtNumber,edtMail,edtPassword;
	Button btnImageChange,btnSubmit,btnClear;
	ProgressDialog aProgressDialog;
	String lang,childName,phone,mail,password;
	/**
	 * These first hold the day, the 1-based month and the year picked in the date dialog. After a
	 * valid time is set, they are overwritten with the child's age: year becomes whole years,
	 * months becomes total months with the years folded in, and days becomes leftover days.
	 */
	int days,months,year;
	/**
	 * These hold the hour and minute part of the age within the last day. They are shown only when
	 * the age is under one day.
	 */
	long hours,minutes;
	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to know
	 * which picker to open once access is granted.
	 */
	final static int CAMERA_PERMISSIONS_REQUEST = 1;
	final static int GALLARY_PERMISSIONS_REQUEST = 2;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to tell a camera
	 * result from a gallery result.
	 */
	static final int IMAGE_CAPTURE = 100;
	static final int IMAGE_GALLERY = 200;
	/**
	 * imageString stays empty until a photo is processed, so registering without a photo sends an
	 * empty "image" value. birthDate is the d/m/y text shown on screen, and submit treats an empty
	 * value as "no date picked". dob is the y-m-d form sent to the server.
	 */
	String imageString="",birthDate="",dob="";
	/**
	 * Changes only through the toggle listener: checked gives "female", unchecked gives "male".
	 */
	String gender = "male";
	/**
	 * Used only at submit, to test for a network before starting AttemptRegister or to show its
	 * no-connection dialog.
	 */
	ConnectivityHandler aHandler=new ConnectivityHandler(this);
	
	/**
	 * Must run after setContentView, because findViewById searches the current content view. Both
	 * layouts must therefore carry every one of these ids.
	 */
	void Initialize(){
		imgChildPhoto=(ImageView)findViewById(R.id.child_info_imgChildPhoto);
		imgCalender=(ImageView)findViewById(R.id.child_info_imgCalender);
		tbtnGender=(ToggleButton)findViewById(R.id.child_info_toggleGender);
		txtBirthDate=(TextView)findViewById(R.id.child_info_txtDate);
		txtChildMonthsTitle=(TextView)findViewById(R.id.child_info_txtMonthTitle);
		txtChildDaysTitle=(TextView)findViewById(R.id.child_info_txtDayTitle);
		txtChildMonths=(TextView)findViewById(R.id.child_info_txtMonth);
		txtChildDays=(TextView)findViewById(R.id.child_info_txtDay);
		edtChildName=(EditText)findViewById(R.id.child_info_edtChildName);
		edtNumber=(EditText)findViewById(R.id.child_info_edtNumber);
		edtMail=(EditText)findViewById(R.id.child_info_edtMail);
		edtPassword=(EditText)findViewById(R.id.child_info_edtPass);
		btnImageChange=(Button)findViewById(R.id.child_info_btnImageChange);
		btnSubmit=(Button)findViewById(R.id.child_info_btnSubmit);
		btnClear=(Button)findViewById(R.id.child_info_btnClear);
	}
	
	/**
	 * Copies the text fields into the shared strings. ValidateForm and AttemptRegister read only
	 * these copies, so this must run before either of them.
	 */
	void SetValuesFromUI(){
		childName=edtChildName.getText().toString();
		phone=edtNumber.getText().toString();
		mail=edtMail.getText().toString();
		password=edtPassword.getText().toString();
	}
	/**
	 * Runs every check without stopping at the first failure. Each failing check shows its own
	 * toast and turns that field's hint red, so several toasts can queue at once. The result is
	 * true only if all checks pass.
	 */
	public boolean ValidateForm() {
        boolean isInputsValid = true;
        if (childName.length() == 0) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "আপনার শিশুর নাম দিন", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "Child's Name can not be empty", Toast.LENGTH_SHORT).show();
            }
            edtChildName.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
            edtChildName.setHintTextColor(Color.GRAY);
        }
        // An empty number fails this check and also the pattern check below, so it produces two
        // toasts.
        if (phone.length() == 0) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "আপনার মোবাইল নম্বর দিন", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "Mobile Number can not be empty", Toast.LENGTH_SHORT).show();
            }
            edtNumber.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
        	edtNumber.setHintTextColor(Color.GRAY);
        }
        // matches() tests the whole string, so the number must be exactly 11 digits beginning with
        // 01, with no spaces or a leading plus sign.
        if (!phone.matches("01[0-9]{9}")) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "১১ ডিজিটের মোবাইল নম্বর দিন", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "Please provide 11 digit valid mobile number", Toast.LENGTH_SHORT).show();
            }
            edtNumber.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
        	edtNumber.setHintTextColor(Color.GRAY);
        }
        if (mail.length() == 0) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "আপনার ই-মেইল দিন", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "E-mail can not be empty", Toast.LENGTH_SHORT).show();
            }
            edtMail.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
        	edtMail.setHintTextColor(Color.GRAY);
        }
        // An empty address also fails here, after the emptiness check above, so it likewise shows
        // two messages.
        if (!IsValidEmail(mail)) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "ই-মেইলটি বৈধ ন\u09df", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "E-mail is not valid", Toast.LENGTH_SHORT).show();
            }
            edtMail.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
        	edtMail.setHintTextColor(Color.GRAY);
        }
        if (password.length() == 0) {
            if (lang.equals("বাংলা")) {
                Toast.makeText(ChildInfo.this, "আপনার পাসও\u09dfার্ড দিন", Toast.LENGTH_SHORT).show();
            }
            if (lang.equals("English")) {
                Toast.makeText(ChildInfo.this, "Password can not be empty", Toast.LENGTH_SHORT).show();
            }
            edtPassword.setHintTextColor(Color.RED);
            isInputsValid = false;
        }
        else {
        	edtPassword.setHintTextColor(Color.GRAY);
        }
        return isInputsValid;
    }
	/**
	 * Uses the platform's EMAIL_ADDRESS pattern with a full match, and returns false for null
	 * instead of throwing.
	 */
	boolean IsValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session's stored language selects the layout, the font and every message. Only the
		// two literal values compared below are handled.
		SessionManager session=new SessionManager(getApplicationContext());
		lang=session.GetLanguageFromSharedPreferences();
		
		if(lang.equals("বাংলা")){
			setContentView(R.layout.child_info);
		}
		if(lang.equals("English")){
			setContentView(R.layout.child_info_en);
		}
		
		Initialize();
		
		// Shows the bundled default photo, cropped to a round shape, until the user picks or takes
		// a photo.
		GetRoundShapeImage imageObject = new GetRoundShapeImage(
				BitmapFactory.decodeResource(getResources(),R.drawable.photo_default));
		imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
		
		// For the Bengali setting, the number field gets the bundled font so that its digits
		// render in that script.
		if (lang.equals("বাংলা")) {
			Typeface type=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
			edtNumber.setTypeface(type);
		}
		
		tbtnGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	gender = "female";
                }
                else{
                	gender = "male";
                }
            }
		});
		
		btnClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the name, number and password fields and the date label. Emptying
				// birthDate makes submit ask for a birth date again.
				edtChildName.setText("");edtNumber.setText("");edtPassword.setText("");
				birthDate="";
				if (lang.equals("বাংলা")) {
					txtBirthDate.setText("জন্ম তারিখ");
				}
				if(lang.equals("English")){
					txtBirthDate.setText("date of birth");
				}
				txtChildMonths.setText("");
				txtChildDays.setText("");
			}
		});
		
		btnImageChange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				// The holder keeps the two chooser buttons and is stored as the view's tag.
				final ViewHolder holder=new ViewHolder();
				final Dialog settingsDialog = new Dialog(ChildInfo.this);
				// requestFeature must be called before setContentView on the dialog; calling it
				// afterwards throws.
				settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View convertView = vi.inflate(R.layout.add_image_option, null);
				settingsDialog.setContentView(convertView);
				holder.btnGallery=(Button)convertView.findViewById(R.id.add_image_btnGallery);
				holder.btnCapture=(Button)convertView.findViewById(R.id.add_image_btnCapture);
				convertView.setTag(holder);
		          
				if (lang.equals("বাংলা")) {
					holder.btnGallery.setText("গ্যালারি থেকে নির্বাচন করুন");
					holder.btnCapture.setText("ছবি তুলুন");
				}
				if(lang.equals("English")){
					holder.btnGallery.setText("Select from gallery");
					holder.btnCapture.setText("Take a picture");
				}
				
				holder.btnGallery.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes the chooser before the permission request or the picker takes
						// over the screen.
						settingsDialog.cancel();
						getPermissionToGallary();						
				   }
				});
				
				holder.btnCapture.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						settingsDialog.cancel();
						// Either opens the camera activity directly or first asks for the camera
						// permission; the result then comes back through onActivityResult or
						// onRequestPermissionsResult.
						getPermissionToCamera();
				   }
				});
				settingsDialog.show();
			}
		});
		
		imgCalender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Birth date entry takes two steps. The date dialog's Set button stores the date
				// and then builds and shows the time dialog, whose own Set button does the age
				// calculation.
				final View dialogView = View.inflate(ChildInfo.this, R.layout.date_picker, null);
		        final AlertDialog alertDialog = new AlertDialog.Builder(ChildInfo.this).create();
		        Button btn=(Button)dialogView.findViewById(R.id.date_set);
		        if (lang.equals("বাংলা")) {
					btn.setText("সেট");
				}
		        if(lang.equals("English")){
		        	btn.setText("Set");
		        }
		        dialogView.findViewById(R.id.date_set).setOnClickListener(new OnClickListener() {
		            @SuppressLint("SimpleDateFormat")
					@Override
		            public void onClick(View v) {
		                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);		       
		                days = datePicker.getDayOfMonth();
		                // DatePicker months are zero-based, so 1 is added to get a calendar month,
		                // for example March reads as 2 and becomes 3.
		                months = datePicker.getMonth() + 1;
		                year = datePicker.getYear();
		                
		                alertDialog.dismiss();
		                // The time dialog's button reuses the date_set id from its own layout, so
		                // the lookup is made in dialogView1 and not in the date dialog's view.
		                final View dialogView1 = View.inflate(ChildInfo.this, R.layout.time_picker, null);
		                final AlertDialog alertDialog1 = new AlertDialog.Builder(ChildInfo.this).create();
		                Button btn=(Button)dialogView1.findViewById(R.id.date_set);
		                if (lang.equals("বাংলা")) {
		        			btn.setText("সেট");
		        		}
		                if(lang.equals("English")){
		                	btn.setText("Set");
		                }
		                dialogView1.findViewById(R.id.date_set).setOnClickListener(new OnClickListener() {
		                    @SuppressLint("SimpleDateFormat")
							@Override
		                    public void onClick(View v) {
		                        TimePicker timePicker = (TimePicker) dialogView1.findViewById(R.id.time_picker);		       
		                        int hour = timePicker.getCurrentHour();
		                        int minute = timePicker.getCurrentMinute();
		                        int second = 0;
		                        
		                        alertDialog1.dismiss();
		                        long now = System.currentTimeMillis();
		                        // The parts are joined without zero padding, for example day 5,
		                        // month 3, hour 8 and minute 7 give "5.3.<year> 8:7:0".
		                        // SimpleDateFormat still reads them, because each numeric field
		                        // ends at the next separator.
		                        String dateInString = days+"." + months + "." + year+" "+hour+":"+minute+":"+second;
		                        Date currentDate= null,startDate = null;
		                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		                        try {
									currentDate = new Date(now);
									startDate=sdf.parse(dateInString);
								} catch (ParseException e) {
									e.printStackTrace();
								}
		                        
		                        // The number of milliseconds from the picked birth moment to now.
		                        // A value of zero or less means the pick is now or in the future.
		                        long different = (currentDate.getTime()) - (startDate.getTime());
		                        if(different>0){
		                        	// Both strings are built from the picked date before year,
		                        	// months and days are overwritten with age values further
		                        	// down. Moving them below that point would store the age
		                        	// instead of the date.
		                        	birthDate = days+"/" + months + "/" + year+" "+hour+":"+minute+":"+second;
		                        	dob= year+"-" + months + "-" + days+" "+hour+":"+minute+":"+second;
		                        	if (lang.equals("বাংলা")) {
		                        		txtBirthDate.setText(birthDate);
		                        		Typeface type=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
		                    			txtBirthDate.setTypeface(type);
		                        	}
			                        if(lang.equals("English")){
			                        	txtBirthDate.setText(birthDate);
			                        }
			                        // A day is 86,400,000 ms.
			                        long secondsInMilli = 1000;
			                        long minutesInMilli = secondsInMilli * 60;
			                        long hoursInMilli = minutesInMilli * 60;
			                        long daysInMilli = hoursInMilli * 24;
			 
			                        // Keeps only the part of the difference under one full day.
			                        // For example, 2.5 days leaves 43,200,000 ms, that is 12
			                        // hours.
			                        different = different % daysInMilli;
			                        
			                        // Converts the remainder to whole minutes and then splits it.
			                        // For example, 9,000,000 ms gives 9,000 s, which is 150
			                        // minutes, so minutes is 30 and hours is 2.
			                        long elapsedTime = TimeUnit.MILLISECONDS.toSeconds(different)/60;
			                        minutes  = elapsedTime % 60;
			                        elapsedTime = elapsedTime/60;
			                        hours = elapsedTime % 24;
			                        
			                        // A Joda period split into years, months, days and time
			                        // between birth and now. Month and year lengths come from the
			                        // calendar and not from fixed day counts.
			                        Period p = new Period(new DateTime(startDate), new DateTime(currentDate), PeriodType.yearMonthDayTime());
			                        year=p.getYears();
			                        months=p.getMonths();
			                        
			                        Calendar cal= Calendar.getInstance();
			                        cal.setTime(currentDate);
			                        cal.add(Calendar.MONTH, months);
			                        
			                        Period p1 = new Period(new DateTime(startDate), new DateTime(currentDate), PeriodType.yearMonthDayTime());
			                        // Days left over after whole months. The hours and minutes
			                        // beyond them are not shown in this branch.
			                        days=p1.getDays();
			                        
			                        // Shows the age in months only. For example, 1 year and 3
			                        // months becomes 15 months.
			                        if(year!=0){
			                        	months+=year*12;
			                        }		                        
			                        // With the years folded in, zero months and zero days means
			                        // the child is less than a day old. In that case the month and
			                        // day views show hours and minutes, and their titles are
			                        // swapped.
			                        if(days==0&&months==0){
			                        	if (lang.equals("বাংলা")) {
					                		txtChildMonths.setText(String.valueOf(hours));
					                		txtChildMonthsTitle.setText("ঘণ্টা");
					                		Typeface type=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
					                		txtChildMonths.setTypeface(type);
					                		
					                		txtChildDays.setText(String.valueOf(minutes));
					                		txtChildDaysTitle.setText("মিনিট");
					                		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
					                		txtChildDays.setTypeface(type2);
					                	}
					                    if(lang.equals("English")){
					                    	txtChildMonths.setText(String.valueOf(hours));
					                		txtChildDays.setText(String.valueOf(minutes));
					                		// English titles use the singular for 0 and 1 and the
					                		// plural from 2 up.
					                		if(hours<2){
					                			txtChildMonthsTitle.setText("Hour");
					                		}
					                		else{
					                			txtChildMonthsTitle.setText("Hours");
					                		}
					                		if(minutes<2){
					                			txtChildDaysTitle.setText("Minute");
					                		}
					                		else{
					                			txtChildDaysTitle.setText("Minutes");
					                		}
					                    }
			                        }
			                        else{
			                        	if (lang.equals("বাংলা")) {
					                		txtChildMonths.setText(String.valueOf(months));
					                		txtChildMonthsTitle.setText("মাস");
					                		Typeface type=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
					                		txtChildMonths.setTypeface(type);
					                		
					                		txtChildDays.setText(String.valueOf(days));
					                		txtChildDaysTitle.setText("দিন");
					                		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf");
					                		txtChildDays.setTypeface(type2);
					                	}
					                    if(lang.equals("English")){
					                    	txtChildMonths.setText(String.valueOf(months));
					                		txtChildDays.setText(String.valueOf(days));
					                		if(months<2){
					                			txtChildMonthsTitle.setText("Month");
					                		}
					                		else{
					                			txtChildMonthsTitle.setText("Months");
					                		}
					                		if(days<2){
					                			txtChildDaysTitle.setText("Day");
					                		}
					                		else{
					                			txtChildDaysTitle.setText("Days");
					                		}
					                    }
			                        }
		                        }
		                        else{
		                        	// A birth moment that is not in the past leaves birthDate, dob
		                        	// and the age views as they were and only warns.
		                        	WarningDialog();
		                        }
		                        alertDialog1.dismiss();
		                    }
		                });
		                // The time dialog is shown only after its Set listener is attached, so a
		                // tap always reaches the handler above.
		                alertDialog1.setView(dialogView1);
		                alertDialog1.show();
		            }
		        });
		        alertDialog.setView(dialogView);
		        alertDialog.show();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters here. The fields are copied, then validated, then the birth date
				// is checked, and the network is checked last, so the request starts only when all
				// of these pass.
				SetValuesFromUI();
				if(ValidateForm()){
					// birthDate is filled only by a past date-and-time pick, so an empty value
					// means none was accepted.
					if(birthDate.equals("")){
						if (lang.equals("বাংলা")) {
							Toast.makeText(ChildInfo.this, "আপনার শিশুর জন্ম তারিখ দিন", Toast.LENGTH_SHORT).show();
						}
						if(lang.equals("English")){
							Toast.makeText(ChildInfo.this, "Date of Birth can not be empty", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						if(aHandler.isConnectedToInternet()){
							new AttemptRegister().execute();
						}
						else{
							aHandler.ShowNoConnectionDialog();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Holds the two buttons of the image source dialog.
	 */
	class ViewHolder{
		Button btnGallery,btnCapture;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A camera result is expected to carry the JPEG bytes in an "imageByteArray" extra set by
		// CaptureImage.
		if (requestCode == IMAGE_CAPTURE) {
			Bitmap myBitmap=null,rotatebitmap;
			if (resultCode == RESULT_OK) {
				try {
					// A missing intent, missing extra or undecodable bytes throws here, and the
					// catch below only shows a retry toast, leaving the previous photo and
					// imageString as they were.
					byte[] byteArray = intent.getExtras().getByteArray("imageByteArray");
					myBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);	
					Matrix matrix = new Matrix();
					// Every captured frame is turned 90 degrees without looking at its orientation
					// data.
					int rotate = 90;					
					matrix.postRotate(rotate);
					rotatebitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
							myBitmap.getHeight(), matrix, true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Recompressed at JPEG quality 20 to keep the Base64 upload small. The same
					// bytes feed both the round preview and imageString, so the preview matches
					// what is sent.
					rotatebitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
					byte[] imgData = baos.toByteArray();
					GetRoundShapeImage imageObject = new GetRoundShapeImage(
							BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
					imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
					// Base64.DEFAULT wraps output with line breaks every 76 characters. The server
					// has to accept that.
					imageString = Base64.encodeToString(imgData, Base64.DEFAULT);
				}
				catch (Exception e) {
					if (lang.equals("বাংলা")) {
						Toast.makeText(ChildInfo.this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();
					}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Sorry! Please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				//user cancelled Image capture
			}			
			else {
				// A result code other than OK or canceled shows the retry message with the
				// application context.
				try{
					if (lang.equals("বাংলা")) {
						Toast.makeText(getApplicationContext(), "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_SHORT).show();
					}
					if(lang.equals("English")){
						Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e){
					if (lang.equals("বাংলা")) {
						Toast.makeText(ChildInfo.this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();
					}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Sorry! Please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		if(requestCode ==IMAGE_GALLERY){
			if(resultCode == RESULT_OK){
				Cursor cursor = null;
				try{
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column, because both the decoder and ExifInterface below are given that
					// path.
					Uri selectedImage = intent.getData();
			        String[] filePathColumn = { MediaStore.Images.Media.DATA };
			        cursor = getContentResolver().query(selectedImage,
			                filePathColumn, null, null, null);
			        // Only the first row is read. A URI that returns no row or no path makes the
			        // calls below throw, and the catch block handles it.
			        cursor.moveToFirst();
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String imgDecodableString = cursor.getString(columnIndex);
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        Bitmap myBitmap = BitmapFactory.decodeFile(imgDecodableString);
			        // The picked file is compressed at quality 50 and decoded again before
			        // scaling, so the scaled image starts from that compressed copy.
			        myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);							        
			        byte[] byteArrayImage = baos.toByteArray();
			        ByteArrayOutputStream bos = new ByteArrayOutputStream();			       							        
			        Bitmap resizedImage = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
			        // Orientation is read from the original file's EXIF data, since the
			        // recompressed bitmap carries none.
			        ExifInterface exif = new ExifInterface (cursor.getString(columnIndex));
				    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				    // Scales to a width of 512 pixels and keeps the aspect ratio. For example,
				    // 2048 by 1536 gives a ratio of 0.25 and a new height of 384. Smaller images
				    // are scaled up the same way.
				    double ratio = (512.0/resizedImage.getWidth());
				    int nh = (int) ( resizedImage.getHeight() * ratio );
					resizedImage = Bitmap.createScaledBitmap(resizedImage, 512, nh, true);
			        // This orientation means the image must be turned 90 degrees clockwise to
			        // display upright. Other orientation values are left as stored.
			        if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
			        	Matrix matrix = new Matrix();
					    matrix.postRotate(90);
					    resizedImage = Bitmap.createBitmap(resizedImage,0,0,resizedImage.getWidth(),
					        		 resizedImage.getHeight(),matrix,true);
			        }

			        // The cursor is closed here, or in the catch block when an exception comes
			        // earlier.
			        cursor.close();			               
			        // Compressed again at quality 50 after scaling and rotation. These bytes
			        // become both the round preview and the Base64 string sent as "image".
			        resizedImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			        byte[] imgData = bos.toByteArray();
					GetRoundShapeImage imageObject = new GetRoundShapeImage(
							BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
					imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
					imageString = Base64.encodeToString(imgData, Base64.DEFAULT);
				}
				catch(Exception e){
					e.printStackTrace();
					// The cursor may still be open if the exception came before the close above.
					if (cursor != null) cursor.close();
					if (lang.equals("বাংলা")) {
						Toast.makeText(ChildInfo.this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();
					}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Sorry! Please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(resultCode == RESULT_CANCELED){
				//Gallery cancelled
			}
			else{
				try{
					if (lang.equals("বাংলা")) {
						Toast.makeText(getApplicationContext(), "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();
					}
					if(lang.equals("English")){
						Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e){
					e.printStackTrace();
					if (lang.equals("বাংলা")) {
						Toast.makeText(ChildInfo.this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();
					}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Sorry! Please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Shown when the picked birth moment is not before the current time. The positive button has
	 * an empty listener, so the dialog's default dismissal on a button press is all that happens.
	 */
	public void WarningDialog() {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChildInfo.this);         
	    if (lang.equals("বাংলা")) {
	    	alertDialog.setTitle("সতর্কতা");             
	        alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>আপনার নির্বাচিত তারিখ বর্তমান সম\u09dfের চে\u09dfে কম বা সমান হতে হবে</font></small>"));
	        alertDialog.setPositiveButton("ওকে", new DialogInterface.OnClickListener() {
	            @Override
	           public void onClick(DialogInterface dialog, int which) {} 
	        });
	    }
	    if(lang.equals("English")){
	    	alertDialog.setTitle("Warning");             
	        alertDialog.setMessage(Html.fromHtml("<small><font color='#8c3813'>Date must be less then or equal to today's date</font></small>"));
	        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	           public void onClick(DialogInterface dialog, int which) {}
	        });
	    }
	    alertDialog.show();  
	}
	
	/**
	 * If the camera permission is already granted, CaptureImage starts at once. Otherwise a
	 * request is made, and the camera opens later from onRequestPermissionsResult if access is
	 * granted.
	 */
	public void getPermissionToCamera() {
		if (ContextCompat.checkSelfPermission(ChildInfo.this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(ChildInfo.this,
					Manifest.permission.CAMERA)) {
			}
			ActivityCompat.requestPermissions(ChildInfo.this,
					new String[]{Manifest.permission.CAMERA},
					CAMERA_PERMISSIONS_REQUEST);
		} 
		else {
			// The result returns to onActivityResult under IMAGE_CAPTURE.
			Intent i = new Intent(ChildInfo.this, CaptureImage.class);
			startActivityForResult(i, IMAGE_CAPTURE);
		}
	}
	
	/**
	 * Follows the same pattern as the camera path, but for READ_EXTERNAL_STORAGE, which the
	 * gallery branch needs to read the file path it gets from MediaStore.
	 */
	public void getPermissionToGallary(){
		if(ContextCompat.checkSelfPermission(ChildInfo.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			if (ActivityCompat.shouldShowRequestPermissionRationale(ChildInfo.this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
			} 
			ActivityCompat.requestPermissions(ChildInfo.this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					GALLARY_PERMISSIONS_REQUEST);
		}
		else{
			// Opens the system picker on external images. The chosen URI returns to
			// onActivityResult under IMAGE_GALLERY.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, IMAGE_GALLERY);
		}
	}
	
	/**
	 * Repeats the launch step of getPermissionToCamera or getPermissionToGallary once the user
	 * grants access. Other request codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode ==CAMERA_PERMISSIONS_REQUEST){
			// grantResults can be empty when the request is interrupted, so its length is checked
			// before index 0 is read.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent i = new Intent(ChildInfo.this, CaptureImage.class);
		        startActivityForResult(i, IMAGE_CAPTURE);
			}
			else{
	            // When the system would still show a rationale, nothing is displayed. The toast
	            // appears only when it would not, for example after the user has told the system
	            // not to ask again.
	            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(ChildInfo.this, Manifest.permission.CAMERA);
	            if (showRationale) {
	            } 
	            else {
	                 Toast.makeText(ChildInfo.this, "Camera permission denied", Toast.LENGTH_SHORT).show();
	            }
	        }
		}
		else if(requestCode==GALLARY_PERMISSIONS_REQUEST){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, IMAGE_GALLERY);
			}
			else{
	            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(ChildInfo.this, Manifest.permission.READ_EXTERNAL_STORAGE);
	            if (showRationale) {
	            } 
	            else {
	                 Toast.makeText(ChildInfo.this, "Camera permission denied", Toast.LENGTH_SHORT).show();
	            }
	        }
		}
		 else {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	     }
	}
	
	/**
	 * Runs the registration request off the main thread. The fields below carry the parsed
	 * response from doInBackground to onPostExecute, which runs on the main thread.
	 */
	class AttemptRegister extends AsyncTask<Void,Void,Void>{
		/**
		 * These keep their defaults when the response is null or not valid JSON, so onPostExecute
		 * then takes the failure branch, and no toast matches the empty message.
		 */
		String userId="",babyId="",message = "";
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created each run and kept in the activity field, so onPostExecute can
			// dismiss it. It cannot be cancelled by the user.
			aProgressDialog=new ProgressDialog(ChildInfo.this);
			if (lang.equals("বাংলা")) {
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
		protected Void doInBackground(Void... args) {
			ServiceHandler sh = new ServiceHandler();
			// The endpoint is the api string resource followed by a fixed path segment.
			String api = getResources().getString(R.string.api);
			String REGISTER_URL = api+"21232f297a57a5a743894a0e4a801fc3";
			// Sends seven form fields built from the activity state as it stands when the task
			// runs: the copied strings, dob, gender and the Base64 photo (empty if no photo was
			// chosen).
			HashMap<String, String> pair = new HashMap<String, String>();
			pair.put("name", childName);
			pair.put("dob", dob);
			pair.put("gender", gender);
			pair.put("cell", phone);
			pair.put("mail", mail);
			pair.put("pass", password);
			pair.put("image", imageString);

			// The call blocks this background thread until the service returns. A null result
			// skips parsing.
			String jsonStr = sh.makeWebServiceCall(REGISTER_URL, ServiceHandler.POST, pair);
			Log.d("Response: ", "> " + jsonStr);

			if(jsonStr != null){
				try{
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getBoolean throws if "success" is absent. The catch then leaves isSuccess
					// false.
					isSuccess=jsonObj.getBoolean("success");
					if (isSuccess){
						userId = jsonObj.getString("uid");
						babyId = jsonObj.getString("babyid");
					}
					else {
						message = jsonObj.getString("message");
					}
				}
				catch (JSONException e){
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// On success, the number and password go to Verification as extras, and finish removes
			// this screen from the back stack.
			if(isSuccess){
				if (lang.equals("বাংলা")) {
	        		Toast.makeText(ChildInfo.this, "রেজিস্ট্রেশন সম্পন্ন করতে আপনার ভেরিফিকেশন কোডটি প্রবেশ করুন", Toast.LENGTH_SHORT).show();
	        	}
				if(lang.equals("English")){
					Toast.makeText(ChildInfo.this, "To complete the registration process enter your verification code", Toast.LENGTH_SHORT).show();
				}
				MyApplication.getInstance().trackEvent("Registration", "Registration Successful", "Registration Successful");
				Intent i = new Intent(ChildInfo.this, Verification.class);
				i.putExtra("mobile", phone);
				i.putExtra("pass", password);
				startActivity(i);
				finish();
			}
			else{
				// The service reports a duplicate through a code in "message": "1" for a
				// registered mobile number and "2" for a registered e-mail. Any other value shows
				// no toast.
				if (message.equals("1")) {
	        		if(lang.equals("বাংলা")){
	        			Toast.makeText(ChildInfo.this, "মোবাইল নম্বরটি ইতিমধ্যে রেজিস্টার্ড হ\u09dfেছে!", Toast.LENGTH_SHORT).show();
	        		}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Your mobile number is already registered!", Toast.LENGTH_SHORT).show();
					}
	        	}
				if (message.equals("2")) {
					if (lang.equals("বাংলা")) {
						Toast.makeText(ChildInfo.this, "ই-মেইলটি ইতিমধ্যে রেজিস্টার্ড হ\u09dfেছে!", Toast.LENGTH_SHORT).show();
					}
					if(lang.equals("English")){
						Toast.makeText(ChildInfo.this, "Your email is already registered!", Toast.LENGTH_SHORT).show();
					}
	        	}
			}
			// The dismissal runs on both branches, after the toast and any activity start.
			aProgressDialog.dismiss();
		}
	}
}
