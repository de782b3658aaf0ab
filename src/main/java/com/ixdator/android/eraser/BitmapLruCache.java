package com.ixdator.android.eraser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The history's bitmaps by key, at most maxBytes of pixels.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(Activity activity, int maxBytes) {
        super(maxBytes);
    }

    /**
     * Each entry weighs its pixel bytes, so maxBytes bounds memory rather than the number of
     * bitmaps.
     */
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
