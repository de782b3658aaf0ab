/*
 * Hands every back click on the eraser screen to the activity's confirmStopEditing.
 */
package com.ixdator.android.eraser;

import android.view.View;

class EraserBackListener implements View.OnClickListener {
    private final EraserActivity activity;

    EraserBackListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmStopEditing();
    }
}
