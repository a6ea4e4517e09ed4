/*
 * Draws a circular progress ring. setProgress clamps the value and calls invalidate, onMeasure
 * defaults to a 120 dp square, and onDraw fits the ring inside the padding. At draw time it paints
 * the full grey track and then the blue arc for the stored percentage.
 */
package com.prinono.netcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey track with a blue arc from 12 o'clock clockwise, 0 to 100 percent.
 */
public class CompletedView extends View {
    private static final int MAX = 100;
    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int RING_COLOR = 0xFF2D8CF0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CompletedView(Context context) {
        this(context, null);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share one stroke width of 6 dp, so 18 px at density 3.0; onDraw derives the
        // ring inset from it.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(TRACK_COLOR);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(RING_COLOR);
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses this 120 dp default when the spec is unspecified, caps it at an at-most
        // size and gives way to an exact size.
        int def = (int) (120 * getResources().getDisplayMetrics().density);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // When the content is no wider than the stroke, the radius would be zero or negative, so
        // nothing is drawn.
        if (size <= 2 * half) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is inset by half the stroke so the stroke stays inside the content: a 360 px
        // side with an 18 px stroke gives r = 180 - 9 = 171.
        float r = size / 2 - half;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, trackPaint);
        if (progress > 0) {
            // A start angle of -90 is 12 o'clock; the sweep is 360 × progress / 100, so 25 gives
            // 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        }
    }
}
