/*
 * Keeps a crop frame in the photo's own pixel coordinates and maps it onto the view whenever it
 * draws or handles a touch. fit works out the uniform scale and centring offsets from the current
 * view size, so drawing and touch share one mapping. setImageBitmap must come first: it resets the
 * frame to the whole photo, and both handlers do nothing without a bitmap. getCropRect rounds the
 * frame to whole pixels for the caller.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted to the view with the frame over it, the outside dimmed. Dragging near a
 * corner moves that corner, dragging inside moves the frame; the frame stays inside the photo.
 */
public class CropImageView extends View {
    // How near a corner, in dip, a touch takes hold of it
    private static final float CORNER_REACH_DIP = 24;

    private Bitmap bitmap;
    private final RectF frame = new RectF(); // in the photo's pixels
    /**
     * Set by fit before each draw or touch, so that view = photo * scale + (left, top).
     */
    private float scale;
    private float left;
    private float top;
    /**
     * The value -1 means no corner is held; it is reset on each down and on any action other than
     * down or move.
     */
    private int corner = -1; // 0 top left, 1 top right, 2 bottom left, 3 bottom right
    /**
     * True when a drag started inside the frame but away from every corner, so the whole frame
     * moves.
     */
    private boolean moving;
    /**
     * The last touch point in photo pixels, already clamped to the photo; each move uses the
     * difference from it.
     */
    private float lastX;
    private float lastY;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black, drawn only over the part of the photo outside the frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    // The frame in the photo's pixels
    public Rect getCropRect() {
        Rect rect = new Rect();
        frame.round(rect);
        return rect;
    }

    private void fit() {
        // Example: a 1000x500 view and a 2000x2000 photo give scale min(0.5, 0.25) = 0.25, so the
        // photo shows at 500x500 with left 250 and top 0.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        left = (getWidth() - bitmap.getWidth() * scale) / 2;
        top = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        // Clipping the frame out means the dim rectangle covers only the photo around it.
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), dimPaint);
        canvas.restore();
        // The canvas is scaled, so dividing by scale keeps the outline 2 px wide on screen.
        framePaint.setStrokeWidth(2 / scale);
        canvas.drawRect(frame, framePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null) {
            return false;
        }
        fit();
        // Clamping to the photo lets a finger past its edges still drag the frame right up to
        // them.
        float x = Math.max(0, Math.min(bitmap.getWidth(), (event.getX() - left) / scale));
        float y = Math.max(0, Math.min(bitmap.getHeight(), (event.getY() - top) / scale));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The reach is in photo pixels. A nearer corner shrinks it, so the nearest corner in
            // reach wins; a density of 2 and a scale of 0.25 give 24 * 2 / 0.25 = 192.
            float reach = CORNER_REACH_DIP * getResources().getDisplayMetrics().density / scale;
            corner = -1;
            for (int ii = 0; ii < 4; ii++) {
                // Even indexes test the left edge and odd ones the right; indexes below 2 test the
                // top, so index 3 is (right, bottom).
                float distance = (float) Math.hypot(x - (ii % 2 == 0 ? frame.left : frame.right),
                        y - (ii < 2 ? frame.top : frame.bottom));
                if (distance < reach) {
                    reach = distance;
                    corner = ii;
                }
            }
            // A touch outside the frame and away from every corner does nothing until the next
            // down.
            moving = corner < 0 && frame.contains(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (corner >= 0) {
                // A corner stops one pixel short of the opposite side.
                if (corner % 2 == 0) frame.left = Math.min(x, frame.right - 1);
                else frame.right = Math.max(x, frame.left + 1);
                if (corner < 2) frame.top = Math.min(y, frame.bottom - 1);
                else frame.bottom = Math.max(y, frame.top + 1);
            } else if (moving) {
                // The move is clamped so the frame stays inside the photo: with frame.left at 10
                // and a drag of -30, dx becomes max(-10, -30) = -10.
                frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX)),
                        Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY)));
            }
            invalidate();
            break;
        // Up, cancel and any other action end the drag.
        default:
            corner = -1;
            moving = false;
            break;
        }
        // Stored for every action, including down, so the first move measures from the touch
        // point.
        lastX = x;
        lastY = y;
        return true;
    }
}
