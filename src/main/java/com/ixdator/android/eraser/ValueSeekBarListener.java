package com.ixdator.android.eraser;

import android.widget.SeekBar;

/**
 * The main seek bar: autoThreshold for the auto tool, else the brush or marker width
 * (eraserWidthDip, the cursor's size). A new threshold set while an auto fill is pending replaces
 * that fill by one at the new threshold at the same point.
 */
class ValueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final EraserActivity activity;

    ValueSeekBarListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The shown value is updated for both tools.
        activity.updateSeekBarValueText();
        if (activity.autoButton.isSelected()) {
            // Only the value of the selected tool changes; the other keeps its last value.
            activity.autoThreshold = progress;
        } else {
            activity.eraserWidthDip = progress;
            activity.imageView.setCursorWidthDip(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The fill is redone once, when the finger lifts, not on every step of the drag.
        if (activity.autoButton.isSelected() && activity.autoPending) {
            activity.autoPending = false;
            // The pending fill's state is dropped first, so the new fill replaces it and the undo
            // count stays the same.
            EraserActivity.dropLatestEraserState(activity);
            activity.floodFillAtCursor();
        }
    }
}
