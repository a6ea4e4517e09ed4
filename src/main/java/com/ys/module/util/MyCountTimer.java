package com.ys.module.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 60 second countdown on a "get code" text: while it runs the view is disabled, grey and shows the
 * seconds left; at the end it is enabled again with its own text and colour.
 */
public class MyCountTimer extends CountDownTimer {
    private static final long TOTAL_MS = 60 * 1000;
    private static final long STEP_MS = 1000;

    private final TextView textView;
    private final int finishTextRes;
    private final int normalColor;
    private final int countingColor;

    /**
     * @param textView      the view to count on
     * @param finishTextRes text shown when the countdown ends
     * @param normalColor   text colour when the view is usable again
     * @param countingColor text colour while counting
     */
    public MyCountTimer(TextView textView, int finishTextRes, int normalColor, int countingColor) {
        super(TOTAL_MS, STEP_MS);
        this.textView = textView;
        this.finishTextRes = finishTextRes;
        this.normalColor = normalColor;
        this.countingColor = countingColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setTextColor(countingColor);
        // Rounded up, so the first tick shows 60s and the last 1s.
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setTextColor(normalColor);
        textView.setText(finishTextRes);
    }
}
