/*
 * Stand-in for Google Play services (ads): the callbacks an AdView reports to. Here only
 * onAdLoaded is ever called, once after each loadAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
