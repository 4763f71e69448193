/*
 * Collects a mobile number, checks its format, and sends it by SMS to a fixed short number, first
 * requesting SEND_SMS permission if needed. The button stores the number in a field and
 * ValidateForm checks it. getPermissionToSMS then either sends at once or requests permission with
 * request code 1, and onRequestPermissionsResult performs the same send when permission is
 * granted. The field carries the number across the permission dialog, and messages use the saved
 * Bengali or English setting.
 */
package net.drarilin.babytika;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.drarilin.babytika.shared_preferences.SessionManager;

public class ForgetPassword extends Activity {
	EditText edtNumber;
	Button btnSubmit;
	String mobileNumber;
	String lang;

	void Initialize() {
		btnSubmit = (Button) findViewById(R.id.forget_password_btnSend);
		edtNumber = (EditText) findViewById(R.id.forget_password_edtNumber);
	}

	/**
	 * String.matches needs the whole string to match: "01" followed by exactly nine digits, eleven
	 * characters in all. A ten-digit number, or one with spaces or a country prefix, fails.
	 * Failure turns the hint red and success resets it to gray. Toasts appear only for the two
	 * known language values.
	 */
	public boolean ValidateForm() {
		boolean isInputsValid = true;
		if (!mobileNumber.matches("01[0-9]{9}")) {
			if (lang.equals("বাংলা")) {
				Toast.makeText(ForgetPassword.this, "১১ ডিজিটের মোবাইল নম্বর দিন", Toast.LENGTH_SHORT).show();
			}
			if (lang.equals("English")) {
				Toast.makeText(ForgetPassword.this, "Please provide 11 digit valid mobile number", Toast.LENGTH_SHORT).show();
			}
			edtNumber.setHintTextColor(Color.RED);
			isInputsValid = false;
		} else {
			edtNumber.setHintTextColor(Color.GRAY);
		}
		return isInputsValid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();
		if (lang.equals("বাংলা")) {
			setContentView(R.layout.forget_password);
		}
		if (lang.equals("English")) {
			setContentView(R.layout.forget_password_en);
		}

		Initialize();
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so the stored value is what gets sent, even if
				// the send happens later after the permission dialog.
				mobileNumber = edtNumber.getText().toString();
				if (ValidateForm()) {
					getPermissionToSMS();
				}
			}
		});
	}

	public void getPermissionToSMS() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {

			}
			// Request code 1 must match the check in onRequestPermissionsResult, where the send
			// happens once the user answers.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.SEND_SMS }, 1);
		} else {
			// Any exception from sending is shown as a toast, and String.valueOf turns a null
			// message into "null". The input is cleared only after sendTextMessage returns. No
			// sent or delivery intents are passed, so the success toast means only that the call
			// returned.
			try {
				MyApplication.getInstance().trackEvent("Forget Password", "Send Message To Retrive Password",
						"Send Message To Retrive Password");
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage("7171", null, "wrs bbc " + mobileNumber, null, null);
				if (lang.equals("বাংলা")) {
					Toast.makeText(getApplicationContext(), "আপনার এসএমএস সফলভাবে পাঠানো হয়েছে", Toast.LENGTH_LONG).show();
				}
				if (lang.equals("English")) {
					Toast.makeText(getApplicationContext(), "Your SMS has been successfully send", Toast.LENGTH_LONG).show();
				}
				edtNumber.setText("");
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for any other request code go to the superclass.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					MyApplication.getInstance().trackEvent("Forget Password", "Send Message To Retrive Password",
							"Send Message To Retrive Password");
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage("7171", null, "wrs bbc " + mobileNumber, null, null);
					if (lang.equals("বাংলা")) {
						Toast.makeText(getApplicationContext(), "আপনার এসএমএস সফলভাবে পাঠানো হয়েছে", Toast.LENGTH_LONG).show();
					}
					if (lang.equals("English")) {
						Toast.makeText(getApplicationContext(), "Your SMS has been successfully send", Toast.LENGTH_LONG).show();
					}
					edtNumber.setText("");
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				// The denial toast appears only when no rationale should be shown, which the
				// platform reports for example after the user chooses not to be asked again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
					Toast.makeText(this, "SMS permission denied", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
