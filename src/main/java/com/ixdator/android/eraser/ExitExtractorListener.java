/*
 * The handler for a dialog button. finishExtractor runs before selectTool, which receives the id
 * of the tool's view that was clicked and the extractor button that was selected.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

/**
 * Leaves the extractor for the tool whose button was clicked.
 */
class ExitExtractorListener implements DialogInterface.OnClickListener {
    private final EraserActivity activity;
    private final View view;

    ExitExtractorListener(EraserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishExtractor();
        activity.selectTool(view.getId(), activity.selectedExtractorButtonId);
    }
}
