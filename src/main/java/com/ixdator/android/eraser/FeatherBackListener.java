/*
 * A back click closes the feather screen by finishing the activity it holds.
 */
package com.ixdator.android.eraser;

import android.view.View;

class FeatherBackListener implements View.OnClickListener {
    private final FeatherActivity activity;

    FeatherBackListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
