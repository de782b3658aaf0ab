package com.ixdator.android.eraser;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Writes a new extractor state to its file, as SaveEraserTask does for the eraser.
 */
class SaveExtractorTask extends SaveEraserTask {
    /**
     * Only the redo list and the refresh differ; saving and deleting are inherited.
     */
    SaveExtractorTask(EraserActivity activity, Bitmap bitmap, String key) {
        super(activity, bitmap, key);
    }

    @Override
    ArrayList<String> redoList() {
        return activity.extractorRedoList;
    }

    @Override
    void refresh() {
        EraserActivity.refreshExtractorUndoRedo(activity);
    }
}
