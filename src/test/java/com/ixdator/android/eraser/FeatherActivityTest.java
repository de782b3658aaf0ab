/*
 * Robolectric tests of the feather screen, opened on a 40x40 transparent picture holding a blue
 * square and a one-pixel spike. Clicking a smoothing level's button recomputes resultBitmap, which
 * the helpers then read. The tests check that higher levels trim and soften more, and that level
 * selection, background and zoom work and survive recreation. They also check that Done saves a
 * PNG whose path the toast reports, and that back leaves.
 */
package com.ixdator.android.eraser;

import static com.ixdator.android.eraser.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cut.master.cdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherActivityTest {
    private ActivityController<FeatherActivity> controller;
    private FeatherActivity activity;

    // A blue square (10..29) on a transparent picture, with a one-pixel spike above (20, 10)
    @Before
    public void openOnACut() {
        Screens.runTasksInline();
        Bitmap picture = Screens.picture(40, 40, Color.TRANSPARENT);
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        picture.setPixel(20, 9, Color.BLUE);
        controller = Screens.open(FeatherActivity.class, picture);
        activity = controller.get();
    }

    private int alpha(int level, int x, int y) {
        // The click must come before the read, since it is what rebuilds resultBitmap for that
        // level.
        activity.smoothButtons[level].performClick();
        return Color.alpha(activity.resultBitmap.getPixel(x, y));
    }

    private int opaquePixels(int level) {
        activity.smoothButtons[level].performClick();
        int count = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                count += Color.alpha(activity.resultBitmap.getPixel(x, y)) == 255 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void eachLevelTrimsAndSoftensTheEdgeFurther() {
        // Level 0 leaves the picture as it is: the spike and the square's edge stay opaque, and
        // the pixel just outside stays clear.
        assertEquals(255, alpha(0, 20, 9));
        assertEquals(255, alpha(0, 10, 20));
        assertEquals(0, alpha(0, 9, 20));
        // Level 1 removes the spike before smoothing: where it stood, the edge's blur is all.
        int blur = alpha(1, 20, 9);
        assertTrue(blur > 0 && blur < 128);
        // The alpha where the spike stood equals that at (15,9), a plain spot just above the edge,
        // so the spike leaves no trace.
        assertEquals(alpha(1, 15, 9), blur);
        int edge = alpha(1, 10, 20);
        assertTrue(edge > 0 && edge < 255);
        // Fully opaque pixels fall as the level rises: level 5 has fewer than 2, 2 fewer than 1,
        // and 1 fewer than 0.
        assertTrue(opaquePixels(2) < opaquePixels(1));
        assertTrue(opaquePixels(5) < opaquePixels(2));
        assertTrue(opaquePixels(1) < opaquePixels(0));
    }

    @Test
    public void controlsAndRecreation() {
        activity.smoothButtons[3].performClick();
        assertTrue(activity.smoothButtons[3].isSelected());
        assertFalse(activity.smoothButtons[1].isSelected());

        // The default background here is dark, and the button switches it to light.
        assertEquals(0x303030, Screens.backgroundColor(activity.frameLayout));
        activity.backgroundColorButton.performClick();
        assertEquals(0xEEEEEE, Screens.backgroundColor(activity.frameLayout));

        EraserImageView view = activity.featherImageView;
        int fullHeight = view.getVisibleRectOnImage().height();
        Screens.pinch(view, view.getWidth() / 2f, view.getHeight() / 2f, 40);
        // After the pinch, less than the full image height is visible.
        assertTrue(view.getVisibleRectOnImage().height() < fullHeight);

        controller.recreate();
        idle();
        activity = controller.get();
        // Both the smoothing level and its button selection come back after recreation.
        assertEquals(3, activity.smoothValue);
        assertTrue(activity.smoothButtons[3].isSelected());
        assertEquals(0xEEEEEE, Screens.backgroundColor(activity.frameLayout));
    }

    @Test
    public void doneSavesAPngThatKeepsTransparencyAndBackLeaves() {
        activity.findViewById(R.id.featherDoneButton).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is taken from the toast's first '/' to its end, and it must lie under a
        // Pictures folder.
        String path = toast.substring(toast.indexOf('/'));
        assertTrue(path.contains("Pictures"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // A clear corner and an opaque centre in the decoded file show the PNG kept the alpha
        // channel.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        assertEquals(255, Color.alpha(saved.getPixel(20, 20)));

        activity.findViewById(R.id.featherTitleAndBackButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
