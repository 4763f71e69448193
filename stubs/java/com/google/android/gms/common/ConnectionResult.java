/*
 * Stand-in for Google Play services (common): the result code the app compares with. Play
 * services are not present here; the stand-in reports them as available.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
