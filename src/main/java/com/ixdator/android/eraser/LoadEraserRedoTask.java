/*
 * Loads a redo state's file into the cache, then clicks redoButton to apply it.
 */
package com.ixdator.android.eraser;

import android.view.View;

class LoadEraserRedoTask extends LoadEraserUndoTask {
    LoadEraserRedoTask(EraserActivity activity, String key) {
        super(activity, key);
    }

    @Override
    View button() {
        return activity.redoButton;
    }
}
