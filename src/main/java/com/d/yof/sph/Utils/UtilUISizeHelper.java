/*
 * Reads the window width in pixels from the context's display metrics.
 */
package com.d.yof.sph.Utils;

import android.content.Context;

public class UtilUISizeHelper {
    /**
     * The window's width in px.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
