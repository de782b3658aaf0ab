package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * The cache-miss path of undo: decodes the state's file and caches it, then clicks the button
 * again, which takes the cache-hit path.
 */
class LoadEraserUndoTask extends AsyncTask<Void, Void, Bitmap> {
    final EraserActivity activity;
    private final String key;

    LoadEraserUndoTask(EraserActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /**
     * Each subclass overrides this alone, so one decode serves undo and redo of both the eraser
     * and the extractor histories.
     */
    View button() {
        return activity.undoButton;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapStorage.decode(BitmapStorage.getFile(activity, key));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The state must be cached before the click, or the click would miss again and start
        // another load.
        activity.bitmapCache.put(key, bitmap);
        activity.onClick(button());
    }
}
