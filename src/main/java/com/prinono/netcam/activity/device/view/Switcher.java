/*
 * Keeps a list of labels and a selected index. onMeasure sizes one equal segment per label from
 * the widest label, onDraw splits the actual width evenly among them, and indexAt maps a touch x
 * back with the same split. A tap changes the selection only when down and up land on the same
 * segment, and only such a change reaches the listener, with the type set by setType.
 */
package com.prinono.netcam.activity.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Segmented switch drawn as a rounded bar with one segment per choice, the chosen one filled.
 * Used on the live view for the stream quality (type 1) and for the gunball lens (other types);
 * a tap on another segment selects it and tells the listener the new index and the type.
 */
public class Switcher extends View {

    public interface SwitcherListener {
        void switcher(View view, int index, int type);
    }

    private static final int FRAME_COLOR = 0xCCFFFFFF;
    private static final int BACK_COLOR = 0x66000000;
    private static final int SELECTED_COLOR = 0xFF2D8CF0;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private String[] items = new String[0];
    /**
     * Stays inside items once there are any; setItems resets it to 0 when the new list is too
     * short.
     */
    private int index;
    private int type = 1;
    private SwitcherListener listener;
    /**
     * Segment under the last ACTION_DOWN, or -1 when no press on a segment is in progress.
     */
    private int downIndex = -1;

    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(FRAME_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The labels, one per segment, in index order.
     */
    public void setItems(String[] items) {
        // Null gives no segments, and the array is copied.
        this.items = items == null ? new String[0] : items.clone();
        if (index >= this.items.length) index = 0;
        // Label widths drive the measured size, so a new layout pass is needed, not only a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Handed back to the listener with each change: 1 for stream quality, else gunball lens.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Selects a segment without telling the listener; an index out of range is ignored.
     */
    public void setIndex(int index) {
        if (index < 0 || index >= items.length) return;
        this.index = index;
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setSwitcherListener(SwitcherListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item == null ? "" : item));
        }
        // The widest label plus 8 dp each side; a 60 px label at density 2 gives 92 px, so three
        // labels ask for 276 px plus padding.
        int segment = (int) (widest + 16 * density);
        int w = getPaddingLeft() + getPaddingRight() + segment * Math.max(1, items.length);
        int h = getPaddingTop() + getPaddingBottom() + (int) (28 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float segmentWidth() {
        // The actual width is shared equally, which can differ from the measured one when the
        // parent forces a size.
        return items.length == 0 ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) items.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.length == 0) return;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float seg = segmentWidth();
        float radius = (bottom - top) / 2;
        rect.set(left, top, left + seg * items.length, bottom);
        fillPaint.setColor(BACK_COLOR);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // The selected segment is its own pill drawn over the background, so it has rounded ends
        // even in the middle of the bar.
        rect.set(left + seg * index, top, left + seg * (index + 1), bottom);
        fillPaint.setColor(SELECTED_COLOR);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        rect.set(left, top, left + seg * items.length, bottom);
        canvas.drawRoundRect(rect, radius, radius, framePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent puts the text's
        // vertical middle on the bar's centre.
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < items.length; i++) {
            canvas.drawText(items[i] == null ? "" : items[i], left + seg * i + seg / 2, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to views behind a disabled or empty switcher.
        if (!isEnabled() || items.length == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downIndex = indexAt(event.getX());
                return downIndex >= 0;
            case MotionEvent.ACTION_UP:
                int upIndex = indexAt(event.getX());
                // A press that slides to another segment or off the bar does nothing; tapping the
                // selected segment still clicks but does not call the listener.
                if (upIndex >= 0 && upIndex == downIndex) {
                    performClick();
                    if (upIndex != index) {
                        index = upIndex;
                        invalidate();
                        if (listener != null) listener.switcher(this, index, type);
                    }
                }
                downIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downIndex = -1;
                return true;
            default:
                return downIndex >= 0;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int indexAt(float x) {
        float seg = segmentWidth();
        if (seg <= 0) return -1;
        // The cast truncates toward zero, so x up to one segment left of the content gives 0,
        // while x past the right end gives -1.
        int i = (int) ((x - getPaddingLeft()) / seg);
        return i >= 0 && i < items.length ? i : -1;
    }
}
