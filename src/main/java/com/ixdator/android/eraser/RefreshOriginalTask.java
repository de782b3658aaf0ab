package com.ixdator.android.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * After the extractor is left: its strokes and history stay behind. The marker layer is cleared,
 * the lists go back to their first, empty, state, the other states' files are deleted, and
 * originalImage is dropped so that the next entry takes a new snapshot.
 */
class RefreshOriginalTask extends AsyncTask<Void, Void, Void> {
    private final EraserActivity activity;
    private final ArrayList<String> discarded = new ArrayList<>();

    RefreshOriginalTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The marker layer is cleared on the UI thread, before any file is deleted.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        // The oldest undo state, the last in the list, is the first, empty, one.
        List<String> strokes = activity.extractorUndoList.subList(0, activity.extractorUndoList.size() - 1);
        // The keys are copied first, because the lists are cleared next and doInBackground deletes
        // only the files named in this copy.
        discarded.addAll(strokes);
        discarded.addAll(activity.extractorRedoList);
        // strokes is a view of extractorUndoList, so this removes those keys from the list itself
        // and leaves only the first state.
        strokes.clear();
        activity.extractorRedoList.clear();
        for (String key : discarded) {
            // Dropped from the cache now, so a cache hit cannot bring back a state whose file is
            // being deleted.
            activity.bitmapCache.remove(key);
        }
        activity.originalImage = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String key : discarded) {
            BitmapStorage.getFile(activity, key).delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EraserActivity.refreshExtractorUndoRedo(activity);
        activity.imageView.invalidate();
    }
}
