/*
 * Writes currentBitmap to the file of a new random key on the UI thread, then passes only that key
 * to FeatherActivity. The feather screen decodes the picture back from that key.
 */
package com.ixdator.android.eraser;

import android.content.Intent;
import android.view.View;

/**
 * Stores the erased image and opens the feather screen on it.
 */
class EraserDoneListener implements View.OnClickListener {
    private final EraserActivity activity;

    EraserDoneListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String key = BitmapStorage.createKey();
        BitmapStorage.save(activity.currentBitmap, BitmapStorage.getFile(activity, key));
        activity.startActivity(new Intent(activity, FeatherActivity.class).putExtra(BitmapStorage.EXTRA_KEY, key));
    }
}
