/*
 * Builds a settings row by inflating ys_item_layout into itself, keeping the icon, the two texts,
 * the arrow and the dot as fields, and applying the XML attributes once in the constructor. After
 * that, the setters act directly on those views: they change the texts, the value colour and the
 * dot's visibility. None of them touches the icon or the arrow, so those stay as the attributes
 * left them.
 */
package com.ys.module.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinono.netcam.R;

/**
 * A settings row: optional icon and label on the left, a value text and an arrow on the right,
 * and a red dot for news. Label, value, icon and arrow can be set in XML (ysLeftText,
 * ysRightText, ysLeftIcon, ysShowArrow).
 */
public class YscocoItemRelativiLayout extends RelativeLayout {

    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView rightText;
    private final ImageView arrow;
    private final View redDot;

    /**
     * The shorter constructors chain to the three-argument one, so all setup happens there
     * whichever way the row is created.
     */
    public YscocoItemRelativiLayout(Context context) {
        this(context, null);
    }

    public YscocoItemRelativiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YscocoItemRelativiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the layout's children are added to this view, so the findViewById
        // lookups below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.ys_item_layout, this, true);
        leftIcon = findViewById(R.id.ys_item_left_icon);
        leftText = findViewById(R.id.ys_item_left_text);
        rightText = findViewById(R.id.ys_item_right_text);
        arrow = findViewById(R.id.ys_item_arrow);
        redDot = findViewById(R.id.ys_item_red_dot);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ys_item_height));

        // Without attrs (a row built in code) nothing is applied, so the texts, icon and arrow
        // keep what the inflated layout gives them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YscocoItemRelativiLayout);
            // A missing attribute gives null here, and setText(null) shows an empty text.
            leftText.setText(a.getString(R.styleable.YscocoItemRelativiLayout_ysLeftText));
            rightText.setText(a.getString(R.styleable.YscocoItemRelativiLayout_ysRightText));
            int icon = a.getResourceId(R.styleable.YscocoItemRelativiLayout_ysLeftIcon, 0);
            // 0 means no icon was given, and only then does the icon keep its layout visibility.
            if (icon != 0) {
                leftIcon.setImageResource(icon);
                leftIcon.setVisibility(VISIBLE);
            }
            // The arrow is shown unless ysShowArrow is false; GONE also frees its space.
            arrow.setVisibility(a.getBoolean(R.styleable.YscocoItemRelativiLayout_ysShowArrow, true) ? VISIBLE : GONE);
            // The TypedArray must not be read after recycle, so every attribute is read above this
            // line.
            a.recycle();
        }
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftText(int resId) {
        leftText.setText(resId);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /** The value text alone, without the arrow, e.g. to copy it. */
    public String getRightNoIconText() {
        // getText may return styled text; toString gives plain characters.
        return rightText.getText().toString();
    }

    public void showRedDot(boolean show) {
        redDot.setVisibility(show ? VISIBLE : GONE);
    }
}
