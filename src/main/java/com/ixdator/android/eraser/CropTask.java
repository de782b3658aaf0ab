/*
 * The work runs in three steps. onPreExecute reads the frame and the preview width on the UI
 * thread, and doInBackground decodes, cuts, shrinks and stores the cut. onPostExecute then opens
 * the eraser screen with the cut's key and turns the buttons back on. The frame is in preview
 * pixels and is carried to the photo, then to the decoded bitmap, by width ratios.
 */
package com.ixdator.android.eraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Cuts the frame out of the photo and hands the cut to the eraser screen. The photo is decoded
 * again, subsampled so that the whole photo has at most maxPhotoPixels pixels and the frame at
 * most maxFramePixels, and the cut is then scaled down to at most maxCutPixels.
 */
class CropTask extends AsyncTask<Void, Void, String> {
    private final CropActivity activity;
    private final int maxFramePixels;
    private final int maxCutPixels;
    private final int maxPhotoPixels;
    private Rect frame;
    private int previewWidth;

    CropTask(CropActivity activity, int maxFramePixels, int maxCutPixels, int maxPhotoPixels) {
        this.activity = activity;
        this.maxFramePixels = maxFramePixels;
        this.maxCutPixels = maxCutPixels;
        this.maxPhotoPixels = maxPhotoPixels;
    }

    @Override
    protected void onPreExecute() {
        frame = activity.cropImageView.getCropRect();
        previewWidth = activity.cropImageView.getImageBitmap().getWidth();
    }

    @Override
    protected String doInBackground(Void... params) {
        BitmapFactory.Options options = LoadImageTask.readSize(activity);
        // Example: a photo 4000 px wide shown at 1000 px gives 4, so a frame 500 px wide spans
        // 2000 photo pixels.
        double toPhoto = (double) options.outWidth / previewWidth;
        // Of the sample sizes for the whole photo and for the frame, the larger one, meaning the
        // coarser decode, is used.
        options.inSampleSize = Math.max(
                LoadImageTask.sampleSize(options.outWidth, options.outHeight, maxPhotoPixels),
                LoadImageTask.sampleSize((int) (frame.width() * toPhoto), (int) (frame.height() * toPhoto), maxFramePixels));
        Bitmap photo = LoadImageTask.decode(activity, options);

        // The frame is mapped with the decoded bitmap's own width rather than the sample size, so
        // any rounding in decoding is taken into account.
        double toDecoded = (double) photo.getWidth() / previewWidth;
        Rect part = new Rect((int) Math.round(frame.left * toDecoded), (int) Math.round(frame.top * toDecoded),
                (int) Math.round(frame.right * toDecoded), (int) Math.round(frame.bottom * toDecoded));
        // Rounding can push the frame a pixel past the decoded photo; the intersection keeps
        // createBitmap within its bounds.
        part.intersect(0, 0, photo.getWidth(), photo.getHeight());
        Bitmap cut = Bitmap.createBitmap(photo, part.left, part.top, part.width(), part.height());

        // The square root of the pixel ratio shrinks both sides equally: a 2000x1000 cut with
        // maxCutPixels 500000 gives sqrt(0.25) = 0.5, so the cut becomes 1000x500, and no side
        // drops below 1 px.
        double shrink = Math.sqrt((double) maxCutPixels / ((double) part.width() * part.height()));
        if (shrink < 1) {
            cut = Bitmap.createScaledBitmap(cut, Math.max(1, (int) (part.width() * shrink)),
                    Math.max(1, (int) (part.height() * shrink)), true);
        }
        String key = BitmapStorage.createKey();
        BitmapStorage.save(cut, BitmapStorage.getFile(activity, key));
        return key;
    }

    @Override
    protected void onPostExecute(String key) {
        activity.startActivity(new Intent(activity, EraserActivity.class).putExtra(BitmapStorage.EXTRA_KEY, key));
        activity.setButtonsEnabled(true);
    }
}
