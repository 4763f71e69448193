/*
 * Loads a banner ad into the given AdView and keeps the view hidden until an ad arrives. AdMob()
 * sends the request, hides the view, and attaches a listener that shows the view when an ad loads
 * and hides it again when the ad is closed.
 */
package net.drarilin.babytika.models;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GoogleAdMob {
    AdView mAdView;

    public GoogleAdMob(AdView mAdView) {
        this.mAdView = mAdView;
    }

    public void AdMob() {
        // Show AdMob
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("A23685F922AADFBD7FEA952139EA356B")
                .addTestDevice("CA26C648E125C3E419F9A4E1EA875957")
                .build();
        mAdView.loadAd(adRequest);

        // Hide AdMob
        mAdView.setVisibility(View.GONE);

        // The view stays GONE from the line above until this listener's onAdLoaded makes it
        // visible.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Show AdMob
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Hide AdMob
                mAdView.setVisibility(View.GONE);
            }
        });
    }
}
