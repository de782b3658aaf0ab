/*
 * Flips the feather screen's isBright flag on each click, then calls updateBackground, which runs
 * after the flag has changed.
 */
package com.ixdator.android.eraser;

import android.view.View;

class FeatherBackgroundListener implements View.OnClickListener {
    private final FeatherActivity activity;

    FeatherBackgroundListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isBright = !activity.isBright;
        activity.updateBackground();
    }
}
