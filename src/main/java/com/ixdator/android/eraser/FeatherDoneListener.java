/*
 * The file name comes from the current time in milliseconds, so each save makes a new file.
 * resultBitmap is written through BitmapStorage.save on the UI thread, and a long toast then shows
 * the full path.
 */
package com.ixdator.android.eraser;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.cut.master.cdapp.R;

import java.io.File;

/**
 * Saves the result as a PNG, transparency kept, in the app's pictures folder.
 */
class FeatherDoneListener implements View.OnClickListener {
    private final FeatherActivity activity;

    FeatherDoneListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "eraser_" + System.currentTimeMillis() + ".png");
        BitmapStorage.save(activity.resultBitmap, file);
        Toast.makeText(activity, activity.getString(R.string.saved_to, file.getPath()), Toast.LENGTH_LONG).show();
    }
}
