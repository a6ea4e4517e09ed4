package com.prinono.netcam.activity.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One choice on the "how to add a camera" screen: a card with an icon, a title, a short
 * description and a round check mark at the right. The checked card gets a blue frame and a
 * filled mark.
 */
public class LuNetConfigTypeView extends LinearLayout {
    private static final int CARD_COLOR = 0xFFFFFFFF;
    private static final int FRAME_COLOR = 0xFFE0E0E0;
    private static final int CHECKED_COLOR = 0xFF2D8CF0;
    private static final int TITLE_COLOR = 0xFF333333;
    private static final int DETAIL_COLOR = 0xFF888888;

    private final ImageView icon;
    private final TextView title;
    private final TextView detail;
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final float markRadius;
    private boolean checked;

    public LuNetConfigTypeView(Context context) {
        this(context, null);
    }

    public LuNetConfigTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        markRadius = 10 * density;
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(14);
        // The right padding leaves room for the check mark.
        setPadding(pad, pad, pad + (int) (2 * markRadius) + dp(8), pad);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(dp(44), dp(44));
        iconParams.rightMargin = dp(12);
        addView(icon, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(TITLE_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        detail = new TextView(context);
        detail.setTextColor(DETAIL_COLOR);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        texts.addView(detail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        cardPaint.setColor(CARD_COLOR);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(1));
        markPaint.setStrokeWidth(dp(2));
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    public void setContentInfo(int titleRes, int detailRes, int iconRes) {
        title.setText(titleRes);
        detail.setText(detailRes);
        icon.setImageResource(iconRes);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = framePaint.getStrokeWidth() / 2;
        float radius = dp(8);
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, radius, radius, cardPaint);
        framePaint.setColor(checked ? CHECKED_COLOR : FRAME_COLOR);
        framePaint.setStrokeWidth(checked ? dp(2) : dp(1));
        canvas.drawRoundRect(rect, radius, radius, framePaint);
        super.onDraw(canvas);

        float cx = getWidth() - dp(14) - markRadius;
        float cy = getHeight() / 2f;
        if (checked) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(CHECKED_COLOR);
            canvas.drawCircle(cx, cy, markRadius, markPaint);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setColor(CARD_COLOR);
            float s = markRadius * 0.5f;
            canvas.drawLine(cx - s, cy, cx - s * 0.2f, cy + s * 0.7f, markPaint);
            canvas.drawLine(cx - s * 0.2f, cy + s * 0.7f, cx + s, cy - s * 0.6f, markPaint);
        } else {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setColor(FRAME_COLOR);
            canvas.drawCircle(cx, cy, markRadius, markPaint);
        }
    }
}
