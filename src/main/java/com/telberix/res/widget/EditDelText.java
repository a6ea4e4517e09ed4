/*
 * Keeps a tinted clear icon in the field's end compound-drawable slot. The icon is shown or hidden
 * by updateClearButton, which runs once at the end of init, on every text change and on every
 * focus change. onTouchEvent checks each finger lift against the icon's strip at the end edge; a
 * lift inside it clears the text, and every other touch gets the normal EditText handling.
 */
package com.telberix.res.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.prinono.netcam.R;

/**
 * An EditText with a clear button at its end, shown while it has focus and text; tapping the
 * button empties the field.
 */
public class EditDelText extends AppCompatEditText {

    private Drawable clearDrawable;

    public EditDelText(Context context) {
        super(context);
        init();
    }

    public EditDelText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditDelText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_clear_material);
        if (clearDrawable != null) {
            // mutate gives this view its own drawable state, so the hint-colour tint does not
            // recolour the icon elsewhere; the bounds are needed because
            // setCompoundDrawablesRelative draws at the drawable's existing bounds.
            clearDrawable = clearDrawable.mutate();
            clearDrawable.setTint(getCurrentHintTextColor());
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        if (clearDrawable == null) return;
        boolean show = hasFocus() && length() > 0;
        // Index 2 is the end slot; the start, top and bottom drawables go back unchanged, and the
        // call is skipped when the end slot already holds the wanted drawable.
        Drawable[] d = getCompoundDrawablesRelative();
        Drawable end = show ? clearDrawable : null;
        if (d[2] != end) {
            setCompoundDrawablesRelative(d[0], d[1], end, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null
                && getCompoundDrawablesRelative()[2] == clearDrawable) {
            // The strip covers the icon, its padding and the end padding: a 48 px icon, 8 px
            // padding and 16 px end padding give 72 px, so on a 500 px field a lift at x above 428
            // hits, or below 72 in right-to-left layout.
            int width = clearDrawable.getBounds().width() + getCompoundDrawablePadding() + getPaddingEnd();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            boolean onButton = rtl ? event.getX() < width : event.getX() > getWidth() - width;
            if (onButton) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
