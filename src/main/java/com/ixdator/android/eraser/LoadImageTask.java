package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photo at imageUri, subsampled to at most computeCropSize pixels, and shows it in
 * the crop view with the frame around the whole photo.
 */
class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private final CropActivity activity;
    private final int maxPixels;

    LoadImageTask(CropActivity activity) {
        this.activity = activity;
        this.maxPixels = CropActivity.computeCropSize(activity);
    }

    // Decodes the photo through the ContentResolver; with inJustDecodeBounds only its size
    static Bitmap decode(CropActivity activity, BitmapFactory.Options options) {
        // Each call opens a new stream, so reading the size and decoding the pixels never share a
        // consumed stream.
        try (InputStream in = activity.getContentResolver().openInputStream(activity.imageUri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A photo that cannot be opened yields null rather than an exception.
            return null;
        }
    }

    static BitmapFactory.Options readSize(CropActivity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is read here; the flag is cleared again so the same options can then
        // decode the pixels.
        decode(activity, options);
        options.inJustDecodeBounds = false;
        return options;
    }

    // The smallest power of two that subsamples width x height to at most maxPixels pixels
    static int sampleSize(int width, int height, int maxPixels) {
        int sample = 1;
        // The long cast keeps the product from overflowing int. Example: 1200 x 800 with maxPixels
        // 300000 is 960000, too many; sample 2 gives 600 x 400 = 240000.
        while ((long) (width / sample) * (height / sample) > maxPixels) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = readSize(activity);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxPixels);
        return decode(activity, options);
    }

    @Override
    protected void onPostExecute(Bitmap photo) {
        activity.cropImageView.setImageBitmap(photo);
        // The buttons stay off until the photo is shown, so done does nothing while it loads.
        activity.setButtonsEnabled(true);
    }
}
