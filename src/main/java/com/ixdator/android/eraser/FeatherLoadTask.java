/*
 * Decodes the handed-on file off the UI thread. Back on the UI thread, it keeps the decoded bitmap
 * as originalBitmap and a mutable ARGB_8888 copy as resultBitmap, so they are separate bitmaps.
 * The view is given the copy before applySmoothing runs. The back and done buttons become
 * clickable only after all of this.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;

/**
 * Loads the image that the eraser stored and shows it at the current smoothing level.
 */
class FeatherLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final FeatherActivity activity;
    private final Button backButton;
    private final Button doneButton;

    FeatherLoadTask(FeatherActivity activity, Button backButton, Button doneButton) {
        this.activity = activity;
        this.backButton = backButton;
        this.doneButton = doneButton;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapStorage.decodeHandedOn(activity);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.originalBitmap = bitmap;
        activity.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        activity.featherImageView.setImageBitmap(activity.resultBitmap);
        activity.applySmoothing();
        backButton.setClickable(true);
        doneButton.setClickable(true);
    }
}
