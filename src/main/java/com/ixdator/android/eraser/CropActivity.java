/*
 * Hosts the crop screen for the image Uri carried by the launching intent. onCreate wires the
 * back, help and done buttons to listener objects and disables every control. The image load waits
 * for the window's first focus, and onResume re-enables the controls once that load has been
 * started. The back key leaves through exitWithTransition, and the ad banner and LifecycleHelper
 * follow the resume, pause and destroy calls.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.d.yof.sph.Utils.TSResourceUtil;
import com.d.yof.sph.Utils.LifecycleHelper;
import com.d.yof.sph.Views.TSBannerAdViewEx;
import com.cut.master.cdapp.R;

public class CropActivity extends BaseActivity {
    Uri imageUri;
    String imagePath;

    Button backButton;
    Button helpButton;
    Button doneButton;

    CropImageView cropImageView;

    private TSBannerAdViewEx mAdBannerView;

    boolean cropLoaded = false;
    /**
     * Returns 1.05 times the display's pixel count; for example, 1080 × 1920 gives 2,073,600 ×
     * 1.05 = 2,177,280.
     */
    public static int computeCropSize(Activity act) {
        Point p = DisplayUtil.getDisplaySize(act);
        int aW = p.x;
        int aH = p.y;
        return (int) (aW * aH * 1.05);
    }

    // Starts the crop task with sizes derived from the display size
    static void startCropTask(CropActivity activity) {
        // With that example, the task gets 4,354,560, 2,177,280 and 8,709,120.
        int size = computeCropSize(activity);
        new CropTask(activity, size * 2, size, size * 4).execute();
    }

    final void setButtonsEnabled(boolean enabled) {
        // Each view is null-checked, so this can run before onCreate has found them.
        if (backButton != null) backButton.setEnabled(enabled);
        if (helpButton != null) helpButton.setEnabled(enabled);
        if (doneButton != null) doneButton.setEnabled(enabled);
        if (cropImageView != null) cropImageView.setEnabled(enabled);
    }

    final void exitWithTransition() {
        // The transition is overridden right after finish, so it replaces the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.enter,
                R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LifecycleHelper.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // The caller must supply a data Uri, since the lines below dereference it.
        imageUri = getIntent().getData();
        new StringBuilder("URI uri: ").append(imageUri);
        new StringBuilder("URI>str: ").append(imageUri.toString());

        backButton = (Button) findViewById(com.cut.master.cdapp.R.id.cropTitleAndBackButton);
        helpButton = (Button) findViewById(com.cut.master.cdapp.R.id.cropHelpButton);
        doneButton = (Button) findViewById(com.cut.master.cdapp.R.id.cropDoneButton);
        backButton.setOnClickListener(new BackClickListener(this));
        helpButton.setOnClickListener(new HelpClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));

        cropImageView = (CropImageView) findViewById(com.cut.master.cdapp.R.id.cropImageView);

        mAdBannerView = (TSBannerAdViewEx) findViewById(TSResourceUtil.getId(this, "ad_banner_id"));

        // Controls stay disabled until onResume sees cropLoaded set.
        setButtonsEnabled(false);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.release(this);
        mAdBannerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithTransition();

            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.release(this);
        mAdBannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        LifecycleHelper.activate(this);
        mAdBannerView.onResume();

        // cropLoaded means the load was started, not finished, so a later resume enables the
        // controls even while the task may still be running.
        if (cropLoaded) setButtonsEnabled(true);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!cropLoaded) {
                // The flag is set before the task starts, so later focus changes never begin a
                // second load.
                cropLoaded = true;
                LoadImageTask loadImageTask = new LoadImageTask(this);
                loadImageTask.execute();
            }
        }
    }
}
