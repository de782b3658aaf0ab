/*
 * Fills a Point with the default display's size, through the activity's window manager, and
 * returns it.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.graphics.Point;

public class DisplayUtil {
    /**
     * The display's size in px.
     */
    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
