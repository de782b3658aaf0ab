package com.ixdator.android.eraser;

import android.view.View;

/**
 * Picks a smoothing level; before the image has loaded, the load task applies it.
 */
class FeatherSmoothListener implements View.OnClickListener {
    private final FeatherActivity activity;
    private final int index;

    FeatherSmoothListener(FeatherActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.smoothValue = index;
        activity.updateSmoothButtons();
        // resultBitmap stays null until FeatherLoadTask finishes, and that task then applies the
        // stored level.
        if (activity.resultBitmap != null) {
            activity.applySmoothing();
            activity.featherImageView.invalidate();
        }
    }
}
