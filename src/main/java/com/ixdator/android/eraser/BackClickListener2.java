package com.ixdator.android.eraser;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    private final EraserActivity activity;

    BackClickListener2(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmStopEditing();
    }
}
