package com.ixdator.android.eraser;

import android.app.Activity;

/**
 * The base of the app's three screens.
 */
public class BaseActivity extends Activity {
}
