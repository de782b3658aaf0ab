package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Cuts the image along the extractor's markers off the UI thread, then redraws.
 */
class PersistExtractorTask extends AsyncTask<Void, Void, Void> {
    private final EraserActivity activity;

    PersistExtractorTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // runWaterShed runs off the UI thread; the view is redrawn only after it returns.
        activity.runWaterShed();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.imageView.invalidate();
    }
}
