/*
 * Turns the clinic's coordinates and name from the starting intent into a directions link, starts
 * whatever app handles that link, and closes itself at once.
 */
package net.drarilin.babytika;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the clinic that TikaKendro passes ("latitude", "longitude", "name") to the map app as a
 * route to it from where the user is, then closes. It has no layout of its own.
 */
public class Direction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The extras are read without a null check, so callers must start this screen with all
		// three set; a missing double reads as 0.
		double latitude = extras.getDouble("latitude");
		double longitude = extras.getDouble("longitude");
		String name = extras.getString("name");

		// Only the destination is given, so the map app starts the route at the current location.
		String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude
				+ "(" + Uri.encode(name) + ")";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(intent);
		finish();
	}
}
