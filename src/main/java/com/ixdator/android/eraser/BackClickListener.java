/*
 * Hands every back click on the crop screen to the activity's exitWithTransition.
 */
package com.ixdator.android.eraser;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final CropActivity activity;

    BackClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitWithTransition();
    }
}
