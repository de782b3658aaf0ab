/*
 * Flips the eraser screen's brightBackground flag on each click, then calls applyBackgroundColor,
 * so that call always sees the new value.
 */
package com.ixdator.android.eraser;

import android.view.View;

class BackgroundToggleListener implements View.OnClickListener {
    private final EraserActivity activity;

    BackgroundToggleListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.brightBackground = !activity.brightBackground;
        activity.applyBackgroundColor();
    }
}
