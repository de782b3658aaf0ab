package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the image fitted to the view and zoomed, the original faintly beneath it, the extractor's
 * marker layer over it, and a cursor ring of the brush's size. Modes 1 to 8 are the tools of
 * EraserActivity.selectTool and selectExtractorTool; two fingers zoom in any mode and one finger
 * pans in the zoom modes 4 and 8. The view starts in mode 4, as the feather screen uses it.
 */
public class EraserImageView extends View {
    private static final float MAX_ZOOM = 10;

    private Bitmap image;
    private Bitmap original;
    private Bitmap markers;
    private int mode = 4;
    private boolean cursorEnabled;
    private final float density;
    private float cursorOffset; // px the cursor stands above the finger, where the cursor is used
    private float cursorRadius; // px
    /**
     * -1 means no cursor yet, and onDraw then skips the ring.
     */
    private float cursorX = -1;
    private float cursorY = -1;

    // Screen = image * scale + (left, top)
    private float fitScale;
    private float scale;
    private float left;
    private float top;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private boolean panning;

    private final Paint originalPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint cursorPaint = new Paint();

    public EraserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The original shows faintly, at 60 of 255, where the image has been erased.
        originalPaint.setAlpha(60);
        // Markers are drawn at half opacity over the image.
        markerPaint.setAlpha(128);
        cursorPaint.setColor(Color.MAGENTA);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2 * density);
        cursorPaint.setAntiAlias(true);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        fit();
        invalidate();
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        original = bitmap;
        invalidate();
    }

    public void setExtractorBitmap(Bitmap bitmap) {
        markers = bitmap;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCursorEnabled(boolean enabled) {
        cursorEnabled = enabled;
    }

    public void setCursorOffsetDip(double offsetDip) {
        cursorOffset = (float) offsetDip * density;
    }

    public void setCursorWidthDip(double widthDip) {
        // The radius is half the width, in screen px.
        cursorRadius = (float) widthDip * density / 2;
        invalidate();
    }

    private void fit() {
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (image == null || getWidth() == 0) {
            return;
        }
        fitScale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        // Fitting resets any zoom and pan.
        scale = fitScale;
        left = (getWidth() - image.getWidth() * scale) / 2;
        top = (getHeight() - image.getHeight() * scale) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    // The finger's point on the screen; where the cursor is used, it stands cursorOffset above it.
    public void moveCursorTo(double screenX, double screenY) {
        cursorX = (float) screenX;
        cursorY = (float) (cursorEnabled ? screenY - cursorOffset : screenY);
    }

    public double getCursorPointXOnImage() {
        // Inverse of the screen mapping. With left 40 and scale 2, screen x 240 is image x 100.
        return (cursorX - left) / scale;
    }

    public double getCursorPointYOnImage() {
        return (cursorY - top) / scale;
    }

    public double getCursorRadiusOnImage() {
        // In image pixels, so the brush covers fewer of them as the zoom grows.
        return cursorRadius / scale;
    }

    // The part of the image on the screen, in the image's pixels; null before there is an image
    public Rect getVisibleRectOnImage() {
        if (image == null || scale == 0) {
            return null;
        }
        // floor and ceil count partly shown pixels. The result is clipped to the image and is
        // empty when none of it is on screen.
        Rect rect = new Rect((int) Math.floor(-left / scale), (int) Math.floor(-top / scale),
                (int) Math.ceil((getWidth() - left) / scale), (int) Math.ceil((getHeight() - top) / scale));
        if (!rect.intersect(0, 0, image.getWidth(), image.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    public boolean onCursorTouch(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            // The first event of a pinch only records the span and midpoint; zooming starts on the
            // next move.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0 && scale > 0) {
                // The image point under the last midpoint follows the fingers, zoomed by their spread.
                float newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * span / lastSpan));
                // With left 0, scale 1, lastX 100, newScale 2 and midX 100: left = 100 - 100 * 2 =
                // -100, so image x 100 stays at screen x 100.
                left = midX - (lastX - left) / scale * newScale;
                top = midY - (lastY - top) / scale * newScale;
                scale = newScale;
            }
            lastSpan = span;
            lastX = midX;
            lastY = midY;
            // Cleared so that, once one finger lifts, the remaining one does not jump the image by
            // the gap since the pinch.
            panning = false;
        } else if (mode == 4 || mode == 8) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && panning) {
                left += event.getX() - lastX;
                top += event.getY() - lastY;
            }
            lastX = event.getX();
            lastY = event.getY();
            // Down arms panning for the following moves; up ends it.
            panning = event.getActionMasked() != MotionEvent.ACTION_UP;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        if (original != null) {
            canvas.drawBitmap(original, 0, 0, originalPaint);
        }
        canvas.drawBitmap(image, 0, 0, null);
        if (markers != null) {
            canvas.drawBitmap(markers, 0, 0, markerPaint);
        }
        canvas.restore();
        // The ring is hidden in the zoom modes.
        if (mode != 4 && mode != 8 && cursorX >= 0) {
            canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
        }
    }
}
