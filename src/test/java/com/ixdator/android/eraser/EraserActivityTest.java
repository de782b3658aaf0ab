/*
 * Robolectric tests of the eraser screen, opened by default on a plain green 100x100 picture.
 * Stroke coordinates are given in the picture's pixels, as the assertions on those same pixels
 * show. The tests cover manual erasing and its undo/redo, including the reload from files after
 * cache eviction. They also cover auto fill and its threshold, repair, zoom and the background
 * switch, and the confirmation before leaving. Two more check the hand-off to FeatherActivity and
 * the state restored after recreation. Tasks run inline, and idle() is called after each step that
 * posts work.
 */
package com.ixdator.android.eraser;

import static com.ixdator.android.eraser.Screens.idle;
import static com.ixdator.android.eraser.Screens.transparent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    private ActivityController<EraserActivity> controller;
    private EraserActivity activity;

    @Before
    public void open() {
        Screens.runTasksInline();
        // Tests that need another picture call open(Bitmap) again, which replaces both the
        // controller and the activity.
        open(Screens.picture(100, 100, Color.GREEN));
    }

    private void open(Bitmap picture) {
        controller = Screens.open(EraserActivity.class, picture);
        activity = controller.get();
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        Screens.stroke(activity.imageView, activity.currentBitmap, x0, y0, x1, y1, 0);
    }

    private void slideSeekBarToEnd() {
        // Dragging from x = 1 to width - 1 at mid-height pushes the bar to its maximum, which
        // later assertions read as 50.
        int y = activity.seekBar.getHeight() / 2;
        Screens.touch(activity.seekBar, MotionEvent.ACTION_DOWN, 1, y);
        Screens.touch(activity.seekBar, MotionEvent.ACTION_MOVE, activity.seekBar.getWidth() - 1, y);
        Screens.touch(activity.seekBar, MotionEvent.ACTION_UP, activity.seekBar.getWidth() - 1, y);
        idle();
    }

    @Test
    public void manualStrokeErasesAndUndoRedoBringItBackAndRemoveIt() {
        assertTrue(activity.manualButton.isSelected());
        // A horizontal stroke across row 50 erases that row but not row 20, and counts as one undo
        // state.
        stroke(20, 50, 80, 50);
        assertTrue(transparent(activity.currentBitmap, 50, 50));
        assertFalse(transparent(activity.currentBitmap, 50, 20));
        assertEquals("1", activity.undoButton.getText().toString());

        activity.undoButton.performClick();
        idle();
        assertFalse(transparent(activity.currentBitmap, 50, 50));
        activity.redoButton.performClick();
        idle();
        assertTrue(transparent(activity.currentBitmap, 50, 50));

        // Once the cache has let the states go, undo reads them back from their files.
        activity.bitmapCache.evictAll();
        // With the cache emptied, this click starts LoadEraserUndoTask, which decodes the file and
        // clicks undo again, this time hitting the cache.
        activity.undoButton.performClick();
        idle();
        assertFalse(transparent(activity.currentBitmap, 50, 50));
        assertEquals("1", activity.redoButton.getText().toString());
    }

    @Test
    public void autoClearsTheConnectedSimilarRegionAndANewThresholdRedoesIt() {
        Bitmap picture = Screens.picture(100, 100, Color.WHITE);
        for (int y = 0; y < 100; y++) {
            for (int x = 40; x < 100; x++) {
                boolean island = x >= 75 && x < 85 && y >= 45 && y < 55;
                // Columns below 40 stay white and 40 to 49 are grey 215. From 50 on the picture is
                // black, except a white 10x10 island at 75..84 and 45..54 that touches no other
                // white.
                picture.setPixel(x, y, x < 50 ? Color.rgb(215, 215, 215) : island ? Color.WHITE : Color.BLACK);
            }
        }
        open(picture);
        activity.autoButton.performClick();
        // A tap at (10,50) at the default threshold clears the white area, including the far
        // corner (2,98), but neither the grey nor the black.
        stroke(10, 50, 10, 50);
        assertTrue(transparent(activity.currentBitmap, 10, 50));
        assertTrue(transparent(activity.currentBitmap, 2, 98));
        assertFalse(transparent(activity.currentBitmap, 45, 50));
        assertFalse(transparent(activity.currentBitmap, 80, 50));
        assertFalse(transparent(activity.currentBitmap, 60, 50));

        // Threshold 50 takes the grey (40 apart) in, but not the black or the separate island.
        slideSeekBarToEnd();
        assertEquals(50, activity.autoThreshold, 0);
        assertTrue(transparent(activity.currentBitmap, 45, 50));
        assertFalse(transparent(activity.currentBitmap, 60, 50));
        // The island is white too, yet it stays because it is not connected to the tapped region.
        assertFalse(transparent(activity.currentBitmap, 80, 50));
        // The new threshold dropped the pending fill's state and filled again, so the undo count
        // is still one.
        assertEquals("1", activity.undoButton.getText().toString());

        // A tap on a transparent pixel changes nothing.
        stroke(10, 50, 10, 50);
        assertEquals("1", activity.undoButton.getText().toString());
    }

    @Test
    public void repairPaintsTheOriginalBackAtTheCursorAboveTheFinger() {
        stroke(20, 20, 80, 20);
        assertTrue(transparent(activity.currentBitmap, 50, 20));
        activity.repairButton.performClick();
        // The cursor stands the offset bar's 90 dip above the finger.
        Screens.stroke(activity.imageView, activity.currentBitmap, 20, 20, 80, 20, 90);
        // Erase and repair each add a state, giving two, and the pixel regains the original green.
        assertEquals(Color.GREEN, activity.currentBitmap.getPixel(50, 20));
        assertEquals("2", activity.undoButton.getText().toString());
    }

    @Test
    public void zoomPinchesAndPansAndTheBackgroundSwitches() {
        activity.zoomButton.performClick();
        // Before any pinch, the whole 100x100 image is visible.
        assertEquals(new Rect(0, 0, 100, 100), activity.imageView.getVisibleRectOnImage());
        Screens.pinch(activity.imageView, activity.imageView.getWidth() / 2f, activity.imageView.getHeight() / 2f, 40);
        Rect zoomed = activity.imageView.getVisibleRectOnImage();
        assertTrue(zoomed.height() <= 50);
        // In zoom mode a drag to the right pans the view, so the visible rectangle moves left and
        // no pixel is erased.
        Screens.stroke(activity.imageView, activity.currentBitmap, 50, 50, 60, 50, 0);
        assertTrue(activity.imageView.getVisibleRectOnImage().left < zoomed.left);
        assertFalse(transparent(activity.currentBitmap, 50, 50));

        // The background starts light and the button switches it to dark.
        assertEquals(0xEEEEEE, Screens.backgroundColor(activity.backgroundFrame));
        activity.backgroundColorButton.performClick();
        assertEquals(0x303030, Screens.backgroundColor(activity.backgroundFrame));
    }

    @Test
    public void backAsksFirstCancelStaysAndStopLeaves() {
        activity.titleAndBackButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel in the confirmation dialog keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // The back key raises the same dialog, and its positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOpensTheFeatherScreenOnTheErasedImage() {
        stroke(20, 50, 80, 50);
        // The erased image is saved under a key passed in the intent, so the feather screen sees
        // the transparent row.
        activity.doneButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        Bitmap handed = BitmapStorage.decode(BitmapStorage.getFile(activity, next.getStringExtra(BitmapStorage.EXTRA_KEY)));
        assertTrue(transparent(handed, 50, 50));
        assertFalse(transparent(handed, 50, 20));
    }

    @Test
    public void recreationBringsImageHistoryToolThresholdAndBackgroundBack() {
        stroke(20, 50, 80, 50);
        // In manual mode the slide sets the brush width to 50; switching to auto then ties the bar
        // to the threshold instead.
        slideSeekBarToEnd();
        activity.autoButton.performClick();
        activity.backgroundColorButton.performClick();

        // recreate() builds a new activity instance, so the field must be read again from the
        // controller.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(transparent(activity.currentBitmap, 50, 50));
        assertEquals("1", activity.undoButton.getText().toString());
        assertTrue(activity.autoButton.isSelected());
        // In auto mode the restored bar reads the threshold, 25, while eraserWidthDip separately
        // keeps the 50 set before.
        assertEquals(25, activity.seekBar.getProgress());
        assertEquals(50, activity.eraserWidthDip, 0);
        assertEquals(0x303030, Screens.backgroundColor(activity.backgroundFrame));
        // The history survives too: undo still brings the erased row back.
        activity.undoButton.performClick();
        idle();
        assertFalse(transparent(activity.currentBitmap, 50, 50));
    }
}
