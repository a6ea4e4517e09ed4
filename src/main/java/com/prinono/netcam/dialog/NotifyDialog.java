package com.prinono.netcam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.ys.module.log.LogUtils;

/**
 * A message with a positive and a negative button. A button whose listener is null dismisses the
 * dialog; a given listener is called instead and dismisses it itself. Texts and listeners are
 * set again on every show, so one instance can be reused.
 */
public class NotifyDialog extends Dialog {

    private final Context mContext;
    private final TextView tvMsg;
    private final TextView tvPos;
    private final TextView tvNeg;
    private final View btnLine;

    public NotifyDialog(Context context) {
        super(context, R.style.YsDialog);
        mContext = context;
        setContentView(R.layout.dialog_notify);
        tvMsg = findViewById(R.id.notify_msg);
        tvPos = findViewById(R.id.notify_pos);
        tvNeg = findViewById(R.id.notify_neg);
        btnLine = findViewById(R.id.notify_btn_line);
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvPos.setText(android.R.string.ok);
        tvNeg.setText(android.R.string.cancel);
        Window window = getWindow();
        if (window != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Texts of the positive and the negative button. */
    public void setButtonText(int posResId, int negResId) {
        tvPos.setText(posResId);
        tvNeg.setText(negResId);
    }

    /** Leaves only the positive button. */
    public void hideNegButton() {
        tvNeg.setVisibility(View.GONE);
        btnLine.setVisibility(View.GONE);
    }

    /** Marks the negative button (e.g. a destructive choice): background resource (0 keeps it) and text colour. */
    public void setNegRedTheme(int bgResId, int textColor) {
        if (bgResId != 0) tvNeg.setBackgroundResource(bgResId);
        tvNeg.setTextColor(textColor);
    }

    public void show(int msgResId) {
        show(mContext.getString(msgResId), null, null);
    }

    /** Shows msg followed by the code in brackets when code is not 0. */
    public void show(String msg, int code) {
        show(code != 0 ? msg + " (" + code + ")" : msg, null, null);
    }

    public void show(int msgResId, View.OnClickListener pos) {
        show(mContext.getString(msgResId), pos, null);
    }

    public void show(String msg, View.OnClickListener pos) {
        show(msg, pos, null);
    }

    public void show(int msgResId, View.OnClickListener pos, View.OnClickListener neg) {
        show(mContext.getString(msgResId), pos, neg);
    }

    public void show(String msg, View.OnClickListener pos, View.OnClickListener neg) {
        show(msg, Gravity.CENTER, pos, neg);
    }

    /** gravity places the message text, e.g. Gravity.LEFT for a long list. */
    public void show(String msg, int gravity, View.OnClickListener pos, View.OnClickListener neg) {
        tvMsg.setGravity(gravity);
        tvMsg.setText(msg);
        tvMsg.scrollTo(0, 0);
        tvPos.setOnClickListener(listenerOrDismiss(pos));
        tvNeg.setOnClickListener(listenerOrDismiss(neg));
        show();
    }

    private View.OnClickListener listenerOrDismiss(final View.OnClickListener listener) {
        if (listener != null) return listener;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    public void show() {
        // A finishing screen has no window to show on.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window went away with its activity.
            LogUtils.e("NotifyDialog dismiss: " + e.getMessage());
        }
    }
}
