/*
 * Draws the compound button as a translucent disc with a white icon picked by the checked state,
 * sized as a 56 dp square unless the parent fixes the size. The icon scales with the disc radius
 * inside the padding, and setChecked forces a redraw so the icon always follows the state.
 */
package com.prinono.netcam.activity.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Round play/pause toggle over a video. Unchecked shows a play triangle, checked (playing) shows
 * two pause bars; a tap flips the state and tells the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
    private static final int DISC_COLOR = 0x80000000;
    private static final int ICON_COLOR = 0xFFFFFFFF;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(DISC_COLOR);
        iconPaint.setColor(ICON_COLOR);
        iconPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 56 dp in pixels, 168 px at density 3.0; resolveSize keeps it unless the spec is EXACTLY
        // or a smaller AT_MOST.
        int def = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float r = Math.min(w, h) / 2;
        canvas.drawCircle(cx, cy, r, discPaint);
        // The icon half-height is 45% of the radius; for r = 84 px, s is 37.8, each pause bar is
        // about 17 px wide and starts about 13.2 px from the centre line.
        float s = r * 0.45f;
        if (isChecked()) {
            float bar = s * 0.45f;
            float gap = s * 0.35f;
            canvas.drawRect(cx - gap - bar, cy - s, cx - gap, cy + s, iconPaint);
            canvas.drawRect(cx + gap, cy - s, cx + gap + bar, cy + s, iconPaint);
        } else {
            // The triangle is shifted right a little so it looks centred.
            triangle.reset();
            // The triangle spans from 0.7 s left of cx to s right of it, so its 1.7 s width has
            // its midpoint 0.15 s right of centre.
            triangle.moveTo(cx - s * 0.7f, cy - s);
            triangle.lineTo(cx + s, cy);
            triangle.lineTo(cx - s * 0.7f, cy + s);
            triangle.close();
            canvas.drawPath(triangle, iconPaint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws whether the change came from a tap or from code.
        invalidate();
    }
}
