/*
 * Edits an existing child profile: the launching intent supplies the child's current id, name, age
 * parts, birth moment, gender and photo, and onCreate shows them in a layout chosen by the saved
 * language. The user can change the name, flip the gender toggle, pick a new birth date and then a
 * time, or replace the photo. A photo change goes through a permission check, then the camera
 * activity or the gallery picker, and onActivityResult turns the result into a compressed JPEG
 * kept as Base64 in imageString. The instance fields are the shared state that every listener
 * reads and writes. Submit validates the form, then AttemptEditBaby posts the fields on a
 * background thread and, on success, writes the same values to the local DB_BabyInfo store and
 * opens DashboardView.
 */
package net.drarilin.babytika;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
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

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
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
 * Every message and layout choice below compares lang with exactly two values, "বাংলা" and
 * "English"; any other value skips those branches entirely.
 */
public class ProfileEdit extends ActionBarActivity {

	ImageView imgChildPhoto, imgCalender;
	ToggleButton tbtnGender;
	TextView txtBirthDate, txtChildMonthsTitle, txtChildDaysTitle, txtChildMonths, txtChildDays;
	EditText edtChildName;
	Button btnImageChange, btnSubmit, btnClear;

	/**
	 * imageString is the Base64 JPEG sent as the photo, and an empty value shows the default
	 * picture. birthDate is only the display text set by the picker. dob is the birth moment that
	 * is parsed in onCreate, sent to the server and stored locally.
	 */
	String imageString = "", birthDate = "", dob = "";
	String lang;
	/**
	 * These hold the incoming age at first. During a pick they briefly hold the chosen day of
	 * month, 1-based month and year. After a successful pick they hold the new age: months
	 * including whole years, plus the leftover days.
	 */
	int days, months, year;
	/**
	 * These are the hour and minute parts of the age, shown in place of months and days when both
	 * of those are zero.
	 */
	long hours, minutes;
	String gender = "male";
	String userId, childId, childName, month, day, hour, minute;

	/**
	 * The two IMAGE_ codes separate results in onActivityResult. The two PERMISSIONS codes
	 * separate callbacks in onRequestPermissionsResult.
	 */
	static final int IMAGE_CAPTURE = 100;
	static final int IMAGE_GALLERY = 200;
	static final int CAMERA_PERMISSIONS_REQUEST = 1;
	static final int GALLARY_PERMISSIONS_REQUEST = 2;

	/**
	 * Set to 1 in onCreate when the incoming gender is female. It reverses what the toggle's
	 * checked state means, because the toggle is never set checked to match the gender.
	 */
	int femaleAtStart = 0;
	ProgressDialog aProgressDialog;
	/**
	 * Built when the activity object is constructed, with the activity as its context. It is used
	 * only for the connectivity check on submit.
	 */
	ConnectivityHandler aHandler = new ConnectivityHandler(ProfileEdit.this);

	/**
	 * Must run after setContentView, because findViewById looks up views in the layout that call
	 * inflated.
	 */
	void Initialize() {
		imgChildPhoto = (ImageView) findViewById(R.id.add_baby_imgChildPhoto);
		imgCalender = (ImageView) findViewById(R.id.add_baby_imgCalender);
		tbtnGender = (ToggleButton) findViewById(R.id.add_baby_toggleGender);
		txtBirthDate = (TextView) findViewById(R.id.add_baby_txtDate);
		txtChildMonthsTitle = (TextView) findViewById(R.id.add_baby_txtMonthTitle);
		txtChildDaysTitle = (TextView) findViewById(R.id.add_baby_txtDayTitle);
		txtChildMonths = (TextView) findViewById(R.id.add_baby_txtMonth);
		txtChildDays = (TextView) findViewById(R.id.add_baby_txtDay);
		edtChildName = (EditText) findViewById(R.id.add_baby_edtChildName);
		btnImageChange = (Button) findViewById(R.id.add_baby_btnImageChange);
		btnSubmit = (Button) findViewById(R.id.add_baby_btnSubmit);
		btnClear = (Button) findViewById(R.id.add_baby_btnClear);
	}

	/**
	 * Must run before ValidateForm, which reads childName rather than the text box.
	 */
	void SetValuesFromUI() {
		childName = edtChildName.getText().toString();
	}

	/**
	 * Only checks that the name is not empty, so a name made of spaces passes because length
	 * counts them. A failure also turns the hint red, and a later pass sets it back to gray.
	 */
	public boolean ValidateForm() {
		boolean isInputsValid = true;

		if (childName.length() == 0) {
			if (lang.equals("বাংলা"))
				Toast.makeText(ProfileEdit.this,
						"আপনার শিশুর নাম দিন", Toast.LENGTH_SHORT).show();

			if (lang.equals("English"))
				Toast.makeText(ProfileEdit.this,
						"Child Name can not be empty", Toast.LENGTH_SHORT)
						.show();

			isInputsValid = false;
			edtChildName.setHintTextColor(Color.RED);
		} else {
			edtChildName.setHintTextColor(Color.GRAY);
		}

		return isInputsValid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session is read once here. Both the language and userId come from it.
		super.onCreate(savedInstanceState);
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();

		// Picks the Bengali or English layout. Initialize and every view access below depend on
		// one of these having run.
		if (lang.equals("বাংলা")) {
			setContentView(R.layout.add_baby);
		}

		if (lang.equals("English")) {
			setContentView(R.layout.add_baby_en);
		}

		// Set the background
		Drawable action = getResources().getDrawable(R.drawable.topbarback);
		// Replaces the action bar's title and icon with the custom action_bar layout on the
		// topbarback background.
		getSupportActionBar().setBackgroundDrawable(action);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		Initialize();

		// The default round photo is shown first. The photo block further down replaces it when
		// the intent carries an image.
		GetRoundShapeImage defaultImage = new GetRoundShapeImage(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_default));
		imgChildPhoto.setImageBitmap(defaultImage.getRoundedShape());

		userId = session.GetUserIdFromSharedPreferences();
		// All of these extras are read without a null check on the bundle. The four age strings
		// must be numeric, or parseInt and parseLong throw NumberFormatException and onCreate
		// stops.
		childId = getIntent().getExtras().getString("id");
		childName = getIntent().getExtras().getString("name");
		month = getIntent().getExtras().getString("months");
		months = Integer.parseInt(month);
		day = getIntent().getExtras().getString("day");
		days = Integer.parseInt(day);
		hour = getIntent().getExtras().getString("hour");
		hours = Long.parseLong(hour);
		minute = getIntent().getExtras().getString("minute");
		minutes = Long.parseLong(minute);
		imageString = getIntent().getExtras().getString("imageString");
		gender = getIntent().getExtras().getString("gender");
		dob = getIntent().getExtras().getString("dob");
		
		// A female profile gets the female toggle background. It also sets femaleAtStart, so the
		// listener below reads checked as male.
		if (gender.equals("female")) {
			if (lang.equals("বাংলা")) {
				tbtnGender.setBackgroundResource(R.drawable.background_toggle_female);
				femaleAtStart = 1;
			}

			if (lang.equals("English")) {
				tbtnGender
						.setBackgroundResource(R.drawable.background_toggle_female_en);
				femaleAtStart = 1;
			}
		}

		// gender changes only through this listener. Until the toggle is touched, submit sends the
		// gender that came with the intent.
		tbtnGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// femaleAtStart records whether the toggle started in the female state, which is set
				// in onCreate from the incoming gender. With 0, checked means female. With 1, the
				// meaning flips, so checked means male.
				if (femaleAtStart == 0) {
					if (isChecked) {
						gender = "female";
					} else {
						gender = "male";
					}
				}

				if (femaleAtStart == 1) {
					if (isChecked) {
						gender = "male";
					} else {
						gender = "female";
					}
				}
			}
		});

		// Clears the name box, birthDate and the visible age and date texts. dob, gender,
		// imageString and the numeric age fields keep their values.
		btnClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edtChildName.setText("");
				birthDate = "";

				if (lang.equals("বাংলা"))
					txtBirthDate.setText("জন্ম তারিখ");

				if (lang.equals("English"))
					txtBirthDate.setText("birth date");

				txtChildMonths.setText("");
				txtChildDays.setText("");

			}
		});

		// Pre-fills the name field with the name taken from the intent.
		edtChildName.setText(childName);

		// With both months and days zero the child is under a day old. The month and day views are
		// then reused to show hours and minutes under different titles.
		if (days == 0 && months == 0) {
			if (lang.equals("বাংলা")) {
				txtChildMonths.setText(String.valueOf(hours));
				txtChildMonthsTitle.setText("ঘণ্টা");
				txtChildMonths.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/sutoe.ttf"));
				txtChildDays.setText(String.valueOf(minutes));
				txtChildDaysTitle.setText("মিনিট");
				txtChildDays.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/sutoe.ttf"));
			}

			if (lang.equals("English")) {
				txtChildMonths.setText(String.valueOf(hours));
				txtChildDays.setText(String.valueOf(minutes));

				// English titles use the singular below 2. For example, 0 and 1 give "Hour", and 2
				// gives "Hours". The same rule applies to the other three title pairs.
				if (hours < 2) {
					txtChildMonthsTitle.setText("Hour");
				} else {
					txtChildMonthsTitle.setText("Hours");
				}

				if (minutes < 2) {
					txtChildDaysTitle.setText("Minute");
				} else {
					txtChildDaysTitle.setText("Minutes");
				}
			}
		} else {
			if (lang.equals("বাংলা")) {
				txtChildMonths.setText(String.valueOf(months));
				txtChildMonthsTitle.setText("মাস");
				txtChildMonths.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/sutoe.ttf"));
				txtChildDays.setText(String.valueOf(days));
				txtChildDaysTitle.setText("দিন");
				txtChildDays.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/sutoe.ttf"));
			}

			if (lang.equals("English")) {
				txtChildMonths.setText(String.valueOf(months));
				txtChildDays.setText(String.valueOf(days));

				if (months < 2) {
					txtChildMonthsTitle.setText("Month");
				} else {
					txtChildMonthsTitle.setText("Months");
				}

				if (days < 2) {
					txtChildDaysTitle.setText("Day");
				} else {
					txtChildDaysTitle.setText("Days");
				}
			}
		}
		
		// dob arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "dd/MM/yyyy HH:mm:ss". For example,
		// "2023-04-05 09:30:00" is displayed as "05/04/2023 09:30:00".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date bdate = null;
		
		try {
			bdate = format.parse(dob);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (lang.equals("বাংলা")) {
			txtBirthDate.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(bdate));
			txtBirthDate.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/sutoe.ttf"));
		}

		if (lang.equals("English")) {
			txtBirthDate.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(bdate));
		}

		// Any failure while decoding the Base64 string or the bitmap is only printed. The default
		// picture set earlier then stays on screen.
		try {
			if (!imageString.equals("")) {
				byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
				GetRoundShapeImage imageObject = new GetRoundShapeImage(
						BitmapFactory.decodeByteArray(decodedString, 0,
								decodedString.length));
				imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
			} else {
				GetRoundShapeImage imageObject = new GetRoundShapeImage(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.photo_default));
				imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set onClickListener
		btnImageChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap builds a fresh untitled dialog with a transparent background from
				// add_image_option, holding a gallery button and a camera button.
				final ViewHolder holder = new ViewHolder();
				final Dialog settingsDialog = new Dialog(ProfileEdit.this);

				// Window features must be requested before setContentView below, or Android
				// throws.
				settingsDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				settingsDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View convertView = vi.inflate(R.layout.add_image_option, null);
				settingsDialog.setContentView(convertView);

				// Initialize Layout
				holder.btnGallery = (Button) convertView
						.findViewById(R.id.add_image_btnGallery);
				holder.btnCapture = (Button) convertView
						.findViewById(R.id.add_image_btnCapture);

				convertView.setTag(holder);

				// Keep the language
				if (lang.equals("বাংলা")) {
					holder.btnGallery.setText("গ্যালারি থেকে নির্বাচন করুন");
					holder.btnCapture.setText("ছবি তুলুন");
				}

				if (lang.equals("English")) {
					holder.btnGallery.setText("Select from gallery");
					holder.btnCapture.setText("Take a picture");
				}

				// Attach ClickListener for holder buttons
				holder.btnGallery.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chooser is closed first, so the permission prompt or picker appears
						// over the edit screen rather than over the dialog.
						settingsDialog.cancel();
						getPermissionToGallary();
					}
				});

				holder.btnCapture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						settingsDialog.cancel();
						getPermissionToCamera();
					}
				});

				settingsDialog.show();
			}
		});

		// Set onClickListener
		imgCalender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				
				// The birth moment is chosen in two dialogs in sequence. The date dialog's button
				// stores the date and then opens a time dialog, and the time dialog's button
				// computes the age.
				final View dialogView = View.inflate(ProfileEdit.this,
						R.layout.date_picker, null);
				final AlertDialog alertDialog = new AlertDialog.Builder(
						ProfileEdit.this).create();

				// Button
				Button btn = (Button) dialogView.findViewById(R.id.date_set);

				if (lang.equals("বাংলা")) {
					btn.setText("সেট");
				}

				if (lang.equals("English")) {
					btn.setText("Set");
				}

				dialogView.findViewById(R.id.date_set).setOnClickListener(
						new View.OnClickListener() {

							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(View v) {

								// Get Picker Values
								DatePicker datePicker = (DatePicker) dialogView
										.findViewById(R.id.date_picker);
								// The age shown before this pick, put back if the picked moment
								// is refused.
								final int shownDays = days, shownMonths = months, shownYear = year;
								// DatePicker months are 0-based, hence the +1. For example, March
								// comes back as 2 and is stored as 3.
								days = datePicker.getDayOfMonth();
								months = datePicker.getMonth() + 1;
								year = datePicker.getYear();

								alertDialog.dismiss();
								
								// This view and dialog are new locals that shadow the outer ones.
								// The inner listener therefore dismisses the time dialog, not the
								// date dialog.
								final View dialogView = View.inflate(ProfileEdit.this,
										R.layout.time_picker, null);
								final AlertDialog alertDialog = new AlertDialog.Builder(
										ProfileEdit.this).create();

								// Button
								Button btn = (Button) dialogView.findViewById(R.id.date_set);

								if (lang.equals("বাংলা")) {
									btn.setText("সেট");
								}

								if (lang.equals("English")) {
									btn.setText("Set");
								}

								dialogView.findViewById(R.id.date_set).setOnClickListener(
										new View.OnClickListener() {

											@SuppressLint("SimpleDateFormat")
											@Override
											public void onClick(View v) {

												// Get Picker Values
												TimePicker timePicker = (TimePicker) dialogView
														.findViewById(R.id.time_picker);
												// TimePicker's current hour is on the 24-hour scale,
												// 0 to 23. Seconds are always taken as 0.
												int hour = timePicker.getCurrentHour();
												int minute = timePicker.getCurrentMinute();
												int second = 0;

												alertDialog.dismiss();
												
												//Calculate Age
												long difference;

												long currentTime = System
														.currentTimeMillis();

												// The parts are not zero-padded, for example
												// "5.3.2024 9:7:0". SimpleDateFormat parses numeric
												// fields of variable width here, and parsing uses
												// the device's default time zone.
												String dateInString = days + "."
														+ months + "." + year
														+ " " + hour + ":" + minute + ":" + second;

												SimpleDateFormat sdf = new SimpleDateFormat(
														"dd.MM.yyyy HH:mm:ss");
												Date startDate = null, currentDate = null;

												try {
													currentDate = new Date(
															currentTime);
													startDate = sdf
															.parse(dateInString);
												} catch (ParseException e) {
													e.printStackTrace();
												}

												// A positive difference means the picked moment lies
												// in the past. Zero or a future moment takes the
												// else branch, which refuses the pick.
												difference = currentDate
														.getTime()
														- startDate.getTime();

												if (difference > 0) {
													// The same parts feed both strings. For example, 5
													// March 2024 at 09:07 gives birthDate "5/3/2024
													// 9:7:0" and dob "2024-3-5 9:7:0", in the field
													// order onCreate parses.
													birthDate = days + "/" + months
															+ "/" + year + " " + hour + ":" + minute + ":" + second;
												
													dob = year + "-" + months + "-"
															+ days + " " + hour + ":" + minute + ":" + second;

													if (lang.equals("বাংলা")) {
														txtBirthDate
																.setText(birthDate);
														txtBirthDate
																.setTypeface(Typeface
																		.createFromAsset(
																				getAssets(),
																				"fonts/sutoe.ttf"));
													}

													if (lang.equals("English")) {
														txtBirthDate
																.setText(birthDate);
													}

													// Keeps only the part below one day. For example,
													// 90,061,000 ms (1 day, 1 hour, 1 minute, 1 second)
													// leaves 3,661,000 ms, which the next lines turn
													// into 1 hour and 1 minute.
													difference %= (1000 * 60 * 60 * 24);

													// Whole minutes. For example, a remainder of 5,430,000
													// ms is 5,430 s, which divided by 60 gives 90, so
													// the next lines produce 30 minutes and 1 hour.
													long elapsedTime = TimeUnit.MILLISECONDS
															.toSeconds(difference) / 60;
													minutes = elapsedTime % 60;

													elapsedTime /= 60;
													hours = elapsedTime % 24;

													// Joda splits the interval into calendar years,
													// months and days. For example, 2023-01-10 to
													// 2024-03-15 gives 1 year, 2 months and 5 days.
													Period period = new Period(
															new DateTime(
																	startDate),
															new DateTime(
																	currentDate),
															PeriodType
																	.yearMonthDayTime());

													year = period.getYears();
													months = period.getMonths();

													Calendar cal = Calendar
															.getInstance();

													cal.setTime(currentDate);
													cal.add(Calendar.MONTH,
															months);

													period = new Period(
															new DateTime(
																	startDate),
															new DateTime(
																	currentDate),
															PeriodType
																	.yearMonthDayTime());
													// The day part of the age; onPostExecute later
													// stores this value.
													days = period
															.getDays();

													// Whole years are folded into months, so the example
													// of 1 year and 2 months is shown as 14 months.
													if (year != 0) {
														months += (12 * year);
													}

													// Same display rules as in onCreate, now applied to
													// the newly computed age.
													if (days == 0
															&& months == 0) {

														if (lang.equals("বাংলা")) {
															txtChildMonths
																	.setText(String
																			.valueOf(hours));
															txtChildMonthsTitle
																	.setText("ঘণ্টা");
															txtChildMonths
																	.setTypeface(Typeface
																			.createFromAsset(
																					getAssets(),
																					"fonts/sutoe.ttf"));
															txtChildDays
																	.setText(String
																			.valueOf(minutes));
															txtChildDaysTitle
																	.setText("মিনিট");
															txtChildDays
																	.setTypeface(Typeface
																			.createFromAsset(
																					getAssets(),
																					"fonts/sutoe.ttf"));
														}

														if (lang.equals("English")) {
															txtChildMonths
																	.setText(String
																			.valueOf(hours));
															txtChildDays
																	.setText(String
																			.valueOf(minutes));

															if (hours < 2) {
																txtChildMonthsTitle
																		.setText("Hour");
															} else {
																txtChildMonthsTitle
																		.setText("Hours");
															}

															if (minutes < 2) {
																txtChildDaysTitle
																		.setText("Minute");
															} else {
																txtChildDaysTitle
																		.setText("Minutes");
															}
														}
													} else {
														if (lang.equals("বাংলা")) {
															txtChildMonths
																	.setText(String
																			.valueOf(months));
															txtChildMonthsTitle
																	.setText("মাস");
															txtChildMonths
																	.setTypeface(Typeface
																			.createFromAsset(
																					getAssets(),
																					"fonts/sutoe.ttf"));
															txtChildDays
																	.setText(String
																			.valueOf(days));
															txtChildDaysTitle
																	.setText("দিন");
															txtChildDays
																	.setTypeface(Typeface
																			.createFromAsset(
																					getAssets(),
																					"fonts/sutoe.ttf"));
														}

														if (lang.equals("English")) {
															txtChildMonths
																	.setText(String
																			.valueOf(months));
															txtChildDays
																	.setText(String
																			.valueOf(days));

															if (months < 2) {
																txtChildMonthsTitle
																		.setText("Month");
															} else {
																txtChildMonthsTitle
																		.setText("Months");
															}

															if (days < 2) {
																txtChildDaysTitle
																		.setText("Day");
															} else {
																txtChildDaysTitle
																		.setText("Days");
															}
														}
													}

												} else {
													// Restores the age held before this pick, so the
													// numeric fields still match what is on screen. dob
													// and birthDate were not touched in this branch.
													days = shownDays;
													months = shownMonths;
													year = shownYear;
													WarningDialog();
												}

												alertDialog.dismiss();
											}
										});

								// Both button listeners are attached before their dialog is shown.
								// Each dialog is built again on every tap of the calendar icon.
								alertDialog.setView(dialogView);

								alertDialog.show();
							}
						});

				alertDialog.setView(dialogView);

				alertDialog.show();
			}
		});

		// Set onClickListener
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Order matters here: copy the name, validate it, require a dob, check
				// connectivity, and only then start the upload.
				SetValuesFromUI();

				if (ValidateForm()) {

					// dob comes from the intent extra and is replaced only by a successful date
					// and time pick.
					if(dob.equals("")) {
						if (lang.equals("বাংলা"))
							Toast.makeText(ProfileEdit.this,
									"আপনার শিশুর জন্ম তারিখ দিন", Toast.LENGTH_SHORT).show();

						if (lang.equals("English"))
							Toast.makeText(ProfileEdit.this,
									"Birth Date can not be empty", Toast.LENGTH_SHORT)
									.show();
					} else {
						if (aHandler.isConnectedToInternet()) {
							// A new task instance is created on each tap, because an AsyncTask can
							// be executed only once.
							new AttemptEditBaby().execute();
						} else {
							aHandler.ShowNoConnectionDialog();
						}
					}
				}
			}
		});

	}

	// Camera and gallery results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Capture image from camera
		if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {

			try {
				// The camera activity returns the photo as raw bytes in the "imageByteArray"
				// extra, not as a file or URI.
				Bundle extras = data.getExtras();
				byte[] imageData = extras.getByteArray("imageByteArray");
				Bitmap myBitmap = BitmapFactory.decodeByteArray(imageData, 0,
						imageData.length);

				Matrix matrix = new Matrix();
				// Always rotates by 90 degrees, whatever orientation the capture had.
				matrix.postRotate(90);

				Bitmap rotatebitmap = Bitmap.createBitmap(myBitmap, 0, 0,
						myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// JPEG quality 20 keeps the Base64 string small, since it travels in the POST body
				// and is stored in the local record.
				rotatebitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);

				byte[] imgData = baos.toByteArray();
				GetRoundShapeImage imageObject = new GetRoundShapeImage(
						BitmapFactory.decodeByteArray(imgData, 0,
								imgData.length));
				imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
				// imageString is replaced only after the image is shown. Any exception above
				// leaves the previous photo and string in place.
				imageString = Base64.encodeToString(imgData, Base64.DEFAULT);

			} catch (Exception e) {
				if (lang.equals("বাংলা"))
					Toast.makeText(
							this,
							"\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8",
							Toast.LENGTH_LONG).show();

				if (lang.equals("English"))
					Toast.makeText(this,
							"Sorry! Please try again",Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_CANCELED) {
			// User cancelled the image capture
		} else if (requestCode == IMAGE_CAPTURE) {
			
			try {
				if (lang.equals("বাংলা"))
					Toast.makeText(getApplicationContext(), "\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8", Toast.LENGTH_SHORT).show();

				if (lang.equals("English"))
					Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				if (lang.equals("বাংলা"))
					Toast.makeText(
							this,
							"\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8", Toast.LENGTH_LONG).show();

				if (lang.equals("English"))
					Toast.makeText(this, "Sorry! Please try again",
							Toast.LENGTH_LONG).show();
			}
		}

		// Choose image from gallery
		if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {
			// The gallery path queries the DATA column for a file path, decodes the file, reads
			// its EXIF orientation from that path, scales the image and recompresses it before
			// storing.
			Cursor cursor = null;
			// Let's read picked image data - its URI
			try {

				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				// Get the cursor
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imgDecodableString = cursor.getString(columnIndex);

				Bitmap bm = BitmapFactory.decodeFile(imgDecodableString);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// The bitmap is compressed at quality 50 and decoded back, so later steps work on
				// that recompressed copy rather than the original decode.
				bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);

				byte[] byteArrayImage = bos.toByteArray();

				ByteArrayOutputStream bos2 = new ByteArrayOutputStream();

				Bitmap bitmapFinal = BitmapFactory.decodeByteArray(byteArrayImage,
						0, byteArrayImage.length);

				// Retrieve Image Orientation
				ExifInterface exif = new ExifInterface(
						cursor.getString(columnIndex));
				// A missing orientation tag counts as normal, and no rotation is applied.
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				// Scale the bitmap to a width of 512
				int nh = (int) (bitmapFinal.getHeight() * (512.0 / bitmapFinal
						.getWidth()));
				bitmapFinal = Bitmap.createScaledBitmap(bitmapFinal, 512, nh, true);

				// Check for Orientation
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					bitmapFinal = Bitmap.createBitmap(bitmapFinal, 0, 0,
							bitmapFinal.getWidth(), bitmapFinal.getHeight(),
							matrix, true);
				}

				// Close the cursor
				cursor.close();

				bitmapFinal.compress(Bitmap.CompressFormat.JPEG, 50, bos2);

				byte[] imgData = bos2.toByteArray();
				GetRoundShapeImage imageObject = new GetRoundShapeImage(
						BitmapFactory.decodeByteArray(imgData, 0,
								imgData.length));
				imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
				imageString = Base64.encodeToString(imgData, Base64.DEFAULT);

			} catch (Exception e) {
				// The success path closes the cursor earlier. Here it is closed only if the query
				// returned one before the failure.
				if (cursor != null) cursor.close();
				if (lang.equals("বাংলা"))
					Toast.makeText(
							this,
							"\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8",
							Toast.LENGTH_LONG).show();

				if (lang.equals("English"))
					Toast.makeText(this, "Sorry! Please try again",
							Toast.LENGTH_LONG).show();

			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_CANCELED) {

		} else if (requestCode == IMAGE_GALLERY) {
			// Any result code other than OK or CANCELED shows the try-again message.
			try {
				if (lang.equals("বাংলা"))
					Toast.makeText(getApplicationContext(), "\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8", Toast.LENGTH_SHORT).show();

				if (lang.equals("English"))
					Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				if (lang.equals("বাংলা"))
					Toast.makeText(
							this,
							"\u09a6\u09c1\u0983\u0996\u09bf\u09a4! \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09bf\u09b6\u09c1\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8", Toast.LENGTH_LONG).show();

				if (lang.equals("English"))
					Toast.makeText(this, "Sorry! Please try again",
							Toast.LENGTH_LONG).show();
			}
		}// end of gallery
	}

	// View holder for the image option dialog
	class ViewHolder {
		Button btnCapture;
		Button btnGallery;
	}

	// Warning
	public void WarningDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileEdit.this);

		if (lang.equals("বাংলা")) {
			// Setting Dialog Title
			alertDialog.setTitle("সতর্কতা");
			// Setting Dialog Message
			alertDialog.setMessage(Html
					.fromHtml("<small><font color='#8c3813'>\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09bf\u09a4 \u09a4\u09be\u09b0\u09bf\u0996 \u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09b8\u09ae\u09df\u09c7\u09b0 \u099a\u09c7\u09df\u09c7 \u0995\u09ae \u09ac\u09be \u09b8\u09ae\u09be\u09a8 \u09b9\u09a4\u09c7 \u09b9\u09ac\u09c7</font></small>"));
			// OK button only closes the dialog
			alertDialog.setPositiveButton("ওকে",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}

		if (lang.equals("English")) {
			// Setting Dialog Title
			alertDialog.setTitle("Warning");
			// Setting Dialog Message
			alertDialog.setMessage(Html
					.fromHtml("<small><font color='#8c3813'>Date must be less then or equal to today's date</font></small>"));
			// OK button only closes the dialog
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * If permission is already granted, this opens CaptureImage directly. Otherwise it requests
	 * permission, and a grant continues in onRequestPermissionsResult under code 1.
	 */
	public void getPermissionToCamera() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
			}

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					CAMERA_PERMISSIONS_REQUEST);

			// CAMERA_PERMISSIONS_REQUEST is an
			// app-defined int constant. The callback method gets the
			// result of the request.
		} else {
			Intent i = new Intent(ProfileEdit.this, CaptureImage.class);
			startActivityForResult(i, IMAGE_CAPTURE);
		}
	}

	/**
	 * Same flow as the camera method, for READ_EXTERNAL_STORAGE. A grant opens the media store's
	 * image picker for IMAGE_GALLERY, either here or in the callback under code 2.
	 */
	public void getPermissionToGallary() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
			}

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					GALLARY_PERMISSIONS_REQUEST);

			// GALLARY_PERMISSIONS_REQUEST is an
			// app-defined int constant. The callback method gets the
			// result of the request.
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, IMAGE_GALLERY);
		}
	}

	/**
	 * A grant resumes the action that asked for it. After a denial, the toast appears only when
	 * Android would no longer show a rationale for the permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		if (requestCode == CAMERA_PERMISSIONS_REQUEST) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted, open the camera

				Intent i = new Intent(ProfileEdit.this, CaptureImage.class);
				startActivityForResult(i, IMAGE_CAPTURE);

			} else {

				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA );

				if (! showRationale) {
					// user also CHECKED "never ask again"

					Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode == GALLARY_PERMISSIONS_REQUEST){

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted, open the gallery

				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, IMAGE_GALLERY);

			} else {

				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_EXTERNAL_STORAGE );

				if (! showRationale) {
					// user also CHECKED "never ask again"

					Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Request codes this screen did not issue are passed on to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// EditBaby AsyncTask
	class AttemptEditBaby extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			aProgressDialog = new ProgressDialog(ProfileEdit.this);

			if (lang.equals("বাংলা"))
				aProgressDialog.setMessage("অপেক্ষা করুন...");

			if (lang.equals("English"))
				aProgressDialog.setMessage("Loading...");

			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			aProgressDialog.setIndeterminate(false);
			aProgressDialog.setCanceledOnTouchOutside(false);
			aProgressDialog.setCancelable(false);
			aProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// API url
			final String EDIT_URL = getResources().getString(R.string.api) + "bca8f9af15264ec5185cf3bd80e16bb2";

			// Building parameters
			HashMap<String, String> pair = new HashMap<String, String>();
			// The five fields are read from activity state when the background work starts.
			// imageString is still the intent's value unless a new photo was chosen.
			pair.put("babyid", childId);
			pair.put("name", childName);
			pair.put("dob", dob);
			pair.put("gender", gender);
			pair.put("image", imageString);

			// Making a request to url and getting response
			String jsonStr = sh.makeWebServiceCall(EDIT_URL, ServiceHandler.POST, pair);

			Log.d("Response: ", "> " + jsonStr);

			// A null response leaves isSuccess false, and so does JSON whose "edit_profile" value
			// is missing or not a boolean, since getBoolean then throws JSONException.
			if (jsonStr != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					isSuccess = jsonObject.getBoolean("edit_profile");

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

			if (isSuccess) { // Edit succeeded

				// The local record uses the current age fields, which are either the intent's
				// values or the last successful pick, together with the session's userId.
				BabyInfo myBabyInfo = new BabyInfo(userId, childId, childName, String.valueOf(months), String.valueOf(days), String.valueOf(hours), String.valueOf(minutes), gender, imageString, dob);
				DB_BabyInfo db = new DB_BabyInfo(ProfileEdit.this);

				db.updateBabyInfo(myBabyInfo);

				db.close();

				if (lang.equals("বাংলা"))
					Toast.makeText(ProfileEdit.this,
							"\u09a4\u09a5\u09cd\u09af \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8 \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();

				if (lang.equals("English"))
					Toast.makeText(ProfileEdit.this,
							"You have edited successfully", Toast.LENGTH_SHORT)
							.show();
				// Starting Dashboard view
				Intent i = new Intent(ProfileEdit.this, DashboardView.class);
				startActivity(i);
				// Finishing this screen means Back from the dashboard does not return to the edit
				// form.
				ProfileEdit.this.finish();

			} else { // Edit failed

				// On failure the form stays filled in, so the user can submit again.
				if (lang.equals("বাংলা"))
					Toast.makeText(ProfileEdit.this,
							"আবার চেষ্টা করুন!", Toast.LENGTH_SHORT).show();

				if (lang.equals("English"))
					Toast.makeText(ProfileEdit.this,
							"Please try again!", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
