/*
 * The help dialog, with the feather screen's help text.
 */
package com.ixdator.android.eraser;

import com.cut.master.cdapp.R;

class FeatherHelpListener extends HelpClickListener {
    FeatherHelpListener(FeatherActivity activity) {
        super(activity, R.string.feather_help);
    }
}
