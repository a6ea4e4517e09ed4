package com.prinono.netcam.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Labels of a marked span over a HistoryWheelView: the start and end times drawn at the span's
 * edges (setPosition, in px along the wheel).
 */
public class TimeView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left;
    private float right;
    private String startText = "";
    private String endText = "";

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.parseColor("#3F8FF5"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setPosition(float left, float right, String startText, String endText) {
        this.left = left;
        this.right = right;
        this.startText = startText == null ? "" : startText;
        this.endText = endText == null ? "" : endText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (textPaint.getTextSize() * 1.8f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + textPaint.getTextSize() * 1.2f;
        float startWidth = textPaint.measureText(startText);
        float endWidth = textPaint.measureText(endText);
        // the start label ends at the left edge, the end label begins at the right edge, both kept
        // inside the view
        float startX = Math.max(0, Math.min(left - startWidth, getWidth() - startWidth));
        float endX = Math.max(0, Math.min(right, getWidth() - endWidth));
        canvas.drawText(startText, startX, y, textPaint);
        canvas.drawText(endText, endX, y, textPaint);
    }
}
