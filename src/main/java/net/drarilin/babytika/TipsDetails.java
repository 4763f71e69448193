/*
 * Reuses the whole RogDetails screen and its loading, and after super.onCreate has built the views
 * hides the footer that RogDetails shows.
 */
package net.drarilin.babytika;

import android.os.Bundle;
import android.view.View;

/**
 * Shows one tip: the title from the intent and the details fetched by tip id, which the server
 * answers the way it answers an illness's details. Only RogDetails' illness footer is left out.
 */
public class TipsDetails extends RogDetails {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtFooter.setVisibility(View.GONE);
	}
}
