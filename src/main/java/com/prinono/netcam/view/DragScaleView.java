package com.prinono.netcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Motion-detection area editor. The view covers the picture; the area is a rectangle inside it
 * that can be moved by dragging its inside and resized by dragging an edge or a corner.
 * Positions go in and come out as percentages (0-100) of the view's width and height:
 * x, y, w, h.
 */
public class DragScaleView extends View {
    private static final int BORDER_COLOR = 0xFFFF3B30;
    private static final int FILL_COLOR = 0x33FF3B30;
    /**
     * Smallest area side in percent, as MotionDectionView shows it.
     */
    private static final int MIN_PERCENT = 15;

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float touchSlop;

    /**
     * The area in view pixels; valid once the view has a size.
     */
    private final RectF area = new RectF();
    /**
     * The last area set in percent, applied when the view gets its size.
     */
    private final int[] percent = new int[]{0, 0, 100, 100};
    private boolean hasArea;

    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    public DragScaleView(Context context) {
        this(context, null);
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(BORDER_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(BORDER_COLOR);
    }

    /**
     * Out-of-range values fall back to the full area (x and y 0, w and h 100); sizes below 15 are
     * raised to 15 and the area is kept inside the view.
     */
    public void setLocation(int x, int y, int w, int h) {
        if (x < 0 || x >= 100) x = 0;
        if (y < 0 || y >= 100) y = 0;
        if (w <= 0 || w > 100) w = 100;
        if (h <= 0 || h > 100) h = 100;
        if (w < MIN_PERCENT) w = MIN_PERCENT;
        if (h < MIN_PERCENT) h = MIN_PERCENT;
        if (x + w > 100) x = 100 - w;
        if (y + h > 100) y = 100 - h;
        percent[0] = x;
        percent[1] = y;
        percent[2] = w;
        percent[3] = h;
        applyPercent();
        invalidate();
    }

    /**
     * Returns {x, y, w, h} in percent of the view's size.
     */
    public int[] getLocation() {
        if (!hasArea || getWidth() <= 0 || getHeight() <= 0) {
            return percent.clone();
        }
        int x = Math.round(area.left * 100f / getWidth());
        int y = Math.round(area.top * 100f / getHeight());
        int w = Math.round(area.width() * 100f / getWidth());
        int h = Math.round(area.height() * 100f / getHeight());
        x = clamp(x, 0, 100);
        y = clamp(y, 0, 100);
        w = clamp(w, 0, 100 - x);
        h = clamp(h, 0, 100 - y);
        return new int[]{x, y, w, h};
    }

    private void applyPercent() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;
        area.set(percent[0] * width / 100f, percent[1] * height / 100f,
                (percent[0] + percent[2]) * width / 100f, (percent[1] + percent[3]) * height / 100f);
        hasArea = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasArea && oldw > 0 && oldh > 0) {
            // Keep the same area in percent when the view is resized.
            int[] p = new int[]{Math.round(area.left * 100f / oldw), Math.round(area.top * 100f / oldh),
                    Math.round(area.width() * 100f / oldw), Math.round(area.height() * 100f / oldh)};
            System.arraycopy(p, 0, percent, 0, 4);
        }
        applyPercent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasArea) return;
        canvas.drawRect(area, fillPaint);
        canvas.drawRect(area, borderPaint);
        float r = 6 * density;
        canvas.drawCircle(area.left, area.top, r, handlePaint);
        canvas.drawCircle(area.right, area.top, r, handlePaint);
        canvas.drawCircle(area.left, area.bottom, r, handlePaint);
        canvas.drawCircle(area.right, area.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !hasArea) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                if (dragMode == NONE) return false;
                lastX = x;
                lastY = y;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == NONE) return false;
                dragMode = NONE;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return dragMode != NONE;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Edges and corners within the touch slop resize; the inside moves; anything else is not
     * ours.
     */
    private int hitTest(float x, float y) {
        boolean nearX = x >= area.left - touchSlop && x <= area.right + touchSlop;
        boolean nearY = y >= area.top - touchSlop && y <= area.bottom + touchSlop;
        if (!nearX || !nearY) return NONE;
        int mode = NONE;
        if (Math.abs(x - area.left) <= touchSlop) mode |= LEFT;
        else if (Math.abs(x - area.right) <= touchSlop) mode |= RIGHT;
        if (Math.abs(y - area.top) <= touchSlop) mode |= TOP;
        else if (Math.abs(y - area.bottom) <= touchSlop) mode |= BOTTOM;
        if (mode != NONE) return mode;
        return area.contains(x, y) ? MOVE : NONE;
    }

    private void drag(float dx, float dy) {
        float width = getWidth();
        float height = getHeight();
        float minW = width * MIN_PERCENT / 100f;
        float minH = height * MIN_PERCENT / 100f;
        if (dragMode == MOVE) {
            dx = clamp(dx, -area.left, width - area.right);
            dy = clamp(dy, -area.top, height - area.bottom);
            area.offset(dx, dy);
            return;
        }
        if ((dragMode & LEFT) != 0) area.left = clamp(area.left + dx, 0, area.right - minW);
        if ((dragMode & RIGHT) != 0) area.right = clamp(area.right + dx, area.left + minW, width);
        if ((dragMode & TOP) != 0) area.top = clamp(area.top + dy, 0, area.bottom - minH);
        if ((dragMode & BOTTOM) != 0) area.bottom = clamp(area.bottom + dy, area.top + minH, height);
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
