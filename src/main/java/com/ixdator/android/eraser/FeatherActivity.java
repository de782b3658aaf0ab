/*
 * Runs the feathering screen: a view of the image over a switchable bright or dark background,
 * plus six buttons that pick a smoothing level. The eraser native library loads with the class and
 * supplies the three pixel passes that applySmoothing chains to turn originalBitmap into
 * resultBitmap. onCreate wires listener objects that receive this activity and restores the level
 * and background from saved state. It then starts FeatherLoadTask with back and done made
 * non-clickable. onSaveInstanceState writes both values back under the same keys.
 */
package com.ixdator.android.eraser;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import com.d.yof.sph.Utils.TSResourceUtil;
import com.d.yof.sph.Utils.LifecycleHelper;
import com.d.yof.sph.Views.TSBannerAdViewEx;
import com.cut.master.cdapp.R;

@SuppressLint("ClickableViewAccessibility")
public class FeatherActivity extends BaseActivity {
    static {
        System.loadLibrary("eraser");
    }

    FrameLayout frameLayout;
    Button backgroundColorButton;
    EraserImageView featherImageView;

    Button[] smoothButtons;
    /**
     * Index into smoothButtons, 0 to 5; updateSmoothButtons resets out-of-range values to 1.
     */
    int smoothValue = 1;
    /**
     * Overwritten in onCreate, so a fresh start uses the dark background.
     */
    boolean isBright = true;

    Bitmap originalBitmap;
    Bitmap resultBitmap;

    private TSBannerAdViewEx mAdBannerView;

    final void updateBackground() {
        Resources r = getResources();
        if (isBright) {
            frameLayout.setBackgroundDrawable(r.getDrawable(R.drawable.background_bright));
            backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.background_button_bright, 0, 0);
        } else {
            frameLayout.setBackgroundDrawable(r.getDrawable(R.drawable.background_dark));
            backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.background_button_dark, 0, 0);
        }
    }
    final void updateSmoothButtons() {
        // For example, a restored value of 6 or -1 falls back to level 1, so exactly one button
        // ends up selected.
        if (smoothValue < 0 || smoothValue >= smoothButtons.length) {
            smoothValue = 1;
        }
        for (int ii = 0; ii < smoothButtons.length; ii++) {
            if (ii == smoothValue) {
                smoothButtons[ii].setSelected(true);
            } else {
                smoothButtons[ii].setSelected(false);
            }
        }
    }

    /**
     * Both bitmaps must already be set and the same size, and resultBitmap must be mutable, since
     * setPixels writes w × h pixels into it.
     */
    final void applySmoothing() {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        // Level 0 copies the original pixels unchanged.
        if (smoothValue == 0) {
            int[] pixels = new int[w * h];
            originalBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            resultBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } else {
            // Each array holds w × h ints, so a 1000 × 1000 image needs 4 MB for pixels and
            // another 4 MB for temp.
            int[] pixels = new int[w * h];
            originalBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // temp is the output buffer for every native pass. After each pass it is copied back
            // into pixels, so the next pass reads the latest result.
            int[] temp = pixels.clone();
            int stCnt = smoothValue;
            // Level n runs n − 1 rounds of spike removal and 1-pixel clipping, then one more spike
            // removal and a final smooth; level 3, for example, gives spike, clip, spike, clip,
            // spike, smooth.
            for (; stCnt > 1; stCnt--) {
                nativeRemoveSpike(pixels, temp, w, h);
                System.arraycopy(temp, 0, pixels, 0, temp.length);

                nativeClip1Px(pixels, temp, w, h);
                System.arraycopy(temp, 0, pixels, 0, temp.length);
            }
            nativeRemoveSpike(pixels, temp, w, h);
            System.arraycopy(temp, 0, pixels, 0, temp.length);

            nativeSmooth(pixels, temp, w, h);
            // The final pass leaves its output in temp, so the bitmap is written from temp rather
            // than from pixels.
            resultBitmap.setPixels(temp, 0, w, 0, 0, w, h);
        }
    }
    /**
     * Each native pass reads src and writes dst, both w × h arrays in the row order that getPixels
     * produced with stride w.
     */
    public native void nativeSmooth(
            int[] src, int[] dst, int w, int h);
    public native void nativeRemoveSpike(
            int[] src, int[] dst, int w, int h);
    public native void nativeClip1Px(
            int[] src, int[] dst, int w, int h);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LifecycleHelper.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);

        Button backButton = (Button) findViewById(com.cut.master.cdapp.R.id.featherTitleAndBackButton);
        Button helpButton = (Button) findViewById(com.cut.master.cdapp.R.id.featherHelpButton);
        Button doneButton = (Button) findViewById(com.cut.master.cdapp.R.id.featherDoneButton);
        backButton.setOnClickListener(new FeatherBackListener(this));
        // setOnClickListener makes a view clickable, so turning clicks off has to come after it.
        backButton.setClickable(false);
        helpButton.setOnClickListener(new FeatherHelpListener(this));
        doneButton.setOnClickListener(new FeatherDoneListener(this));
        doneButton.setClickable(false);

        frameLayout = (FrameLayout) findViewById(com.cut.master.cdapp.R.id.featherFrameLayout);
        backgroundColorButton = (Button) findViewById(com.cut.master.cdapp.R.id.featherBackgroundColorButton);
        backgroundColorButton.setOnClickListener(new FeatherBackgroundListener(this));
        isBright = false;
        // The saved value is read before updateBackground, so the restored background is the one
        // drawn.
        if (savedInstanceState != null) {
            isBright = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackground();

        featherImageView = (EraserImageView) findViewById(com.cut.master.cdapp.R.id.featherImageView);
        featherImageView.setOnTouchListener(new FeatherTouchListener(this));

        smoothButtons = new Button[6];
        smoothButtons[0] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_0);
        smoothButtons[1] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_1);
        smoothButtons[2] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_2);
        smoothButtons[3] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_3);
        smoothButtons[4] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_4);
        smoothButtons[5] = (Button) findViewById(com.cut.master.cdapp.R.id.featherSmoothButton_5);
        for (int ii = 0; ii < smoothButtons.length; ii++) {
            smoothButtons[ii].setOnClickListener(new FeatherSmoothListener(this, ii));
        }
        if (savedInstanceState != null) {
            // A missing key would give 0, but onSaveInstanceState always writes this key, so a
            // restored bundle carries the last level.
            smoothValue = savedInstanceState.getInt("KEY_OF_SMOOTH_VALUE");
        }
        updateSmoothButtons();

        FeatherLoadTask loadTask = new FeatherLoadTask(this, backButton, doneButton);
        loadTask.execute();

        // The banner is found last, and onResume, onPause and onDestroy all call into it.
        mAdBannerView = (TSBannerAdViewEx) findViewById(TSResourceUtil.getId(this, "ad_banner_id"));
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.release(this);
        mAdBannerView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LifecycleHelper.release(this);
        mAdBannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LifecycleHelper.activate(this);
        mAdBannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads.
        outState.putInt("KEY_OF_SMOOTH_VALUE", smoothValue);
        outState.putBoolean("KEY_OF_IS_BRIGHT", isBright);
        super.onSaveInstanceState(outState);
    }
}
