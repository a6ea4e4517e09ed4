/*
 * Clips the image to a circle centred in the padded content area, with the radius set by its
 * shorter side. Without a drawable it paints a grey disc instead. In both cases it then strokes a
 * white ring on top.
 */
package com.prinono.netcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its picture cut to a circle with a thin white ring; without a picture
 * it shows a grey disc.
 */
public class CircleImageView extends AppCompatImageView {
    private static final int EMPTY_COLOR = 0xFFCCCCCC;
    private static final int BORDER_COLOR = 0xFFFFFFFF;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Path clip = new Path();
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Center-crop fills the circle unless the layout names a scale type.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        emptyPaint.setColor(EMPTY_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(BORDER_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // The shorter side sets the radius: 200 by 100 px of content gives r = 50.
        float r = Math.min(w, h) / 2;
        if (getDrawable() == null) {
            canvas.drawCircle(cx, cy, r, emptyPaint);
        } else {
            clip.reset();
            clip.addCircle(cx, cy, r, Path.Direction.CW);
            // Saving and then restoring to this count removes the circular clip before the border
            // is drawn.
            int save = canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        // The ring is inset by half its 2 dp stroke so it stays within the clipped circle.
        canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
