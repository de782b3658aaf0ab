package com.d.yof.sph.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad banner: ad services are not rebuilt, so this is a plain view that shows no
 * ad, and its lifecycle calls do nothing.
 */
public class TSBannerAdViewEx extends View {
    public TSBannerAdViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
