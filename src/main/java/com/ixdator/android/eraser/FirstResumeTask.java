/*
 * Off the UI thread, it decodes the handed-on cut. On the UI thread, it builds the eraser's
 * bitmaps: a mutable copy to erase, plus empty repair and extractor layers of the cut's size, each
 * with its own canvas. The views get their bitmaps before any state is saved or redrawn. Tool
 * selection, the two buttons and the undo and redo controls come last, once every bitmap exists.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

/**
 * Loads the cut that the crop screen stored and sets the eraser up on it: with no history its
 * first states are saved, else the latest saved ones are drawn again.
 */
class FirstResumeTask extends AsyncTask<Void, Void, Bitmap> {
    private final EraserActivity activity;

    FirstResumeTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapStorage.decodeHandedOn(activity);
    }

    @Override
    protected void onPostExecute(Bitmap cut) {
        EraserActivity a = activity;
        a.originalBitmap = cut;
        // Copying keeps originalBitmap apart from the bitmap that eraserCanvas draws into.
        a.currentBitmap = cut.copy(Bitmap.Config.ARGB_8888, true);
        a.eraserCanvas = new Canvas(a.currentBitmap);
        a.repairBitmap = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        a.repairCanvas = new Canvas(a.repairBitmap);
        a.extractorBitmap = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        a.extractorCanvas = new Canvas(a.extractorBitmap);
        a.imageWidth = cut.getWidth();
        a.imageHeight = cut.getHeight();

        a.imageView.setImageBitmap(a.currentBitmap);
        a.imageView.setOriginalBitmap(a.originalBitmap);
        a.imageView.setExtractorBitmap(a.extractorBitmap);

        // An empty history stores the fresh state as its first entry; a history that already holds
        // states is drawn back instead.
        if (a.eraserUndoList.isEmpty()) {
            a.saveEraserState();
        } else {
            a.redrawEraserState();
        }
        if (a.extractorUndoList.isEmpty()) {
            a.saveExtractorState();
        } else {
            a.redrawExtractorState();
        }
        a.selectTool(a.selectedEraserButtonId, a.selectedExtractorButtonId);
        a.titleAndBackButton.setClickable(true);
        a.doneButton.setClickable(true);
        EraserActivity.refreshEraserUndoRedo(a);
        EraserActivity.refreshExtractorUndoRedo(a);
    }
}
