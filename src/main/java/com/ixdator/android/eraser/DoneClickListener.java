/*
 * Turns the crop screen's buttons off before starting the crop task; the task turns them back on
 * when it finishes.
 */
package com.ixdator.android.eraser;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    private final CropActivity activity;

    DoneClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setButtonsEnabled(false);
        CropActivity.startCropTask(activity);
    }
}
