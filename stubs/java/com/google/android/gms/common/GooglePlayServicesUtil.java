/*
 * Stand-in for Google Play services (common): the stand-ins in this folder are always there, so
 * the availability check answers ConnectionResult.SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error here can be mended by the user, so this answers false.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // Play services treat codes such as SERVICE_MISSING as recoverable; here every code gives
        // false.
        return false;
    }
}
