/*
 * Collects a new child's name, gender, photo and birth moment, shows the child's current age, and
 * registers the child with a web service before storing it locally. onCreate wires up every
 * control. The photo button passes through a permission check to the camera or gallery, whose
 * result arrives in onActivityResult as a compressed JPEG kept in imageString. The calendar icon
 * chains a date dialog into a time dialog that sets birthDate, dob and the age fields. Submit runs
 * SetValuesFromUI and ValidateForm, requires a birth date and a connection, then starts
 * AttemptAddBaby, which posts the fields off the main thread and, on success, saves a BabyInfo
 * row, builds the tika lists and opens DashboardView.
 */
package net.drarilin.babytika;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GetRoundShapeImage;
import net.drarilin.babytika.models.ServiceHandler;
import net.drarilin.babytika.models.TikaListCreate;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole form state lives in fields of the activity so that the nested dialog listeners,
 * onActivityResult and the background task can all read and write the same values.
 */
public class AddBaby extends ActionBarActivity {
    ImageView imgChildPhoto, imgCalender;
    ToggleButton tbtnGender;
    TextView txtBirthDate, txtChildMonthsTitle, txtChildDaysTitle, txtChildMonths,
            txtChildDays;
    EditText edtChildName;
    Button btnImageChange, btnSubmit, btnClear;
    /**
     * gender starts as "male" and only the toggle listener changes it; imageString stays empty
     * until a photo is accepted; birthDate stays empty until a past moment is accepted, which
     * Submit checks; dob holds that same moment in year-month-day order for the server and the
     * local row.
     */
    String childName, imageString = "", birthDate = "", dob = "", gender = "male", userId,lang;
    /**
     * Used twice: the date dialog first stores the picked day, month (1 to 12) and year here, then
     * the time dialog overwrites them with the age in days, total months and years; AttemptAddBaby
     * later reads months and days as the age to save.
     */
    int days, months, year;
    /**
     * Hours and minutes of the part of the age below one whole day; shown when the age has no
     * whole month or day, and saved with the baby either way.
     */
    long minutes, hours;
    /**
     * Created in AttemptAddBaby.onPreExecute and dismissed in onPostExecute; kept on the activity
     * so both callbacks reach the same dialog.
     */
    ProgressDialog aProgressDialog;

    // Check Internet Connectivity
    ConnectivityHandler aHandler = new ConnectivityHandler(AddBaby.this);

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    static final int IMAGE_CAPTURE = 100, IMAGE_GALLERY = 200;
    /**
     * Request codes for the runtime permission prompts, matched in onRequestPermissionsResult to
     * resume the camera or gallery flow once granted.
     */
    static final int CAMERA_PERMISSIONS_REQUEST = 1, GALLARY_PERMISSIONS_REQUEST = 2;

    /**
     * Looks up every view this screen uses; it must run after setContentView, because before that
     * findViewById has no layout to search and returns null.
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
        btnClear =(Button)findViewById(R.id.add_baby_btnClear);
    }

    // get data from UI
    void SetValuesFromUI() {
        // Copies the name into childName, which ValidateForm and AttemptAddBaby read, so it must
        // run before either of them on each submit.
        childName = edtChildName.getText().toString();
    }

    // Checking all feilds are validated or not
    public boolean ValidateForm() {
        // Only the name is checked here; the birth date is checked by the Submit listener after
        // this returns true.
        boolean isInputsValid = true;

        // A name made only of spaces has a length above zero and passes this check.
        if (childName.length() == 0) {
            if (lang.equals("বাংলা")) {
                final Toast toast = Toast.makeText(AddBaby.this, "আপনার শিশুর নাম দিন", Toast.LENGTH_SHORT);
                toast.show();
            }
            if (lang.equals("English")) {
                final Toast toast = Toast.makeText(AddBaby.this, "Child Name can not be empty", Toast.LENGTH_SHORT);
                toast.show();
            }
            // The red hint marks the empty field; the else branch turns it back to gray once a
            // name is given.
            edtChildName.setHintTextColor(Color.RED);
            isInputsValid = false;
        } else {
            edtChildName.setHintTextColor(Color.GRAY);
        }

        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());
        // The language string decides the layout and every message; it is compared against the
        // same two exact values all through this class.
        lang= session.GetLanguageFromSharedPreferences();

        // Each language has its own layout, so both layouts must declare the view ids that
        // Initialize looks up.
        if (lang.equals("বাংলা"))
        {setContentView(R.layout.add_baby);}
        if (lang.equals("English"))
        {setContentView(R.layout.add_baby_en);}
        // // initialize custom top bar
        Drawable action = getResources().getDrawable(R.drawable.topbarback);
        // Custom top bar: the default title and icon are hidden and the action_bar layout is shown
        // in their place.
        getSupportActionBar().setBackgroundDrawable(action);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.color.color_transparent);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // UI Initialization
        Initialize();

        // Setting default image for image-preview
        GetRoundShapeImage imageObject = new GetRoundShapeImage(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.photo_default));
        // A placeholder photo in the same round shape as a picked one; imageString stays empty
        // until a real photo replaces it.
        imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());

        //Gender Selection
        tbtnGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means female and unchecked means male; the value is sent as the gender
                // field and stored in the local row.
                if (isChecked == true) {
                    gender = "female";
                }

                else {
                    gender = "male";
                }

            }
        });

        //Clear page from all values
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the name, the shown birth date and the age. Emptying birthDate makes
                // Submit ask for a new date, while gender, the photo and dob keep their values.
                edtChildName.setText("");

                birthDate="";
                if (lang.equals("বাংলা"))
                {txtBirthDate.setText("জন্ম তারিখ");}
                if (lang.equals("English"))
                {txtBirthDate.setText("birth date");}


                txtChildMonths.setText("");
                txtChildDays.setText("");
            }
        });

        //get user Id from shared preference
        userId = session.GetUserIdFromSharedPreferences();

        // Baby Image Setup
        btnImageChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The holder is stored as the view's tag and gives the listeners below their two
                // buttons.
                final ViewHolder holder = new ViewHolder();
                final Dialog settingsDialog = new Dialog(AddBaby.this);
                // The no-title feature must be requested before setContentView below, because a
                // window refuses feature requests once content has been added.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // inflate layout
                LayoutInflater aLayoutInflater = (LayoutInflater) getSystemService(AddBaby.LAYOUT_INFLATER_SERVICE);

                // Inflate the xml file
                View convertView = aLayoutInflater.inflate(R.layout.add_image_option, null);

                // set xml view as dialog contents
                settingsDialog.setContentView(convertView);

                // get references to the views in the dialog contents
                holder.btnGallery = (Button) convertView.findViewById(R.id.add_image_btnGallery);
                holder.btnCapture = (Button) convertView.findViewById(R.id.add_image_btnCapture);
                convertView.setTag(holder);
                if (lang.equals("বাংলা"))
                {
                    holder.btnGallery.setText("গ্যালারি থেকে নির্বাচন করুন");
                    holder.btnCapture.setText("ছবি তুলুন");
                }
                if (lang.equals("English"))
                {
                    holder.btnGallery.setText("Select from gallery");
                    holder.btnCapture.setText("Take a picture");
                }
                // Set Gallery button action
                holder.btnGallery.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each option closes the chooser first. The permission method then either
                        // launches the picker at once or asks for permission and continues in
                        // onRequestPermissionsResult.
                        settingsDialog.cancel();
                        getPermissionToGallary();
                    }
                });

                // Set Capture button action
                holder.btnCapture.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                        getPermissionToCamera();
                    }
                });
                settingsDialog.show();
            }
        });

        // Set DOB where we store date and time
        imgCalender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set date and time
                View dialogView = View.inflate(AddBaby.this, R.layout.date_picker, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(AddBaby.this).create();
                Button btn = (Button) dialogView.findViewById(R.id.date_set);
                if (lang.equals("বাংলা"))
                {btn.setText("সেট");}
                if (lang.equals("English"))
                {btn.setText("Set");}

                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(View v) {

                        DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                        // The age shown before this pick, put back if the picked moment is refused.
                        final int shownDays = days, shownMonths = months, shownYear = year;
                        days = datePicker.getDayOfMonth();
                        // DatePicker months count from 0, so 1 is added to get the 1 to 12 month
                        // that the parse pattern and dob expect.
                        months = datePicker.getMonth() + 1;
                        year = datePicker.getYear();

                        alertDialog.dismiss();

                        View dialogView1 = View.inflate(AddBaby.this, R.layout.time_picker, null);

                        final AlertDialog alertDialog1 = new AlertDialog.Builder(AddBaby.this).create();
                        Button btn = (Button) dialogView1.findViewById(R.id.date_set);
                        if (lang.equals("বাংলা"))
                        {btn.setText("সেট");}
                        if (lang.equals("English"))
                        {btn.setText("Set");}

                        dialogView1.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {

                            @Override
                            @SuppressLint("SimpleDateFormat")
                            public void onClick(View v) {

                                TimePicker timePicker = (TimePicker) dialogView1.findViewById(R.id.time_picker);
                                int hour = timePicker.getCurrentHour();
                                int minute = timePicker.getCurrentMinute();
                                // Seconds are always taken as zero, so the birth moment has minute
                                // precision.
                                int second = 0;

                                alertDialog1.dismiss();


                                long nowDate = System.currentTimeMillis();
                                // The text is built without zero padding: day 5 of month 3 at
                                // 14:07 gives "5.3.", the year, then " 14:7:0". When parsing,
                                // SimpleDateFormat does not need the letter counts of the pattern,
                                // so single digits still parse.
                                String oldDate = days + "." + months + "." + year + " " + hour + ":"
                                        + minute
                                        + ":"
                                        + second;
                                // The pattern uses 24-hour HH, which matches getCurrentHour
                                // returning 0 to 23.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                                Date now = null, old = null;
                                try {
                                    now = new Date(nowDate);
                                    old = dateFormat.parse(oldDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Milliseconds from the picked moment to now. The value must be
                                // positive, so a moment equal to or later than now is refused.
                                long diff = now.getTime() - old.getTime();
                                if (diff > 0) {
                                    // birthDate is the shown text in day/month/year order; dob
                                    // below holds the same moment in year-month-day order and is
                                    // what the server and the local row receive.
                                    birthDate = days + "/" + months + "/" + year + " " + hour + ":"
                                            + minute
                                            + ":"
                                            + second;
                                    dob = year+"-"+ months+"-"+days + " " + hour + ":"
                                            + minute
                                            + ":"
                                            + second;
                                    if (lang.equals("বাংলা"))
                                    {txtBirthDate.setText(birthDate);

                                        txtBirthDate.setTypeface(Typeface.createFromAsset(getAssets(),
                                            "fonts/sutoe.ttf"));

                                    }
                                    if (lang.equals("English"))
                                    {txtBirthDate.setText(birthDate);}

                                    // diffDays starts as the number of milliseconds in a day,
                                    // 86,400,000, and the next line turns it into the remainder of
                                    // the age below one whole day.
                                    long diffMinutes, diffHours, diffDays = 1000 * 60 * 60 * 24;


                                    diffDays = diff % (diffDays);

                                    // minutes and hours of the part of the difference below one day
                                    diffMinutes = TimeUnit.MILLISECONDS.toSeconds(diffDays);
                                    // Example: an age of 1 day 3 h 25 min 10 s is 98,710,000 ms.
                                    // The remainder is 12,310,000 ms, or 12,310 s, which gives 205
                                    // whole minutes, so minutes is 25 and hours is 205 / 60 = 3.
                                    diffMinutes = diffMinutes / 60;
                                    minutes = diffMinutes % 60;
                                    diffHours = diffMinutes / 60;
                                    hours = diffHours % 24;

                                    // Joda splits the span from birth to now into years, months
                                    // and days plus time fields, so the months exclude whole years
                                    // and the days exclude whole months.
                                    Period period = new Period(
                                            new DateTime(old),
                                            new DateTime(now),
                                            PeriodType.yearMonthDayTime()
                                    );
                                    // Only years and months are taken from this Period; days are
                                    // read from the Period built just below over the same span.
                                    year = period.getYears();
                                    months = period.getMonths();

                                    Calendar cal = Calendar.getInstance();

                                    cal.setTime(now);
                                    cal.add(Calendar.MONTH, months);

                                    period = new Period(
                                            new DateTime(old),
                                            new DateTime(now),
                                            PeriodType.yearMonthDayTime());

                                    // Days are the days left over after whole months, from a
                                    // Period with the same start, end and type.
                                    days = period.getDays();

                                    // Whole years are folded into months: 1 year 2 months 5 days
                                    // gives months 14 and days 5. An age of exactly one year gives
                                    // months 12, so it takes the month-and-day display below.
                                    if (year != 0) {
                                        months = months + year * 12;
                                    }

                                    // With no whole month or day, the age is shown as hours and
                                    // minutes instead; the same two number views and titles are
                                    // reused for either pair of units.
                                    if (days == 0 && months == 0) {
                                        if (lang.equals("বাংলা"))
                                        {txtChildMonths.setText(String.valueOf(hours));
                                            txtChildMonthsTitle.setText("ঘণ্টা");
                                            // The Bengali branch sets an asset font on each number
                                            // view it fills; the English branch sets none.
                                            txtChildMonths.setTypeface(Typeface.createFromAsset(getAssets(),
                                                    "fonts/sutoe.ttf"));


                                            txtChildDays.setText(String.valueOf(minutes));
                                            txtChildDaysTitle.setText("মিনিট");
                                            txtChildDays.setTypeface(Typeface.createFromAsset(getAssets(),
                                                    "fonts/sutoe.ttf"));}
                                        if (lang.equals("English"))
                                        {txtChildMonths.setText(String.valueOf(hours));
                                            txtChildDays.setText(String.valueOf(minutes));
                                            // Counts below 2, which means 0 and 1, take the
                                            // singular title.
                                            if (hours < 2)
                                            {txtChildMonthsTitle.setText("Hour");}
                                            else
                                            {txtChildMonthsTitle.setText("Hours");}
                                            if (minutes < 2)
                                            {txtChildDaysTitle.setText("Minute");}
                                            else
                                            {txtChildDaysTitle.setText("Minutes");}
                                        }
                                    } else {
                                        if (lang.equals("বাংলা"))
                                        {txtChildMonths.setText(String.valueOf(months));
                                            txtChildMonthsTitle.setText("মাস");
                                            txtChildMonths.setTypeface(Typeface.createFromAsset(getAssets(),
                                                    "fonts/sutoe.ttf"));


                                            txtChildDays.setText(String.valueOf(days));
                                            txtChildDaysTitle.setText("দিন");
                                            txtChildDays.setTypeface(Typeface.createFromAsset(getAssets(),
                                                    "fonts/sutoe.ttf"));}
                                        if (lang.equals("English"))
                                        {txtChildMonths.setText(String.valueOf(months));
                                            txtChildDays.setText(String.valueOf(days));
                                            if (months<2)
                                            {txtChildMonthsTitle.setText("Month");}
                                            else
                                            {txtChildMonthsTitle.setText("Months");}

                                            if (days<2)
                                            {txtChildDaysTitle.setText("Day");}
                                            else
                                            {txtChildDaysTitle.setText("Days");}

                                        }
                                    }

                                } else {
                                    // birthDate, dob, hours and minutes are not touched on this
                                    // path, so the earlier accepted pick, if there was one, stays
                                    // the one that Submit sends.
                                    days = shownDays;
                                    months = shownMonths;
                                    year = shownYear;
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

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters: childName is refreshed from the field before ValidateForm reads
                // it.
                SetValuesFromUI();

                if (ValidateForm()) {
                    // birthDate is empty until the time dialog accepts a past moment, and again
                    // after Clear, so in either case Submit stops here with a message.
                    if (birthDate.equals("")) {
                        if (lang.equals("বাংলা"))
                        {Toast.makeText(AddBaby.this,
                                "আপনার শিশুর জন্ম তারিখ দিন", Toast.LENGTH_SHORT).show();}
                        if (lang.equals("English"))
                        {        Toast.makeText(AddBaby.this,
                                "Birth Date can not be empty", Toast.LENGTH_SHORT).show();}
                    } else {

                        // checking Internet Connectivity
                        if (aHandler.isConnectedToInternet()) {
                            // A new task object is made on each tap, since an AsyncTask instance
                            // can be executed only once.
                            new AttemptAddBaby().execute();
                        }
                        else {
                            aHandler.ShowNoConnectionDialog();
                        }
                    }

                }
            }
        });

    }

    // Class for storing button of custom image layout
    class ViewHolder {
        /**
         * Holds the two chooser buttons so the dialog's click listeners can reach them.
         */
        Button btnGallery, btnCapture;
    }


    /**
     * Sets the captured or picked image to the preview
     * and keeps it as a Base64 string
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result from Capture image activity
        if (requestCode == IMAGE_CAPTURE) {

            if (resultCode == RESULT_OK) {
                try {

                    // The camera screen returns the photo as a byte array extra. A missing extra
                    // or undecodable bytes throws, and the catch below asks the user to try again.
                    byte[] imageBytes = data.getExtras().getByteArray("imageByteArray");

                    Bitmap myBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    Matrix matrix = new Matrix();
                    // Every captured photo is turned 90 degrees, whatever its own orientation,
                    // before it is compressed.
                    matrix.postRotate(90);

                    Bitmap rotatebitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG quality 20 keeps the Base64 string sent to the server small; the
                    // preview is decoded from these same bytes, so it shows what will be uploaded.
                    rotatebitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    byte[] imgData = baos.toByteArray();
                    GetRoundShapeImage imageObject = new GetRoundShapeImage(BitmapFactory.decodeByteArray(imgData, 0,
                            imgData.length));
                    imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
                    // imageString is only replaced after every step succeeds, so a failed capture
                    // keeps the previous photo.
                    imageString = Base64.encodeToString(imgData, Base64.DEFAULT);
                } catch (Exception e) {
                    if (lang.equals("বাংলা"))
                    {        Toast.makeText(AddBaby.this,
                            "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();}
                    if (lang.equals("English"))
                    {Toast.makeText(this, "Sorry! Please try again", Toast.LENGTH_LONG).show();}
                }
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
            } else {
                // Any result other than OK or CANCELED shows the retry message; a cancel shows
                // nothing.
                try {
                    if (lang.equals("বাংলা"))
                    { Toast.makeText(getApplicationContext(), "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_SHORT)
                            .show();}
                    if (lang.equals("English"))
                    {        Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT)
                            .show();}
                } catch (Exception e) {
                    if (lang.equals("বাংলা"))
                    {  Toast.makeText(this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();}
                    if (lang.equals("English"))
                    {Toast.makeText(this, "Sorry! Please try again", Toast.LENGTH_LONG).show();}

                }
            }
        }

        // Result from Gallery activity
        if (requestCode == IMAGE_GALLERY) {
            if (resultCode == RESULT_OK) {
                Cursor cursor = null;
                try {
                    // The DATA column gives a file path for the picked image, which both the
                    // decoding and the EXIF reader below need.
                    Uri imageUri = data.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(
                            imageUri, projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String imgDecodableString = cursor.getString(columnIndex);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The file is compressed to JPEG quality 50 and then decoded again before
                    // scaling.
                    BitmapFactory.decodeFile(imgDecodableString).compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byte[] byteArrayImage = stream.toByteArray();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //decode to bitmap
                    Bitmap resizedImage = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
                    // Orientation is read from the original file, because the JPEG bytes produced
                    // by Bitmap.compress above carry no EXIF tags.
                    ExifInterface exif = new ExifInterface(cursor.getString(columnIndex));

                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    int targetWidth = 512;
                    // Width is fixed at 512 and height keeps the aspect ratio: 3000 x 4000 gives
                    // 4000 x 512 / 3000 = 682.67, cut to 682.
                    int targetHeight = (int) (resizedImage.getHeight() * (targetWidth / (double) resizedImage.getWidth()));
                    resizedImage = Bitmap.createScaledBitmap(resizedImage, targetWidth, targetHeight, true);

                    // Only the rotate-90 orientation is corrected; every other value leaves the
                    // image as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        resizedImage = Bitmap.createBitmap(resizedImage, 0, 0, resizedImage.getWidth(),
                                resizedImage.getHeight(), matrix, true);
                    }

                    // The cursor is closed once the path is no longer needed; the catch also
                    // closes it when a step fails.
                    cursor.close();
                    //compress to bytes
                    resizedImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    byte[] imgData = bos.toByteArray();
                    GetRoundShapeImage imageObject = new GetRoundShapeImage(BitmapFactory.decodeByteArray(imgData, 0,
                            imgData.length));
                    imgChildPhoto.setImageBitmap(imageObject.getRoundedShape());
                    // As with the camera, imageString changes only when the whole chain succeeds.
                    imageString = Base64.encodeToString(imgData, Base64.DEFAULT);

                } catch (Exception e) {
                    if (cursor != null) cursor.close();
                    if (lang.equals("বাংলা"))
                    {Toast.makeText(this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();}
                    if (lang.equals("English"))
                    {Toast.makeText(this, "Sorry! Please try again", Toast.LENGTH_LONG).show();}
                }

            } else if (resultCode == RESULT_CANCELED) {

                // Upload cancelled
            } else {
                try {
                    if (lang.equals("বাংলা"))
                    {Toast.makeText(getApplicationContext(), "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG)
                            .show();}
                    if (lang.equals("English"))
                    {Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_LONG)
                            .show();}
                } catch (Exception e) {
                    if (lang.equals("বাংলা"))
                    {Toast.makeText(this, "দুঃখিত! পুনরা\u09df শিশুর ছবি তুলুন", Toast.LENGTH_LONG).show();}
                    if (lang.equals("English"))
                    {Toast.makeText(this, "Sorry! Please try again", Toast.LENGTH_LONG).show();}
                }
            }
        }
    }

    /**
     * To display Warning dialog when the chosen date is not in the past.
     */
    public void WarningDialog() {
        // Alert Dialog

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(AddBaby.this);
        // Built and shown each time a refused moment is picked; the OK button has no action, so
        // pressing it only closes the dialog.
        if (lang.equals("বাংলা"))
        {     alertDialog.setTitle("সতর্কতা");
            alertDialog.setMessage(Html
                    .fromHtml("<small><font color='#8c3813'>আপনার নির্বাচিত তারিখ বর্তমান সম\u09dfের চে\u09dfে কম বা সমান হতে হবে</font></small>"));
            alertDialog.setPositiveButton("ওকে", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });}

        if (lang.equals("English"))
        {alertDialog.setTitle("Warning");
            alertDialog.setMessage(Html
                    .fromHtml("<small><font color='#8c3813'>Date must be less then or equal to today's date</font></small>"));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });}
        alertDialog.show();
    }



    // AsyncTask class for sending data to server and getting data from server
    // simultaneously
    class AttemptAddBaby extends AsyncTask<Void, Void, Void> {

        /**
         * These fields are set only inside doInBackground and read in onPostExecute, which
         * AsyncTask runs on the main thread after the background step ends.
         */
        boolean isSuccess = false;
        String babyId = "";
        JSONArray dateArray = null;
        /**
         * Each entry is the "duration" string of one vacin_dates object, in response order, and is
         * later handed to UpdateTikaList.
         */
        List<String> dateList = new ArrayList<String>();

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be dismissed by back or by a touch outside, so the screen stays
            // blocked until onPostExecute dismisses it.
            aProgressDialog = new ProgressDialog(AddBaby.this);
            if (lang.equals("বাংলা"))
            {aProgressDialog.setMessage("অপেক্ষা করুন...");}
            if (lang.equals("English"))
            {aProgressDialog.setMessage("Loading...");}

            aProgressDialog.setIndeterminate(false);
            aProgressDialog.setCanceledOnTouchOutside(false);
            aProgressDialog.setCancelable(false);
            aProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String ADD_BABY_URL = getResources().getString(R.string.api) + "Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTU=";
            // Form fields for the POST: dob is the year-month-day text, and image is the Base64
            // JPEG, or empty when no photo was chosen.
            HashMap<String, String> pair = new HashMap<String, String>();
            pair.put("name", childName);
            pair.put("dob", dob);
            pair.put("gender",  gender);
            pair.put("image", imageString);
            pair.put("uid", userId);
            String jsonStr = sh.makeWebServiceCall(ADD_BABY_URL, ServiceHandler.POST, pair);

            Log.d("Response: ", "> " + jsonStr);

            // A null response leaves isSuccess false, so onPostExecute shows the retry message.
            if (jsonStr != null)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Only a true success flag leads on to reading babyid and vacin_dates; a false
                    // flag ends parsing with nothing to save.
                    isSuccess = jsonObj.getBoolean("success");
                    if (isSuccess)
                    {
                        babyId = jsonObj.getString("babyid");

                        dateArray = jsonObj.getJSONArray("vacin_dates");

                        for (int i = 0; i < dateArray.length(); i++)
                        {
                            JSONObject obj = dateArray.getJSONObject(i);

                            String date = obj.getString("duration");
                            dateList.add(date);
                        }

                    }
                }

                catch (JSONException e)
                {
                    // A malformed response is logged, and parsing stops at the field that failed.
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On success the baby is stored locally first, and then the tika lists are built from
            // babyId and the returned dates.
            if (isSuccess)
            {
                // store this new baby to local database
                BabyInfo myBabyInfo = new BabyInfo(userId, babyId, childName, String.valueOf(months), String.valueOf(days),
                        String.valueOf(hours), String.valueOf(minutes), gender, imageString, dob, "0");
                // The row carries the age computed at the last accepted date pick, as months,
                // days, hours and minutes, along with dob and the Base64 photo.
                DB_BabyInfo db = new DB_BabyInfo(AddBaby.this);
                db.insertBabyInfo(myBabyInfo);
                db.close();

                if (lang.equals("বাংলা"))
                {        Toast.makeText(AddBaby.this, "আপনি সফলভাবে নতুন শিশু নিবন্ধন করেছেন", Toast.LENGTH_SHORT).show();}

                if (lang.equals("English"))
                {    Toast.makeText(AddBaby.this, "You have successfully added a new baby", Toast.LENGTH_SHORT).show();}

                // CreateTikaList runs before UpdateTikaList; the second object is also given the
                // child's name and the dates from the response.
                TikaListCreate obj = new TikaListCreate(AddBaby.this, userId, babyId);
                obj.CreateTikaList();

                TikaListCreate obj1 = new TikaListCreate(AddBaby.this, userId, babyId, childName, dateList);
                obj1.UpdateTikaList();

                // track the event
                MyApplication.getInstance().trackEvent("Add Baby", "New Baby Added", "New Baby Added");

                // moving to 'DashboardView' window
                Intent i = new Intent(AddBaby.this, DashboardView.class);
                // finish removes this screen from the back stack, so going back from the dashboard
                // does not return to the filled form.
                startActivity(i);
                finish();
            }
            else
            {
                if (lang.equals("বাংলা"))
                {Toast.makeText(AddBaby.this,
                        "আবার চেষ্টা করুন!", Toast.LENGTH_SHORT).show();}
                if (lang.equals("English"))
                {Toast.makeText(AddBaby.this,
                        "Please try again!", Toast.LENGTH_SHORT).show();}

            }

            // Dismissed on both paths, after the success path has already started the dashboard.
            aProgressDialog.dismiss();
        }
    }

    /**
     * Opens the camera screen at once when the permission is held; otherwise it asks for the
     * permission, and the flow goes on in onRequestPermissionsResult under
     * CAMERA_PERMISSIONS_REQUEST.
     */
    public void getPermissionToCamera()
    {
        //Declare the permission to be requested
        String permission = Manifest.permission.CAMERA;

        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(
                        this,
                        permission) != PackageManager.PERMISSION_GRANTED)
        {

            // no rationale is shown before requesting
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, permission)){
            }

            //Requesting permission method
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    CAMERA_PERMISSIONS_REQUEST
            );
        }
        else {
            //The permission is now granted so we can move the code
            Intent i = new Intent(AddBaby.this, CaptureImage.class);
            startActivityForResult(i, IMAGE_CAPTURE);
        }
    }

    /**
     * Follows the same pattern for reading images: a held permission opens the system picker over
     * external images, and otherwise the request continues in onRequestPermissionsResult.
     */
    public void getPermissionToGallary()
    {
        //Declare the permission to be requested
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(
                        this,
                        permission) != PackageManager.PERMISSION_GRANTED)
        {

            // no rationale is shown before requesting
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, permission)){
            }

            //Requesting permission method
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    GALLARY_PERMISSIONS_REQUEST
            );
        }
        else {
            //The permission is now granted so we can move the code
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(galleryIntent, IMAGE_GALLERY);
        }
    }

    // handle the result of the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each granted code launches the same intent that its request method would have launched;
        // any other code is passed to the superclass.
        if (requestCode ==CAMERA_PERMISSIONS_REQUEST)
        {
            // Only the first result is read, since each request asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent i = new Intent(AddBaby.this, CaptureImage.class);
                startActivityForResult(i, IMAGE_CAPTURE);
            }
            else {
                // After a denial, a false rationale flag means the system will no longer show the
                // prompt, so the toast appears only then; an ordinary denial stays silent.
                boolean result=  ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (!result){
                    Toast.makeText(this,"Camera permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode==GALLARY_PERMISSIONS_REQUEST){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(galleryIntent, IMAGE_GALLERY);
            }
            else {
                boolean result=  ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!result){
                    Toast.makeText(this,"Camera permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
}
