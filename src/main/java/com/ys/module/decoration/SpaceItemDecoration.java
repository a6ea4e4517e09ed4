/*
 * RecyclerView asks getItemOffsets for the gap under each row and calls onDraw before the rows are
 * drawn, so the divider fills that gap. Both methods skip the last adapter position. A drawable
 * that fails to load leaves the height at 0, which gives no gap and draws nothing.
 */
package com.ys.module.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider for a vertical list: draws the given drawable across the list below every row but the
 * last, and keeps that much space under the row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int height;

    public SpaceItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        // A shape without a size has no intrinsic height; it is drawn 1 px high.
        int h = divider == null ? 0 : divider.getIntrinsicHeight();
        height = divider == null ? 0 : Math.max(h, 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // A row without an adapter position, such as one being removed, still keeps the gap; with
        // five items, positions 0 to 3 get height pixels below them and position 4 gets none.
        if (pos == RecyclerView.NO_POSITION || pos < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || height == 0) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION || pos >= last) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and translationY keeps the divider right under the row
            // while the row moves in an animation.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
