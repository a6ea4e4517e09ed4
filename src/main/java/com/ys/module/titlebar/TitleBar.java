/*
 * Inflates ys_title_bar into itself and wires up a back button, a title, and a right-hand button
 * that is either an image or a text. The left click goes to the LeftCallback when one is set;
 * otherwise it calls onBackPressed on the Activity found by unwrapping the context. The right
 * image and text share one listener, which only reaches the RightCallback. Top padding is
 * recomputed on attach and on setTitleTop: it is the XML padding, plus the status bar height when
 * titleTop is true and the window draws behind the status bar.
 */
package com.ys.module.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinono.netcam.R;

/**
 * Screen title bar: back button on the left, title in the middle, an image or a text button on
 * the right. Without a LeftCallback the back button acts as the Back key of the host activity.
 */
public class TitleBar extends RelativeLayout {

    private final ImageView leftView;
    private final TextView titleView;
    private final ImageView rightImageView;
    private final TextView rightTextView;

    /**
     * Both callbacks are read at click time, so setting them after construction takes effect on
     * the next click.
     */
    private LeftCallback leftCallback;
    private RightCallback rightCallback;
    private boolean titleTop = true;
    /**
     * Captured once, so each update adds the status bar height to the original padding; with 0
     * base and a 72px bar, repeated updates give 72, not 144.
     */
    private final int basePaddingTop;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ys_title_bar, this, true);
        leftView = findViewById(R.id.ys_tb_left);
        titleView = findViewById(R.id.ys_tb_title);
        rightImageView = findViewById(R.id.ys_tb_right_image);
        rightTextView = findViewById(R.id.ys_tb_right_text);
        basePaddingTop = getPaddingTop();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            String title = a.getString(R.styleable.TitleBar_ysTitleText);
            // A missing title attribute keeps the layout's own title text.
            if (title != null) titleView.setText(title);
            String right = a.getString(R.styleable.TitleBar_ysRightText);
            // An empty value leaves the right buttons as inflated, because setRightBtnText would
            // also hide the image.
            if (!TextUtils.isEmpty(right)) setRightBtnText(right);
            int rightImage = a.getResourceId(R.styleable.TitleBar_ysRightImage, 0);
            // When both ysRightText and ysRightImage are set, the image wins: it is applied later
            // and hides the text.
            if (rightImage != 0) setRightImage(rightImage);
            hideLeftBtn(a.getBoolean(R.styleable.TitleBar_ysHideLeft, false));
            // Only stored here; the padding itself is applied when the view attaches.
            titleTop = a.getBoolean(R.styleable.TitleBar_ysTitleTop, true);
            a.recycle();
        }

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCallback != null) {
                    leftCallback.leftClick(v);
                    // Returning makes the callback replace the back behaviour instead of adding to
                    // it.
                    return;
                }
                Activity activity = findActivity(getContext());
                // With no Activity in the context chain the click does nothing.
                if (activity != null) activity.onBackPressed();
            }
        });
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a RightCallback a right click does nothing.
                if (rightCallback != null) rightCallback.rightClick(v);
            }
        };
        rightImageView.setOnClickListener(rightClick);
        rightTextView.setOnClickListener(rightClick);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setCallback(LeftCallback callback) {
        this.leftCallback = callback;
    }

    public void setRightCallback(RightCallback callback) {
        this.rightCallback = callback;
    }

    /** Shows resId as the right button and hides the right text button. */
    public void setRightImage(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    /** Shows or hides the right image button, for example in landscape. */
    public void setRightImageShow(boolean show) {
        // Changes only the image's visibility and leaves the text button as it is.
        rightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows resId as the right text button and hides the right image button. */
    public void setRightBtnText(int resId) {
        // Resolves the string and shares the private setter, so the text and image stay mutually
        // exclusive.
        setRightBtnText(getContext().getString(resId));
    }

    private void setRightBtnText(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
    }

    public void hideLeftBtn(boolean hide) {
        leftView.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * True (the default) pads the bar by the status bar height when the window draws behind a
     * transparent status bar; false keeps the bar at the very top.
     */
    public void setTitleTop(boolean titleTop) {
        this.titleTop = titleTop;
        updateTopPadding();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recomputed on each attach, so window flags the activity set after construction are taken
        // into account.
        updateTopPadding();
    }

    private void updateTopPadding() {
        int top = basePaddingTop;
        if (titleTop && drawsBehindStatusBar()) {
            top += statusBarHeight();
        }
        // setPadding is skipped when nothing changed, which avoids a needless layout request.
        if (top != getPaddingTop()) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
    }

    private boolean drawsBehindStatusBar() {
        Activity activity = findActivity(getContext());
        if (activity == null) return false;
        Window window = activity.getWindow();
        // A translucent status bar flag, or the layout-fullscreen UI flag on the decor view, both
        // mean content extends under the status bar.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return (window.getDecorView().getSystemUiVisibility() & SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    private int statusBarHeight() {
        // Looks up the framework dimension by name; when it is not found, 0 is returned and no
        // padding is added.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an Activity, and returns
        // null when the chain ends without an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface LeftCallback {
        void leftClick(View view);
    }

    public interface RightCallback {
        void rightClick(View view);
    }
}
