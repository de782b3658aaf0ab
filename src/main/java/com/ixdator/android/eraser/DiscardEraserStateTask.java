/*
 * Drops the key from the bitmap cache on the UI thread first, then deletes its PNG file off that
 * thread. The eraser's undo and redo controls are refreshed only after the file is gone.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Deletes a discarded eraser state's file and cache entry.
 */
class DiscardEraserStateTask extends AsyncTask<Void, Void, Void> {
    private final EraserActivity activity;
    private final String key;

    DiscardEraserStateTask(EraserActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
        activity.bitmapCache.remove(key);
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapStorage.getFile(activity, key).delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EraserActivity.refreshEraserUndoRedo(activity);
    }
}
