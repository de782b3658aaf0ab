package com.ixdator.android.eraser;

import android.graphics.Color;
import android.os.AsyncTask;

/**
 * The auto tool's magic wand on the visible rectangle: the pixels whose colour lies within
 * autoThreshold of the colour under the cursor and that are 4-connected to it become transparent.
 */
class FloodFillTask extends AsyncTask<Void, Void, Void> {
    private final EraserActivity activity;
    private final int width;
    private final int y;
    private final int top;
    private final int x;
    private final int left;
    private final int height;
    private final int[] pixels;

    FloodFillTask(EraserActivity activity, int width, int y, int top, int x, int left, int height) {
        this.activity = activity;
        this.width = width;
        this.y = y;
        this.top = top;
        this.x = x;
        this.left = left;
        this.height = height;
        pixels = new int[width * height];
        // Read when the task is created, so the background work only touches this copy.
        activity.currentBitmap.getPixels(pixels, 0, width, left, top, width, height);
    }

    // The colour distance: the largest difference of the two pixels' A, R, G and B channels
    static int distance(int a, int b) {
        int most = 0;
        // Compares each 8-bit channel. 0xFF102030 against 0xFF182A30 differs by 0, 8, 10 and 0, so
        // the distance is 10.
        for (int shift = 0; shift < 32; shift += 8) {
            most = Math.max(most, Math.abs((a >>> shift & 0xFF) - (b >>> shift & 0xFF)));
        }
        return most;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // x and y are bitmap coordinates, so they are shifted into the rectangle's array.
        int seed = pixels[(y - top) * width + (x - left)];
        int[] out = new int[pixels.length];
        for (int ii = 0; ii < pixels.length; ii++) {
            // Every pixel close enough to the seed colour is marked 1, whether it touches the seed
            // or not.
            out[ii] = distance(pixels[ii], seed) <= activity.autoThreshold ? 1 : 0;
        }
        // Whatever entries are nonzero after this call become transparent.
        activity.nativeFloodFill(out, width, height, x - left, y - top);
        for (int ii = 0; ii < pixels.length; ii++) {
            if (out[ii] != 0) {
                pixels[ii] = Color.TRANSPARENT;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Written back on the main thread, then the view redraws and the state is saved for undo.
        activity.currentBitmap.setPixels(pixels, 0, width, left, top, width, height);
        activity.imageView.invalidate();
        activity.saveEraserState();
        activity.autoPending = true;
    }
}
