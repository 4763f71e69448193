/*
 * Shows the signed-in user's babies in a swipeable pager with a dot indicator, plus settings,
 * add-baby and logout buttons, using a Bengali or English layout chosen from the saved language.
 * onCreate checks Google Play services and starts GCM registration. It then loads the babies from
 * the local database, recomputes each age from the date of birth, writes it back, re-reads the
 * rows and copies their fields into eight parallel lists that back the pager adapter. onResume
 * repeats the age refresh into those same lists and notifies the adapter, so ages and newly added
 * babies appear on every return. The registration receiver is registered in onResume and removed
 * in onPause.
 */
package net.drarilin.babytika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drarilin.babytika.adapter.DB_BabyInfo;
import net.drarilin.babytika.gcm.GCMRegistrationIntentService;
import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.ConnectivityHandler;
import net.drarilin.babytika.models.GoogleAdMob;
import net.drarilin.babytika.models.TikaName;
import net.drarilin.babytika.models.ViewPagerAdapter;
import net.drarilin.babytika.shared_preferences.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DashboardView extends ActionBarActivity {
	ViewPager viewPager;
	PagerAdapter adapter;
	CirclePageIndicator indicator;
	LinearLayout layoutSettings, layoutAddBaby, layoutLogout;
	TextView txtSettings, txtAddBaby, txtLogout;
	/**
	 * Parallel lists: index j in every list describes the same baby, in the order getBabyInfo
	 * returns the rows. They are always cleared and filled together, so all eight keep the same
	 * length.
	 */
	List<String> childName;
	List<String> childMonths;
	List<String> childDays;
	List<String> childHours;
	List<String> childMinutes;
	List<String> childId;
	List<String> childDOB;
	List<String> childImageString;
	/**
	 * The code acts only on the exact values "বাংলা" and "English"; any other value matches no
	 * branch.
	 */
	String lang = "";
	String userId;
	List<TikaName> tikaNameList;
	List<BabyInfo> babyInfoList;
	ConnectivityHandler aHandler = new ConnectivityHandler(DashboardView.this);
	BroadcastReceiver mRegistrationBroadcastReceiver;

	/**
	 * Looks up views and creates empty lists. Because findViewById searches the content view, this
	 * must run after setContentView.
	 */
	void Initialize() {
		viewPager = (ViewPager) findViewById(R.id.dashboard_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.dashboard_indicator);
		layoutSettings = (LinearLayout) findViewById(R.id.dashboard_layoutSettings);
		layoutAddBaby = (LinearLayout) findViewById(R.id.dashboard_layoutAddChild);
		layoutLogout = (LinearLayout) findViewById(R.id.dashboard_layoutLogout);
		txtSettings = (TextView) findViewById(R.id.dashboard_txtSettings);
		txtAddBaby = (TextView) findViewById(R.id.dashboard_txtAddChild);
		txtLogout = (TextView) findViewById(R.id.dashboard_txtLogout);
		childName = new ArrayList<String>();
		childMonths = new ArrayList<String>();
		childDays = new ArrayList<String>();
		childHours = new ArrayList<String>();
		childMinutes = new ArrayList<String>();
		childId = new ArrayList<String>();
		childImageString = new ArrayList<String>();
		childDOB = new ArrayList<String>();
		babyInfoList = new ArrayList<BabyInfo>();
		tikaNameList = new ArrayList<TikaName>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handles local broadcasts from the GCM registration service. An error action shows a
		// toast; the success branch only reads the "token" extra.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("RegistrationSuccess")) {

					String deviceToken = intent.getStringExtra("token");

				} else if (intent.getAction().equals("RegistrationError")) {
					Toast.makeText(getApplicationContext(), "GCM registration error!!!", Toast.LENGTH_LONG).show();
				}
			}
		};
		// The registration service starts only when Play services report SUCCESS. Otherwise a
		// toast tells a recoverable state (missing or disabled) apart from an unsupported device,
		// and the activity carries on without registration.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Intent intent = new Intent(DashboardView.this, GCMRegistrationIntentService.class);
			startService(intent);
		}
		SessionManager session = new SessionManager(getApplicationContext());
		lang = session.GetLanguageFromSharedPreferences();
		// An empty stored number, and below an empty TikaName list, lead to LogoutCustomer. This
		// method still keeps running after that call.
		if (session.GetUserNumberFromSharedPreferences().equals("")) {
			session.LogoutCustomer(lang);
		}
		// A content view is set only for these two exact language values. Initialize and the ad
		// lookup depend on one of these layouts having been set.
		if (lang.equals("বাংলা")) {
			setContentView(R.layout.viewpager_main);
		}
		if (lang.equals("English")) {
			setContentView(R.layout.viewpager_main_en);
		}
		AdView mAdView = (AdView) findViewById(R.id.dashboard_adview);
		GoogleAdMob gAd = new GoogleAdMob(mAdView);
		gAd.AdMob();
		// Replaces the action bar title with the custom action_bar layout over the topbarback
		// drawable, and uses a transparent icon.
		Drawable actionBarBG = getResources().getDrawable(R.drawable.topbarback);
		getSupportActionBar().setBackgroundDrawable(actionBarBG);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.color.color_transparent);
		getSupportActionBar().setCustomView(R.layout.action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		Initialize();
		// userId selects which rows getBabyInfo returns here and in onResume.
		userId = session.GetUserIdFromSharedPreferences();
		DB_BabyInfo db = new DB_BabyInfo(this);
		tikaNameList = db.getTikaNameList();
		if (tikaNameList.size() == 0) {
			session.LogoutCustomer(lang);
		}
		babyInfoList = db.getBabyInfo(userId);
		db.close();
		// Recalculate each baby's age from its date of birth and store it
		for (int j = 0; j < babyInfoList.size(); j++) {
			BabyInfo myBabyInfo = babyInfoList.get(j);
			long now = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = null;
			Date date2 = null;
			try {
				date1 = new Date(now);
				date2 = format.parse(myBabyInfo.getDOB());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Elapsed milliseconds from the date of birth (pattern yyyy-MM-dd HH:mm:ss) to now.
			long different = date1.getTime() - date2.getTime();
			long secondsInMilli = 1000L;
			long dayInMillis = secondsInMilli * 60L * 60L * 24L;

			// Only the part left over past whole 24-hour days is kept. For example, 2 years 3
			// months 5 days 4 h 30 min elapsed leaves 16,200,000 ms, which gives 16,200 s, then
			// 270 min, so 30 minutes and 4 hours. Since this remainder is under a day, the hours
			// stay below 24.
			different = different % dayInMillis;

			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(different);
			diffInSec = diffInSec / 60L;
			long diffMinutes = diffInSec % 60L;
			diffInSec = diffInSec / 60L;
			long diffHours = diffInSec % 24L;
			// Joda's Period splits the same span into calendar years, months and days rather than
			// fixed 24-hour days. In the example it gives 2 years, 3 months and 5 days.
			Period period = new Period(new DateTime(date2), new DateTime(date1), PeriodType.yearMonthDayTime());

			int currYear = period.getYears();
			int currMonth = period.getMonths();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.MONTH, currMonth);

			period = new Period(new DateTime(date2), new DateTime(date1), PeriodType.yearMonthDayTime());
			int currDate = period.getDays();

			// Years are folded into months so the stored age counts only months: 2 years 3 months
			// is stored as 27.
			if (currYear != 0) {
				currMonth += currYear * 12;
			}
			// updateDate stores the four values as strings keyed by baby id, using a separate
			// DB_BabyInfo that is opened and closed for each baby.
			DB_BabyInfo dbBaby = new DB_BabyInfo(this);
			dbBaby.updateDate(myBabyInfo.getBabyId(), String.valueOf(currMonth), String.valueOf(currDate), String.valueOf(diffHours),
					String.valueOf(diffMinutes));
			dbBaby.close();
		}
		// Re-reading after the updates makes the lists hold the values just written, not the ones
		// loaded before the refresh.
		DB_BabyInfo db1 = new DB_BabyInfo(this);
		babyInfoList = db1.getBabyInfo(userId);
		db1.close();
		for (int j = 0; j < babyInfoList.size(); j++) {
			BabyInfo myBabyInfo = babyInfoList.get(j);
			childId.add(myBabyInfo.getBabyId());
			childName.add(myBabyInfo.getBabyName());
			childMonths.add(myBabyInfo.getBabyMonths());
			childDays.add(myBabyInfo.getBabyDays());
			childHours.add(myBabyInfo.getBabyHours());
			childMinutes.add(myBabyInfo.getBabyMinutes());
			childImageString.add(myBabyInfo.getImageString());
			childDOB.add(myBabyInfo.getDOB());
		}
		layoutSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DashboardView.this, Settings.class);
				startActivity(i);
			}
		});
		layoutAddBaby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DashboardView.this, AddBaby.class);
				startActivity(i);
			}
		});
		// Logout calls LogoutCustomer and finishes this activity, which removes it from the back
		// stack.
		layoutLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager session = new SessionManager(getApplicationContext());
				session.LogoutCustomer(lang);
				finish();
			}
		});
		// The adapter receives these list objects themselves. onResume later clears and refills
		// the same objects, rather than new ones, before notifying it.
		adapter = new ViewPagerAdapter(this, lang, childName, childMonths, childDays, childHours, childMinutes, childId, childImageString,
				childDOB);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// The dots show only with two or more babies; with zero or one page they are hidden.
		if (childName.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same receiver is registered for two filters. The single unregisterReceiver call in
		// onPause removes both registrations.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(GCMRegistrationIntentService.REGISTRATION_ERROR));
		SessionManager session = new SessionManager(getApplicationContext());
		// Labels are reset on every resume so a language changed elsewhere shows here. The layout
		// itself is chosen only in onCreate.
		lang = session.GetLanguageFromSharedPreferences();
		if (lang.equals("বাংলা")) {
			txtSettings.setText("সেটিংস");
			txtAddBaby.setText("নতুন সহোদর");
			txtLogout.setText("লগ আউট");
		}
		if (lang.equals("English")) {
			txtSettings.setText("Settings");
			txtAddBaby.setText("Add New Baby");
			txtLogout.setText("Logout");
		}
		// The age refresh runs again here, so the stored values match the time of each resume.
		babyInfoList.clear();
		DB_BabyInfo db = new DB_BabyInfo(this);
		babyInfoList = db.getBabyInfo(userId);
		db.close();
		// Recalculate each baby's age from its date of birth and store it
		for (int j = 0; j < babyInfoList.size(); j++) {
			BabyInfo myBabyInfo = babyInfoList.get(j);
			long now = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = null;
			Date date2 = null;
			try {
				date1 = new Date(now);
				date2 = format.parse(myBabyInfo.getDOB());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long different = date1.getTime() - date2.getTime();
			long secondsInMilli = 1000L;
			long dayInMillis = secondsInMilli * 60L * 60L * 24L;

			different = different % dayInMillis;
			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(different);
			diffInSec = diffInSec / 60L;
			long diffMinutes = diffInSec % 60L;
			diffInSec = diffInSec / 60L;
			long diffHours = diffInSec % 24L;
			Period period = new Period(new DateTime(date2), new DateTime(date1), PeriodType.yearMonthDayTime());

			int currYear = period.getYears();
			int currMonth = period.getMonths();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.MONTH, currMonth);

			period = new Period(new DateTime(date2), new DateTime(date1), PeriodType.yearMonthDayTime());
			int currDate = period.getDays();

			if (currYear != 0) {
				currMonth += currYear * 12;
			}
			DB_BabyInfo dbBaby = new DB_BabyInfo(this);
			dbBaby.updateDate(myBabyInfo.getBabyId(), String.valueOf(currMonth), String.valueOf(currDate), String.valueOf(diffHours),
					String.valueOf(diffMinutes));
			dbBaby.close();
		}
		DB_BabyInfo db1 = new DB_BabyInfo(this);
		babyInfoList = db1.getBabyInfo(userId);
		db1.close();
		lang = "";
		// Clearing and refilling in place keeps the list objects given to the adapter and keeps
		// the eight lists the same length.
		childId.clear();
		childName.clear();
		childImageString.clear();
		childDOB.clear();
		childMonths.clear();
		childDays.clear();
		childHours.clear();
		childMinutes.clear();
		for (int j = 0; j < babyInfoList.size(); j++) {
			BabyInfo myBabyInfo = babyInfoList.get(j);
			childId.add(myBabyInfo.getBabyId());
			childName.add(myBabyInfo.getBabyName());
			childImageString.add(myBabyInfo.getImageString());
			childDOB.add(myBabyInfo.getDOB());
			childMonths.add(myBabyInfo.getBabyMonths());
			childDays.add(myBabyInfo.getBabyDays());
			childHours.add(myBabyInfo.getBabyHours());
			childMinutes.add(myBabyInfo.getBabyMinutes());
		}
		lang = session.GetLanguageFromSharedPreferences();
		// Notifying the adapter created in onCreate makes the pager rebuild its pages from the
		// refilled lists.
		viewPager.getAdapter().notifyDataSetChanged();
		if (childName.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are received only while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}
}
