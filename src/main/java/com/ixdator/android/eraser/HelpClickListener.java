/*
 * Each click builds and shows a new alert dialog themed with AppAlertDialog and titled with the
 * help string. Its OK button has no listener, so it only closes the dialog. The message is the
 * string resource id that was given, or crop_help when the CropActivity constructor is used.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.cut.master.cdapp.R;

/**
 * Shows a screen's help text in a dialog; the crop screen's by default.
 */
class HelpClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int message;

    HelpClickListener(CropActivity activity) {
        this(activity, R.string.crop_help);
    }

    HelpClickListener(Activity activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog))
                .setTitle(R.string.help)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
