/*
 * Draws a square crosshair marker over the image at a stored position, scaled from device units to
 * view pixels, and lets the user drag it. A down within the marker plus a slop starts a drag.
 * While dragging, dragX/dragY track the finger, clamped to the view, and override the stored
 * position for drawing. On release the finger position is converted back to device units, stored,
 * and passed to the listener. A cancel drops the drag without reporting.
 */
package com.prinono.netcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.prinono.netcam.dp.bean.GunballParamsEnter;

/**
 * Gunball aiming layer over the wide (bolt) picture. A marker shows where the dome camera points;
 * the user drags it, and on release the new position is reported in the device's units:
 * level 0..maxlevel from left to right, vert 0..maxvert from top to bottom. Touches that do not
 * start on the marker pass through to the views below.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnMovePositionListener {
        void onLastMovePosition(int level, int vert);
    }

    private static final int MARKER_COLOR = 0xFFFFC107;

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerHalf;
    private final float touchSlop;

    private OnMovePositionListener listener;
    private int maxLevel;
    private int maxVert;
    private int curLevel;
    private int curVert;

    /**
     * Marker centre in view pixels while dragging, -1 when it follows curLevel/curVert.
     */
    private float dragX = -1;
    private float dragY = -1;
    private boolean dragging;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Half the marker's side, 20 dp: at density 3 the square is 120 px wide.
        markerHalf = 20 * density;
        // Widens the grab area: at density 3 a down within 60 + 48 = 108 px of the centre on both
        // axes starts a drag.
        touchSlop = 16 * density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(MARKER_COLOR);
    }

    public void setOnMovePositionListener(OnMovePositionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the range and the current position from a DP 1011 reply. With no range (maxlevel or
     * maxvert 0) no marker is shown.
     */
    public void setGunballParams(GunballParamsEnter params) {
        if (params == null) return;
        maxLevel = params.getMaxlevel();
        maxVert = params.getMaxvert();
        curLevel = params.getCurlevel();
        curVert = params.getCurvert();
        // A reply that arrives during a drag updates the stored position but leaves the marker
        // under the finger.
        if (!dragging) {
            dragX = -1;
            dragY = -1;
        }
        invalidate();
    }

    private boolean hasRange() {
        // A laid-out size is needed as well, because both mappings divide by either the range or
        // the view size.
        return maxLevel > 0 && maxVert > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private float markerX() {
        if (dragX >= 0) return dragX;
        // Example: curLevel 50, maxLevel 100 and width 400 give x 200; values outside 0..maxLevel
        // are drawn at the edges.
        return clamp(curLevel, 0, maxLevel) * (float) getWidth() / maxLevel;
    }

    private float markerY() {
        if (dragY >= 0) return dragY;
        return clamp(curVert, 0, maxVert) * (float) getHeight() / maxVert;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRange()) return;
        float x = markerX();
        float y = markerY();
        canvas.drawRect(x - markerHalf, y - markerHalf, x + markerHalf, y + markerHalf, markerPaint);
        canvas.drawLine(x - markerHalf / 2, y, x + markerHalf / 2, y, markerPaint);
        canvas.drawLine(x, y - markerHalf / 2, x, y + markerHalf / 2, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views below.
        if (!isEnabled() || !hasRange()) return false;
        float x = clamp(event.getX(), 0, getWidth());
        float y = clamp(event.getY(), 0, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = markerHalf + touchSlop;
                // Uses the raw coordinates, so a down outside the view is not pulled onto a marker
                // at the edge.
                if (Math.abs(event.getX() - markerX()) > reach || Math.abs(event.getY() - markerY()) > reach) {
                    return false;
                }
                dragging = true;
                dragX = x;
                dragY = y;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                dragX = x;
                dragY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) return false;
                dragging = false;
                // Example: x 300 of width 400 with maxLevel 100 gives round(75.0) = 75; since x is
                // clamped, the result stays within 0..maxLevel.
                curLevel = Math.round(x * maxLevel / getWidth());
                curVert = Math.round(y * maxVert / getHeight());
                dragX = -1;
                dragY = -1;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                performClick();
                if (listener != null) {
                    listener.onLastMovePosition(curLevel, curVert);
                }
                return true;
            // The drag ends unreported, and the marker goes back to the stored position.
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                dragX = -1;
                dragY = -1;
                invalidate();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is
                // active.
                return dragging;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
