/*
 * Stand-in for Google Play services (ads): a plain placeholder view that shows nothing but keeps
 * its space in the layout. loadAd fetches nothing; after it returns, the AdListener hears
 * onAdLoaded, posted to the view's message queue.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * adRequest is ignored. Unlike the real AdView, loading never fails, so onAdFailedToLoad is
     * never reported.
     */
    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
