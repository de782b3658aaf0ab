/*
 * Same file-to-cache load as the eraser undo task, but afterwards it clicks extractorUndoButton.
 */
package com.ixdator.android.eraser;

import android.view.View;

class LoadExtractorUndoTask extends LoadEraserUndoTask {
    LoadExtractorUndoTask(EraserActivity activity, String key) {
        super(activity, key);
    }

    @Override
    View button() {
        return activity.extractorUndoButton;
    }
}
