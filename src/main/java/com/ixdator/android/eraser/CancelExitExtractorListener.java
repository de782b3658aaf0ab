package com.ixdator.android.eraser;

/**
 * Closes the dialog and stays in the extractor.
 */
class CancelExitExtractorListener extends CancelStopEditingListener {
    /**
     * Behaves exactly as its parent; the separate type only names the dialog it serves.
     */
    CancelExitExtractorListener(EraserActivity activity) {
        super(activity);
    }
}
