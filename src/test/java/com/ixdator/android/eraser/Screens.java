package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helpers: the screens' tasks run their background work at once, and views are touched as
 * a finger would, at a point of the image that a view shows fitted.
 */
final class Screens {
    /**
     * Background work then runs on the calling thread as soon as a task is executed. Anything it
     * posts to the main thread still waits for idle().
     */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs everything queued on the main looper. Tests must do this by hand, since the looper does
     * not run on its own here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Opens a screen on a picture handed on by its key, as the screen before it does
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Bitmap picture) {
        String key = BitmapStorage.createKey();
        BitmapStorage.save(picture, BitmapStorage.getFile(RuntimeEnvironment.getApplication(), key));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(BitmapStorage.EXTRA_KEY, key);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs what the screen posted while starting, such as a task's result, before the test
        // looks at it.
        idle();
        return controller;
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // A stroke from image point (x0, y0) to (x1, y1) on a view that shows the image fitted
    static void stroke(View view, Bitmap image, float x0, float y0, float x1, float y1, float fingerBelow) {
        // Fitted means scaled by the smaller ratio and centred. A 1000x500 view showing a 200x200
        // image gives scale 2.5, left 250 and top 0. fingerBelow is in view pixels, added after
        // scaling.
        float scale = Math.min((float) view.getWidth() / image.getWidth(), (float) view.getHeight() / image.getHeight());
        float left = (view.getWidth() - image.getWidth() * scale) / 2;
        float top = (view.getHeight() - image.getHeight() * scale) / 2 + fingerBelow;
        touch(view, MotionEvent.ACTION_DOWN, left + x0 * scale, top + y0 * scale);
        // Six moves at sixths of the way; the last lands on the end point, which UP repeats.
        for (int step = 1; step <= 6; step++) {
            touch(view, MotionEvent.ACTION_MOVE, left + (x0 + (x1 - x0) * step / 6) * scale,
                    top + (y0 + (y1 - y0) * step / 6) * scale);
        }
        touch(view, MotionEvent.ACTION_UP, left + x1 * scale, top + y1 * scale);
        idle();
    }

    static MotionEvent twoFingers(int action, float cx, float cy, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int ii = 0; ii < 2; ii++) {
            properties[ii] = new MotionEvent.PointerProperties();
            properties[ii].id = ii;
            coords[ii] = new MotionEvent.PointerCoords();
            coords[ii].x = cx + (ii == 0 ? -spread : spread);
            coords[ii].y = cy;
        }
        // Pointer 0 sits spread left of centre and pointer 1 spread right, so the fingers are 2 *
        // spread apart. The two ones are x and y precision.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Two fingers at (cx, cy) move apart from spread to 2 * spread, then lift
    static void pinch(View view, float cx, float cy, float spread) {
        touch(view, MotionEvent.ACTION_DOWN, cx - spread, cy);
        // Pointer index 1 in the action bits marks the second finger as the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, spread));
        // The fingers go from 2 * spread to 4 * spread apart, doubling their distance.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, spread * 1.5f));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, spread * 2));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, cx, cy, spread * 2));
        // Finger 0 lifts last, at the point where the moves left it.
        touch(view, MotionEvent.ACTION_UP, cx - spread * 2, cy);
        idle();
    }

    // The colour that a view's background shows
    static int backgroundColor(View view) {
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A 1x1 draw gives the colour of a plain colour background. The mask then drops alpha, so
        // callers compare RGB only.
        view.getBackground().setBounds(0, 0, 1, 1);
        view.getBackground().draw(new Canvas(one));
        return one.getPixel(0, 0) & 0xFFFFFF;
    }

    static boolean transparent(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y)) == 0;
    }
}
