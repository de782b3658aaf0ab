/*
 * Robolectric tests of the extractor mode, run on a white 100x100 picture holding a red square at
 * 30..69. Keep and remove strokes are drawn onto the marker layer, extractorBitmap. The cut of
 * currentBitmap is checked after each click, together with undo, redo and unselect. Further tests
 * check that zooming draws no markers, and that leaving the extractor asks first and then keeps
 * the cut as one eraser step.
 */
package com.ixdator.android.eraser;

import static com.ixdator.android.eraser.Screens.idle;
import static com.ixdator.android.eraser.Screens.transparent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtractorTest {
    private EraserActivity activity;

    @Before
    public void openOnARedSquare() {
        Screens.runTasksInline();
        Bitmap picture = Screens.picture(100, 100, Color.WHITE);
        for (int y = 30; y < 70; y++) {
            for (int x = 30; x < 70; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        activity = Screens.open(EraserActivity.class, picture).get();
        activity.extractorButton.performClick();
        // Offset 0 makes the cursor sit under the finger, so markers land at the stroke's own
        // coordinates.
        activity.offsetSeekBar.setProgress(0);
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        Screens.stroke(activity.imageView, activity.currentBitmap, x0, y0, x1, y1, 0);
    }

    private void click(android.view.View button) {
        button.performClick();
        idle();
    }

    private int markedPixels() {
        int count = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // A pixel counts as marked when the marker layer has any alpha there.
                count += Color.alpha(activity.extractorBitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void keepAndRemoveStrokesCutTheObjectOut() {
        assertTrue(activity.extractorKeepButton.isSelected());
        // The keep stroke runs inside the red square.
        stroke(40, 50, 60, 50);
        // A keep stroke alone removes nothing.
        assertFalse(transparent(activity.currentBitmap, 5, 95));

        click(activity.extractorRemoveButton);
        // The remove stroke runs along the white top row. With both markers in place, the white
        // surroundings are cut, from (5,95) to just beside the square at (29,50), while the
        // square's corners (30,30) and (69,69) stay.
        stroke(5, 5, 95, 5);
        assertTrue(transparent(activity.currentBitmap, 5, 95));
        assertTrue(transparent(activity.currentBitmap, 29, 50));
        assertFalse(transparent(activity.currentBitmap, 30, 30));
        assertFalse(transparent(activity.currentBitmap, 69, 69));

        click(activity.extractorUndoButton);
        assertFalse(transparent(activity.currentBitmap, 5, 95));
        click(activity.extractorRedoButton);
        assertTrue(transparent(activity.currentBitmap, 5, 95));

        // Unmarking the keep stroke leaves no keep marker: nothing is cut.
        click(activity.extractorUnselectButton);
        stroke(40, 50, 60, 50);
        assertFalse(transparent(activity.currentBitmap, 5, 95));
        click(activity.extractorUndoButton);
        // Undoing the unselect stroke brings the keep marker back, and with it the cut.
        assertTrue(transparent(activity.currentBitmap, 5, 95));
    }

    @Test
    public void zoomDrawsNoMarkers() {
        click(activity.extractorZoomButton);
        int marked = markedPixels();
        Screens.pinch(activity.imageView, activity.imageView.getWidth() / 2f, activity.imageView.getHeight() / 2f, 40);
        Rect zoomed = activity.imageView.getVisibleRectOnImage();
        assertTrue(zoomed.height() <= 50);
        stroke(50, 50, 60, 50);
        assertTrue(activity.imageView.getVisibleRectOnImage().left < zoomed.left);
        // The pan stroke must leave the count of marked pixels as it was before the zoom.
        assertEquals(marked, markedPixels());
    }

    @Test
    public void leavingAsksFirstThenKeepsTheCutAsOneEraserStep() {
        stroke(40, 50, 60, 50);
        click(activity.extractorRemoveButton);
        stroke(5, 5, 95, 5);

        click(activity.manualButton);
        // Declining to leave keeps the extractor tool selected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.extractorButton.isSelected());

        click(activity.manualButton);
        // Accepting leaves for the manual tool. The cut stays, the marker layer is emptied, and
        // the extractor history goes back to its single empty state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.manualButton.isSelected());
        assertTrue(transparent(activity.currentBitmap, 5, 95));
        assertEquals(0, markedPixels());
        assertEquals(1, activity.extractorUndoList.size());

        // One eraser undo takes back the whole extractor cut.
        click(activity.undoButton);
        assertFalse(transparent(activity.currentBitmap, 5, 95));
    }
}
