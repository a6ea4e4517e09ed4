package com.prinono.netcam.activity.device.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Camera-shutter flash over a view after a snapshot was saved: a white layer on the view's
 * overlay fades out and is removed. Starts as soon as it is created; call it on the UI thread.
 */
public class ShotPhotoAnimation {
    private static final long DURATION_MS = 400;

    public ShotPhotoAnimation(Context context, final View target) {
        if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0) return;
        final ColorDrawable flash = new ColorDrawable(Color.WHITE);
        flash.setBounds(0, 0, target.getWidth(), target.getHeight());
        flash.setAlpha(220);
        target.getOverlay().add(flash);

        ValueAnimator animator = ValueAnimator.ofInt(220, 0);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flash.setAlpha((Integer) animation.getAnimatedValue());
                target.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.getOverlay().remove(flash);
            }
        });
        animator.start();
    }
}
