/*
 * Passes every touch on its view to the feather image view's onCursorTouch and returns that call's
 * result as whether the touch was consumed.
 */
package com.ixdator.android.eraser;

import android.view.MotionEvent;
import android.view.View;

class FeatherTouchListener implements View.OnTouchListener {
    private final FeatherActivity activity;

    FeatherTouchListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.featherImageView.onCursorTouch(event);
    }
}
