/*
 * Writes a boolean under a key into the preferences named after the app's package; apply saves it
 * without blocking the caller.
 */
package com.d.yof.sph.Utils;

import android.content.Context;

/**
 * The app's shared preferences.
 */
public class SharedPref {
    public static final String RATED_APP_STAR = "RATED_APP_STAR";

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
