package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps bitmaps as PNG files in the app's cache folder, each under a key. The screens hand a
 * picture on by its key, in the intent's extra EXTRA_KEY.
 */
final class BitmapStorage {
    static final String EXTRA_KEY = "KEY_OF_BITMAP";

    /**
     * A random UUID, so each stored picture gets its own file name.
     */
    static String createKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * The system may clear the cache folder when space runs low, so these files only carry
     * pictures between screens.
     */
    static File getFile(Context context, String key) {
        return new File(context.getCacheDir(), key + ".png");
    }

    // A mutable bitmap, or null when the file cannot be read
    static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    // The picture that the screen before handed on to this one
    static Bitmap decodeHandedOn(Activity activity) {
        // The key comes from EXTRA_KEY. This gives null when that file cannot be decoded.
        return decode(getFile(activity, activity.getIntent().getStringExtra(EXTRA_KEY)));
    }

    // Writes the bitmap as a PNG, which keeps its transparency
    static void save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write becomes unchecked, so the caller stops instead of going on without
            // the file.
            throw new RuntimeException(e);
        }
    }
}
