/*
 * Stand-in for Google Play services (ads): no ad network is used here, so a request carries
 * nothing; AdView "loads" it without any network call.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Test devices only matter to a real ad network; the id is accepted and not kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
