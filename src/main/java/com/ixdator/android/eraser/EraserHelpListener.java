/*
 * The help dialog, with the eraser screen's help text.
 */
package com.ixdator.android.eraser;

import com.cut.master.cdapp.R;

class EraserHelpListener extends HelpClickListener {
    EraserHelpListener(EraserActivity activity) {
        super(activity, R.string.eraser_help);
    }
}
