/*
 * Stand-in for Google Play services (iid): no registration server is used here. The token is a
 * random UUID made once per installation and kept in SharedPreferences, so it stays the same
 * until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREF_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The sender and scope are not used: one installation has one token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String token = pref.getString(KEY_TOKEN, null);
            if (token == null) {
                // Never throws IOException, unlike Play services, where a failed registration call
                // does.
                token = UUID.randomUUID().toString();
                pref.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
