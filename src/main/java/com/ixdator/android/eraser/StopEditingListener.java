/*
 * Dialog click listener that finishes the eraser activity on any click, whichever button fired it.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

class StopEditingListener implements DialogInterface.OnClickListener {
    private final EraserActivity activity;

    StopEditingListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
