/*
 * Splits the save across threads. On the UI thread, onPreExecute takes the redo keys and clears
 * the list and their cache entries. The background step then writes the new bitmap and deletes the
 * dropped files. Back on the UI thread, the undo/redo controls are refreshed. SaveExtractorTask
 * overrides redoList and refresh to run the same steps on the extractor's history.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Writes a new eraser state to its file. A new state empties the redo list and deletes its files.
 */
class SaveEraserTask extends AsyncTask<Void, Void, Void> {
    final EraserActivity activity;
    private final Bitmap bitmap;
    private final String key;
    private ArrayList<String> dropped;

    SaveEraserTask(EraserActivity activity, Bitmap bitmap, String key) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.key = key;
    }

    ArrayList<String> redoList() {
        return activity.eraserRedoList;
    }

    void refresh() {
        EraserActivity.refreshEraserUndoRedo(activity);
    }

    @Override
    protected void onPreExecute() {
        // The list is copied before it is cleared, so the background step still knows which files
        // to delete.
        dropped = new ArrayList<>(redoList());
        redoList().clear();
        for (String redoKey : dropped) {
            activity.bitmapCache.remove(redoKey);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapStorage.save(bitmap, BitmapStorage.getFile(activity, key));
        for (String redoKey : dropped) {
            BitmapStorage.getFile(activity, redoKey).delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        refresh();
    }
}
