package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Closes the dialog and stays on the screen.
 */
class CancelStopEditingListener implements DialogInterface.OnClickListener {
    CancelStopEditingListener(EraserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing changes no editing state.
        dialog.dismiss();
    }
}
