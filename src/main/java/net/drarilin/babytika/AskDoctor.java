/*
 * Shows a form for sending a question about a child to a remote service, and posts it. onCreate
 * reads the stored language from the session, picks the matching layout, fills the child name and
 * birth date from the launching intent, and wires two handlers. The calendar icon opens a date
 * dialog and then a time dialog; these overwrite dob only when the chosen moment is in the past.
 * The submit button validates the form, asks once for an e-mail if none is stored, and then runs
 * AskQuestion. AskQuestion posts the activity fields and session values, then shows a thank-you
 * dialog or a toast.
 */
package net.drarilin.babytika;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AskDoctor extends ActionBarActivity {

	/**
	 * Shared by the click handlers and AskQuestion. SetValuesFromUI sets childName, name and
	 * question. dob starts from the intent and can be replaced by the picker. mail comes from the
	 * e-mail dialog, and lang is read from the session in onCreate before anything else uses it.
	 */
	String childName, name, dob, childId, question, lang, mail;
	EditText edtChildName, edtName, edtNumber, edtAsk;
	TextView txtTitle, txtBirthDate;
	ImageView imgCalender;
	Button btnAsk;
	ProgressDialog aProgressDialog;

	/**
	 * Must run after setContentView, or the lookups find no views. The number field is read-only
	 * because onCreate fills it from the session rather than from user input.
	 */
	void Initialize() {
		edtChildName = (EditText) findViewById(R.id.ask_doctor_edtChildName);
		edtName = (EditText) findViewById(R.id.ask_doctor_edtName);
		edtNumber = (EditText) findViewById(R.id.ask_doctor_edtNumber);
		edtNumber.setEnabled(false);
		edtAsk = (EditText) findViewById(R.id.ask_doctor_edtAsk);
		txtTitle = (TextView) findViewById(R.id.ask_doctor_txtTitle);
		txtBirthDate = (TextView) findViewById(R.id.ask_doctor_txtDate);
		imgCalender = (ImageView) findViewById(R.id.ask_doctor_imgCalender);
		btnAsk = (Button) findViewById(R.id.ask_doctor_btnSubmit);
	}

	/**
	 * Copies the current view text into the fields. ValidateForm and AskQuestion read these
	 * fields, not the views, so this must run first on every submit. A child name edited by the
	 * user replaces the value that came from the intent.
	 */
	void SetValuesFromUI() {
		childName = edtChildName.getText().toString();
		name = edtName.getText().toString();
		question = edtAsk.getText().toString();
	}

	/**
	 * Checks all three fields without returning early, so each empty one gets its own toast and a
	 * red hint, and each filled one is reset to gray. For example, an empty child name and an
	 * empty question give two toasts and false. If lang matches neither known value, no toast
	 * appears but the result is still false.
	 */
	public boolean ValidateForm() {
		boolean isInputsValid = true;
		if (childName.length() == 0) {
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				Toast.makeText(this,
						"\u0986\u09aa\u09a8\u09be\u09b0 \u09b6\u09bf\u09b6\u09c1\u09b0 \u09a8\u09be\u09ae \u09a6\u09bf\u09a8",
						Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "Child Name can not be empty", Toast.LENGTH_SHORT).show();
			}
			edtChildName.setHintTextColor(Color.RED);
			isInputsValid = false;
		} else {
			edtChildName.setHintTextColor(Color.GRAY);
		}
		if (name.length() == 0) {
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				Toast.makeText(this,
						"\u0986\u09aa\u09a8\u09be\u09b0  \u09a8\u09be\u09ae \u09a6\u09bf\u09a8",
						Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "Your Name can not be empty", Toast.LENGTH_SHORT).show();
			}
			edtName.setHintTextColor(Color.RED);
			isInputsValid = false;
		} else {
			edtName.setHintTextColor(Color.GRAY);
		}
		if (question.length() == 0) {
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				Toast.makeText(this,
						"\u0986\u09aa\u09a8\u09be\u09b0  \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8",
						Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "Write your question", Toast.LENGTH_SHORT).show();
			}
			edtAsk.setHintTextColor(Color.RED);
			isInputsValid = false;
		} else {
			edtAsk.setHintTextColor(Color.GRAY);
		}
		return isInputsValid;
	}
	
	/**
	 * Both checks run on the same value, so an empty mail fails twice: the "empty" toast is
	 * followed by the "not valid" toast, and the result is false.
	 */
	public boolean ValidateSeekForm() {
		boolean isInputsValid = true;
		if (mail.length() == 0) {
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				Toast.makeText(this,
						"\u0986\u09aa\u09a8\u09be\u09b0 \u0987-\u09ae\u09c7\u0987\u09b2 \u09a6\u09bf\u09a8",
						Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "E-mail can not be empty", Toast.LENGTH_SHORT).show();
			}
			isInputsValid = false;
		}
		if (!IsValidEmail(mail)) {
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				Toast.makeText(this,
						"\u0987-\u09ae\u09c7\u0987\u09b2\u099f\u09bf \u09ac\u09c8\u09a7 \u09a8\u09df",
						Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(this, "E-mail is not valid", Toast.LENGTH_SHORT).show();
			}
			isInputsValid = false;
		}
		return isInputsValid;
	}
	
	/**
	 * Returns false for null; otherwise the whole text must match Android's built-in e-mail
	 * address pattern.
	 */
	boolean IsValidEmail(CharSequence target) {
	    return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SessionManager session = new SessionManager(
				getApplicationContext());
		// The language must be known before setContentView, because it decides which layout is
		// inflated.
		lang = session.GetLanguageFromSharedPreferences();
		if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
			setContentView(R.layout.ask_doctor);
		}
		if (lang.equals("English")) {
			setContentView(R.layout.ask_doctor_en);
		}
		// The ad view is looked up in whichever layout was just set, so both layouts need this id.
		AdView mAdView = (AdView) findViewById(R.id.ask_doctor_adview);
		GoogleAdMob adMob = new GoogleAdMob(mAdView);
		adMob.AdMob();
		Drawable myDrawable = getResources().getDrawable(R.drawable.topbarback);
		// Replaces the default action bar title and icon with a custom view on a background
		// drawable.
		getSupportActionBar().setBackgroundDrawable(myDrawable);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		Initialize();
		// The launching intent is expected to carry "name", "id" and "dob" extras.
		childName = getIntent().getExtras().getString("name");
		childId = getIntent().getExtras().getString("id");
		dob = getIntent().getExtras().getString("dob");
		edtChildName.setText(childName);
		txtBirthDate.setText(dob);
		// The phone number comes from the session, not the intent; the field was disabled in
		// Initialize.
		edtNumber.setText(session.GetUserNumberFromSharedPreferences());
		if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
			txtBirthDate.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf"));
			edtNumber.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf"));
		}

		// Two steps: the date dialog's Set button closes it and opens a time dialog. Only that
		// second dialog's Set button can change dob.
		imgCalender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// custom dialog
				final View dialogView = View.inflate(AskDoctor.this,
						R.layout.date_picker, null);
				final AlertDialog alertDialog = new AlertDialog.Builder(
						AskDoctor.this).create();
				Button btnSet = (Button) dialogView
						.findViewById(R.id.date_set);
				if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
					btnSet.setText("\u09b8\u09c7\u099f");
				}
				if (lang.equals("English")) {
					btnSet.setText("Set");
				}
				dialogView.findViewById(R.id.date_set).setOnClickListener(
						new View.OnClickListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(View v) {
								DatePicker datePicker = (DatePicker) dialogView
										.findViewById(R.id.date_picker);
								int day = datePicker.getDayOfMonth();
								// DatePicker months are zero-based, so March comes back as 2 and
								// is stored as 3.
								int month = datePicker.getMonth() + 1;
								int year = datePicker.getYear();

								alertDialog.dismiss();

								// custom dialog
								final View dialogView1 = View.inflate(
										AskDoctor.this, R.layout.time_picker,
										null);
								final AlertDialog alertDialog1 = new AlertDialog.Builder(
										AskDoctor.this).create();
								Button btnSet = (Button) dialogView1
										.findViewById(R.id.date_set);
								if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
									btnSet.setText("\u09b8\u09c7\u099f");
								}
								if (lang.equals("English")) {
									btnSet.setText("Set");
								}
								dialogView1.findViewById(R.id.date_set)
										.setOnClickListener(
												new View.OnClickListener() {
													@SuppressLint("SimpleDateFormat")
													@Override
													public void onClick(View v) {
														TimePicker timePicker = (TimePicker) dialogView1
																.findViewById(R.id.time_picker);
														int hour = timePicker
																.getCurrentHour();
														int minute = timePicker
																.getCurrentMinute();
														// Seconds are fixed at 0, because the time picker
														// gives only hours and minutes.
														int second = 0;

														alertDialog1.dismiss();

														long myDate = System
																.currentTimeMillis();
														// The parts are joined without zero padding; for
														// example, day 5, month 3, hour 9 and minute 7 give
														// "5.3.<year> 9:7:0". SimpleDateFormat still parses
														// this with the padded pattern, since numeric fields
														// accept fewer digits.
														String selectedDate = day
																+ "." + month
																+ "." + year
																+ " " + hour
																+ ":" + minute
																+ ":" + second;
														SimpleDateFormat sdf = new SimpleDateFormat(
																"dd.MM.yyyy HH:mm:ss");
														Date currentDate = null;
														Date userInputDate = null;
														try {
															currentDate = new Date(
																	myDate);
															userInputDate = sdf
																	.parse(selectedDate);
														} catch (ParseException e1) {
															e1.printStackTrace();
														}
														// Accepts only moments strictly before now. A
														// difference of 0 or less shows WarningDialog and
														// leaves dob and the label unchanged.
														if ((currentDate
																.getTime() - userInputDate
																.getTime()) > 0) {
															// Stored as year-month-day hour:minute:second
															// without padding, e.g. "<year>-3-5 9:7:0". This
															// exact string is later sent as the "dob" parameter.
															dob = year + "-"
																	+ month + "-"
																	+ day + " "
																	+ hour + ":"
																	+ minute + ":"
																	+ second;
															// With the non-English value of lang, the label also
															// gets the bundled font, as in onCreate.
															if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
																txtBirthDate
																		.setText(dob);
																txtBirthDate.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/sutoe.ttf"));
															}
															if (lang.equals("English")) {
																txtBirthDate
																		.setText(dob);
															}
														} else {
															WarningDialog();
														}
														alertDialog1.dismiss();
													}
												});
								alertDialog1.setView(dialogView1);
								alertDialog1.show();
							}
						});
				alertDialog.setView(dialogView);
				alertDialog.show();
			}
		});

		// The steps run in order: copy the fields, validate them, require a birth date, make sure
		// an e-mail is stored, check connectivity, then send.
		btnAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetValuesFromUI();
				final ConnectivityHandler aHandler = new ConnectivityHandler(
						AskDoctor.this);
				if (ValidateForm()) {
					// An empty dob means no birth date was given, either by the intent or by the
					// picker, so only a toast is shown.
					if (dob.equals("")) {
						if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
							Toast.makeText(AskDoctor.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09b6\u09bf\u09b6\u09c1\u09b0 \u099c\u09a8\u09cd\u09ae \u09a4\u09be\u09b0\u09bf\u0996 \u09a6\u09bf\u09a8", Toast.LENGTH_SHORT).show();
						}
						if (lang.equals("English")) {
							Toast.makeText(AskDoctor.this, "Birth Date can not be empty", Toast.LENGTH_SHORT).show();
						}
					} 
					else {
						// When no e-mail is stored, AskQuestion is started only from this dialog's
						// Submit button, after the e-mail has been saved.
						if(session.GetEmailFromSharedPreferences().equals("")){
							final ViewHolder holder = new ViewHolder();
							final Dialog settingsDialog = new Dialog(AskDoctor.this);
							// Android requires requestFeature to be called before any content is
							// set, so this must come before setContentView.
							settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
							settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View convertView = inflater.inflate(R.layout.seek_email, null);
							settingsDialog.setContentView(convertView);
							holder.txtTitle = (TextView) convertView.findViewById(R.id.seek_txtTitle);
							holder.edtEmail = (EditText) convertView.findViewById(R.id.seek_edtEmail);
							holder.btnSubmit = (Button) convertView.findViewById(R.id.seek_btnSubmit);
							// The holder is final and captured by the Submit listener below, which
							// reads the typed e-mail through it.
							convertView.setTag(holder);
							if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
								holder.txtTitle.setText("\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8\u09c7\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0 \u098f\u0987 \u0987-\u09ae\u09c7\u0987\u09b2\u09c7 \u099c\u09be\u09a8\u09bf\u09df\u09c7 \u09a6\u09c7\u09df\u09be \u09b9\u09ac\u09c7");
								holder.edtEmail.setHint("\u0986\u09aa\u09a8\u09be\u09b0 \u0987-\u09ae\u09c7\u0987\u09b2 \u09a6\u09bf\u09a8");
								holder.btnSubmit.setText("\u09b8\u09be\u09ac\u09ae\u09bf\u099f");
							}
							if (lang.equals("English")) {
								holder.txtTitle.setText("Your answer will be sent to this email");
								holder.edtEmail.setHint("write your email address");
								holder.btnSubmit.setText("Submit");
							}
							holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mail = holder.edtEmail.getText().toString();
									if(ValidateSeekForm()) {
										settingsDialog.dismiss();
										// Saved before the task starts, because doInBackground
										// reads the e-mail from the session rather than from mail.
										// Later submits then take the stored-e-mail branch and
										// skip this dialog.
										session.CreateEmail(mail);
										if (aHandler.isConnectedToInternet()) {
											new AskQuestion()
											.execute(new Void[] {});
										} 
										else {
											aHandler.ShowNoConnectionDialog();
										}
									}
								}
							});
							settingsDialog.show();
						}
						else{
							// An e-mail is already stored, so the question is sent at once if a
							// connection is available.
							if (aHandler.isConnectedToInternet()) {
								new AskQuestion()
								.execute(new Void[] {});
							} 
							else {
								aHandler.ShowNoConnectionDialog();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Shown when the picked date and time are not in the past. The OK listener is empty, so the
	 * button only closes the dialog.
	 */
	public void WarningDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
			alertDialog.setTitle("\u09b8\u09a4\u09b0\u09cd\u0995\u09a4\u09be");
			alertDialog
					.setMessage(Html
							.fromHtml("<small><font color='#8c3813'>"
									+ "\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09bf\u09a4 \u09a4\u09be\u09b0\u09bf\u0996 \u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09b8\u09ae\u09df\u09c7\u09b0 \u099a\u09c7\u09df\u09c7 \u0995\u09ae \u09ac\u09be \u09b8\u09ae\u09be\u09a8 \u09b9\u09a4\u09c7 \u09b9\u09ac\u09c7"
									+ "</font></small>"));
			alertDialog.setPositiveButton("\u0993\u0995\u09c7",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		if (lang.equals("English")) {
			alertDialog.setTitle("Warning");
			alertDialog
					.setMessage(Html
							.fromHtml("<small><font color='#8c3813'>"
									+ "Date must be less then or equal to today's date"
									+ "</font></small>"));
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		alertDialog.show();
	}

	/**
	 * Thanks the user and shows the e-mail read fresh from the session. OK clears the user's name
	 * and question in both the views and the fields, but keeps the child name and dob for the next
	 * question.
	 */
	public void SuccessDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		final SessionManager session = new SessionManager(
				getApplicationContext());
		if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
			alertDialog.setTitle("\u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6");
			alertDialog
					.setMessage(Html
							.fromHtml("<small><font color='#8c3813'>"
									+ "\u0986\u09aa\u09a8\u09be\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af\u09ac\u09be\u09a8 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964 \u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8\u09c7\u09b0 \u0989\u09a4\u09cd\u09a4\u09b0"
									+ " '"
									+ session
											.GetEmailFromSharedPreferences()
									+ "' "
									+ "\u098f\u0987 \u0987-\u09ae\u09c7\u0987\u09b2\u09c7 \u099c\u09be\u09a8\u09bf\u09df\u09c7 \u09a6\u09c7\u09df\u09be \u09b9\u09ac\u09c7"
									+ "</font></small>"));
			alertDialog.setPositiveButton("\u0993\u0995\u09c7",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							edtName.setText("");
							edtAsk.setText("");
							name = "";
							question = "";
						}
					});
		}
		if (lang.equals("English")) {
			alertDialog.setTitle("Thank You");
			alertDialog
					.setMessage(Html
							.fromHtml("<small><font color='#8c3813'>"
									+ "Thank you for your valuable question. Your answer will be sent to "
									+ "'"
									+ session
											.GetEmailFromSharedPreferences()
									+ "' this email"
									+ "</font></small>"));
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							edtName.setText("");
							edtAsk.setText("");
							name = "";
							question = "";
						}
					});
		}
		alertDialog.show();
	}

	/**
	 * Sends the question off the UI thread. The flags are written in doInBackground and read in
	 * onPostExecute. Both start false, so a null response or a JSON error ends in the "try again"
	 * toast.
	 */
	class AskQuestion extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false, mail_exists = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in an activity field and made non-cancelable, so it stays up until
			// onPostExecute dismisses it.
			aProgressDialog = new ProgressDialog(AskDoctor.this);
			if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
				aProgressDialog.setMessage("\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...");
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
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// The endpoint is the api string resource followed by a fixed path suffix.
			String ASK_URL = getResources().getString(R.string.api)
					+ "4586b65d8a0ar414a151b9deae855s76";
			SessionManager session = new SessionManager(
					getApplicationContext());
			// id, mobile and email come from the session; child_name, dob, your_name and question
			// come from the activity fields set on the UI thread before execute.
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("id",
					session.GetUserIdFromSharedPreferences());
			nameValuePairs.put("child_name", childName);
			nameValuePairs.put("dob", dob);
			nameValuePairs.put("your_name", name);
			nameValuePairs.put("mobile",
					session.GetUserNumberFromSharedPreferences());
			nameValuePairs.put("email",
					session.GetEmailFromSharedPreferences());
			nameValuePairs.put("question", question);
			String jsonStr = sh.makeWebServiceCall(ASK_URL,
					ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getBoolean throws on a missing or non-boolean key. The keys are read in
					// order, so if "success" is missing, mail_exists is never read and both stay
					// false.
					isSuccess = jsonObj.getBoolean("success");
					mail_exists = jsonObj.getBoolean("mail_exists");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the event is tracked and the thank-you dialog is shown. On failure,
			// mail_exists picks between the "already registered" and "try again" messages.
			if (isSuccess == true) {
				MyApplication.getInstance().trackEvent("Ask Doctor",
						"Asked a Question", "Asked a Question");
				SuccessDialog();
			} 
			else {
				if (mail_exists == true) {
					if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
						Toast.makeText(AskDoctor.this, "\u0987-\u09ae\u09c7\u0987\u09b2\u099f\u09bf \u0987\u09a4\u09bf\u09ae\u09a7\u09cd\u09af\u09c7 \u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09be\u09b0\u09cd\u09a1 \u09b9\u09df\u09c7\u099b\u09c7!", Toast.LENGTH_SHORT).show();
					}
					if (lang.equals("English")) {
						Toast.makeText(AskDoctor.this, "Your email is already registered!", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
						Toast.makeText(AskDoctor.this, "\u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8!", Toast.LENGTH_SHORT).show();
					}
					if (lang.equals("English")) {
						Toast.makeText(AskDoctor.this, "Please try again!", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			// Runs after every branch, so the progress dialog is always closed once the result is
			// handled.
			aProgressDialog.dismiss();
		}
	}
	
	/**
	 * Holds the title, e-mail field and Submit button of the e-mail dialog built in the submit
	 * handler.
	 */
	class ViewHolder {
		TextView txtTitle;
		EditText edtEmail;
		Button btnSubmit;
	}
}
