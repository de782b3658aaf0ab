/*
 * Robolectric tests of the crop screen. Each test writes a synthetic photo as a PNG into the app's
 * files, then starts CropActivity with an ACTION_EDIT intent on that file. Focusing the window
 * loads the photo. The tests then check the crop frame's moves and limits, the hand-off of the cut
 * to EraserActivity through a saved bitmap key, the size cap on large photos, and the help and
 * back controls. Background tasks run inline, and idle() follows each step that posts work.
 */
package com.ixdator.android.eraser;

import static com.ixdator.android.eraser.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cut.master.cdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private Bitmap photo;
    private CropActivity activity;

    @Before
    public void runTasksInline() {
        Screens.runTasksInline();
    }

    // Each pixel of the photo tells where it stands.
    private void open(int width, int height) {
        photo = Screens.picture(width, height, Color.BLACK);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With a 200x150 photo no coordinate reaches 256, so every pixel is distinct and a
                // crop shifted by even one pixel fails the comparison.
                photo.setPixel(x, y, Color.rgb(x % 256, y % 256, 128));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        BitmapStorage.save(photo, file);
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file), RuntimeEnvironment.getApplication(), CropActivity.class);
        // setup() takes the activity through create, start and resume, but the photo is not loaded
        // yet.
        activity = Robolectric.buildActivity(CropActivity.class, edit).setup().get();
    }

    private void load() {
        // Gaining window focus is what starts the photo load here, so tests call this before
        // touching the frame.
        activity.onWindowFocusChanged(true);
        idle();
    }

    private Bitmap handedToEraser() {
        activity.doneButton.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
        // The extra names a file in BitmapStorage; decoding it gives exactly the bitmap the eraser
        // will open.
        return BitmapStorage.decode(BitmapStorage.getFile(activity, next.getStringExtra(BitmapStorage.EXTRA_KEY)));
    }

    @Test
    public void doneHandsTheFramedPartToTheEraser() {
        open(200, 150);
        // While the photo is loading, the buttons do nothing.
        Screens.touch(activity.doneButton, MotionEvent.ACTION_DOWN, 5, 5);
        Screens.touch(activity.doneButton, MotionEvent.ACTION_UP, 5, 5);
        idle();
        // No started activity proves the Done touches were ignored before the load.
        assertNull(shadowOf(activity).getNextStartedActivity());

        load();
        assertEquals(new Rect(0, 0, 200, 150), activity.cropImageView.getCropRect());
        // Dragging the top-left corner from (0,0) to (50,30) leaves the right and bottom edges
        // where they were.
        Screens.stroke(activity.cropImageView, photo, 0, 0, 50, 30, 0);
        assertEquals(new Rect(50, 30, 200, 150), activity.cropImageView.getCropRect());

        Bitmap cut = handedToEraser();
        // Widths and heights of the cut follow the frame: 200 - 50 = 150 and 150 - 30 = 120.
        assertEquals(150, cut.getWidth());
        assertEquals(120, cut.getHeight());
        // Every seventh pixel is sampled against the photo at the frame's offset (50, 30).
        for (int y = 0; y < 120; y += 7) {
            for (int x = 0; x < 150; x += 7) {
                assertEquals(photo.getPixel(50 + x, 30 + y), cut.getPixel(x, y));
            }
        }
    }

    @Test
    public void frameStaysInsideThePhotoAndIgnoresTouchesWhileDisabled() {
        open(200, 150);
        load();
        // The first drag pulls the bottom-right corner in to a 100x100 frame at the origin.
        Screens.stroke(activity.cropImageView, photo, 200, 150, 100, 100, 0);
        // The second drag starts inside the frame and would carry it 40 past the right and bottom
        // edges, so the frame stops against them at (100,50,200,150).
        Screens.stroke(activity.cropImageView, photo, 50, 50, 190, 140, 0);
        assertEquals(new Rect(100, 50, 200, 150), activity.cropImageView.getCropRect());

        activity.setButtonsEnabled(false);
        // With the buttons disabled, the same kind of drag must leave the frame unchanged.
        Screens.stroke(activity.cropImageView, photo, 100, 50, 150, 100, 0);
        assertEquals(new Rect(100, 50, 200, 150), activity.cropImageView.getCropRect());
    }

    @Test
    public void aLargePhotoReachesTheEraserAtMostComputeCropSizeInTheSameAspect() {
        // A 1200x800 photo gives 960000 pixels, enough to force a shrink.
        open(1200, 800);
        load();
        Bitmap cut = handedToEraser();
        assertTrue(cut.getWidth() * cut.getHeight() <= CropActivity.computeCropSize(activity));
        // The cut must not be shrunk below half the cap, and the 1200/800 aspect of 1.5 must hold
        // within 0.01.
        assertTrue(cut.getWidth() * cut.getHeight() > CropActivity.computeCropSize(activity) / 2);
        assertEquals(1.5, (double) cut.getWidth() / cut.getHeight(), 0.01);
    }

    @Test
    public void helpShowsItsTextAndBackLeaves() {
        open(20, 20);
        load();
        activity.helpButton.performClick();
        assertEquals(activity.getString(R.string.crop_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is opened because the first is already finishing; the back key must be
        // consumed, returning true, and also finish.
        open(20, 20);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
