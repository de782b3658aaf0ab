package com.d.yof.sph.Utils;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's lifecycle hooks: ad services are not rebuilt, so each hook does
 * nothing. Only the store page URL is real, built from the package name.
 */
public class LifecycleHelper {
    public static void initialize(Activity activity) {
    }

    public static void activate(Activity activity) {
    }

    public static void release(Activity activity) {
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static String getGooglePlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
