package com.ixdator.android.eraser;

import com.cut.master.cdapp.R;

class HelpClickListener2 extends HelpClickListener {
    HelpClickListener2(EraserActivity activity) {
        super(activity, R.string.eraser_help);
    }
}
