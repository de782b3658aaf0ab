/*
 * Same file-to-cache load as the eraser undo task, but afterwards it clicks extractorRedoButton.
 */
package com.ixdator.android.eraser;

import android.view.View;

class LoadExtractorRedoTask extends LoadEraserUndoTask {
    LoadExtractorRedoTask(EraserActivity activity, String key) {
        super(activity, key);
    }

    @Override
    View button() {
        return activity.extractorRedoButton;
    }
}
