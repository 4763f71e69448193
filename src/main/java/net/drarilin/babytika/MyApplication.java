/*
 * Keeps a static reference to the one Application instance, set in onCreate, and writes tracked
 * events to the log under the class name.
 */
package net.drarilin.babytika;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application object, reachable from anywhere through getInstance(). Screens report user
 * actions through trackEvent, which writes them to the log.
 */
public class MyApplication extends Application {
	public static final String TAG = MyApplication.class.getSimpleName();

	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	/**
	 * Returns null if called before Application.onCreate has run, since mInstance is set only
	 * there.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Logs one event as category / action / label.
	 */
	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
	}
}
