package com.prinono.netcam.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.TextureView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.cloud.CloudVideoPlayerActivity;
import com.prinono.netcam.view.KXMediaTextureView;
import com.ys.module.log.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * A video player view: a KXMediaTextureView with a cover picture, a play button, a loading
 * indicator, a state text (no video / tap to reload) and two areas callers fill (a title row and
 * a bottom row, shown in landscape). Positions are in ms.
 * <p>
 * In a message row (setSlidePlayType(true) and init) it shows the alarm picture; tapping the
 * picture goes to OnVideoScreenOnClick, and when the device has cloud storage the play button
 * opens the alarm's cloud clip in CloudVideoPlayerActivity.
 */
public class SmartPlayer extends FrameLayout {
    private static final String TAG = "SmartPlayer";

    public interface OnVideoPlayingListener {
        /** Once a second while playing: position and length of the source, ms. */
        void onPlaying(long position, long during);
    }

    public interface OnVideoPlayingStateChangeListener {
        void stateChange(boolean isPlaying);
    }

    public interface OnVideoScreenOnClick {
        void onScreenOnClick(View view);
    }

    private final KXMediaTextureView textureView;
    private final ImageView coverView;
    private final ImageView playButton;
    private final ProgressBar loadingView;
    private final TextView stateText;
    private final LinearLayout titleArea;
    private final TextView titleText;
    private final FrameLayout titleRightArea;
    private final FrameLayout bottomArea;

    private OnVideoPlayingListener playingListener;
    private OnVideoPlayingStateChangeListener stateListener;
    private OnVideoScreenOnClick screenOnClick;
    private View attachedBottomView;

    private String url;
    private boolean playing;
    private boolean paused;
    private boolean pausedByHost;
    private boolean land;
    private boolean controllerEnable = true;
    private boolean slidePlayType;
    private String cid;
    private int os;
    private long messageTime;
    private boolean cloudOpened;

    public SmartPlayer(Context context) {
        this(context, null);
    }

    public SmartPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        textureView = new KXMediaTextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.initView();
        textureView.setDelegate(new KXMediaTextureView.Delegate() {
            @Override
            public void onPrepared() {
                loadingView.setVisibility(GONE);
                coverView.setVisibility(GONE);
                stateText.setVisibility(GONE);
                setPlaying(true);
            }

            @Override
            public void onProgress(int totalTime, int progress) {
                if (playingListener != null) playingListener.onPlaying(progress, totalTime);
            }

            @Override
            public void onVideoSizeChanged(int w, int h) {
                if (w > 0 && h > 0) textureView.updateTextureViewSizeCenter(w, h);
            }
        });

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        stateText = new TextView(context);
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.CENTER);
        stateText.setVisibility(GONE);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription("play");
        playButton.setVisibility(GONE);
        addView(playButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        titleArea = new LinearLayout(context);
        titleArea.setOrientation(LinearLayout.HORIZONTAL);
        titleArea.setGravity(Gravity.CENTER_VERTICAL);
        titleArea.setBackgroundColor(Color.parseColor("#66000000"));
        titleArea.setVisibility(GONE);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        titleText.setPadding(dp(12), 0, dp(12), 0);
        titleArea.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleRightArea = new FrameLayout(context);
        titleArea.addView(titleRightArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(titleArea, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44), Gravity.TOP));

        bottomArea = new FrameLayout(context);
        bottomArea.setVisibility(GONE);
        addView(bottomArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton.setOnClickListener(v -> onPlayClick());
        stateText.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(url)) setDatasourse(url);
        });
        setOnClickListener(v -> {
            if (screenOnClick != null) screenOnClick.onScreenOnClick(v);
        });
        land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void setPlaying(boolean isPlaying) {
        if (playing == isPlaying) return;
        playing = isPlaying;
        playButton.setVisibility(isPlaying || !controllerEnable || TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (stateListener != null) stateListener.stateChange(isPlaying);
    }

    private void onPlayClick() {
        if (!controllerEnable) return;
        if (slidePlayType) {
            openCloudClip();
            return;
        }
        if (paused && playing) {
            onResume(true);
        } else {
            startPlay();
        }
    }

    /**
     * Opens the alarm's cloud clip (message rows only).
     */
    private void openCloudClip() {
        if (!cloudOpened || TextUtils.isEmpty(cid)) return;
        Intent intent = new Intent(getContext(), CloudVideoPlayerActivity.class)
                .putExtra("video_type", 1)
                .putExtra("cid", cid)
                .putExtra("time", messageTime);
        if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    // ---- message row ----

    /** True for a player inside a list row: it shows a picture and does not play in place. */
    public void setSlidePlayType(boolean slidePlayType) {
        this.slidePlayType = slidePlayType;
    }

    /**
     * Shows the alarm picture of a message row: picture is loaded into the player; cid, os and
     * time (seconds) name the clip; the play button shows when the device has cloud storage.
     * picLayout is the row's picture frame and position the row; neither changes the player.
     */
    public void init(RelativeLayout picLayout, Activity activity, GlideUrl picture, int position, String cid, int os, long time, boolean isCloudOpened) {
        this.cid = cid;
        this.os = os;
        this.messageTime = time;
        this.cloudOpened = isCloudOpened;
        coverView.setVisibility(VISIBLE);
        stateText.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        titleArea.setVisibility(GONE);
        if (picture != null && !activity.isFinishing()) {
            Glide.with(activity).load(picture).into(coverView);
        } else {
            coverView.setImageDrawable(null);
        }
        playButton.setVisibility(isCloudOpened ? VISIBLE : GONE);
        LogUtils.d(TAG + " row " + position + " cid " + cid + " time " + time);
    }

    public void setOnVideoScreenOnClick(OnVideoScreenOnClick onClick) {
        this.screenOnClick = onClick;
    }

    // ---- player ----

    public void setVideoTitle(String title) {
        titleText.setText(title);
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        this.playingListener = listener;
    }

    public void setOnVideoPlayingStateChangeListener(OnVideoPlayingStateChangeListener listener) {
        this.stateListener = listener;
    }

    /** The device whose video this is; panoramic models use a square view (isParam). */
    public void setDeviceOs(String cid, int os) {
        this.cid = cid;
        this.os = os;
    }

    /** True for a panoramic device, whose view is shown square in portrait. */
    public boolean isParam() {
        return DeviceParamUtil.isPanoram(os);
    }

    /** Starts playing url from its beginning. */
    public void setDatasourse(String url) {
        this.url = url;
        paused = false;
        stateText.setVisibility(GONE);
        coverView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        setPlaying(false);
        textureView.init(url);
    }

    /** Plays the source set last, or resumes it. */
    public void startPlay() {
        if (TextUtils.isEmpty(url)) return;
        if (playing) {
            onResume(true);
        } else {
            setDatasourse(url);
        }
    }

    public void pause() {
        if (!playing) return;
        textureView.stop();
        paused = true;
        pausedByHost = false;
        playButton.setVisibility(controllerEnable ? VISIBLE : GONE);
        if (stateListener != null) stateListener.stateChange(false);
    }

    /**
     * Seeks to position (ms) of the source; false when nothing is playing.
     */
    public boolean seekTo(long position) {
        if (!playing) return false;
        if (paused) onResume(true);
        textureView.seekTo(position);
        return true;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** Shows that the source holds no video. */
    public void showNoVideo() {
        textureView.stop();
        setPlaying(false);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        stateText.setText(R.string.VIDEO_No);
        stateText.setClickable(false);
        stateText.setVisibility(VISIBLE);
    }

    /** Shows that the connection was lost; tapping reloads the source. */
    public void showRefresh() {
        textureView.stop();
        setPlaying(false);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        stateText.setText(R.string.UPDATE_FAIL);
        stateText.setClickable(true);
        stateText.setVisibility(VISIBLE);
    }

    /**
     * Saves the current frame to the photo folder and, with toGallery, to the gallery.
     */
    public void takePic(boolean toGallery) {
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null) return;
        String path = PathGetter.getJiaFeiGouPhotos() + File.separator + System.currentTimeMillis() + ".png";
        try {
            if (FileUtils.saveBitmap(bitmap, path)) {
                if (toGallery) {
                    Utils.saveFileToDCIMCamera(getContext(), new File(path), true);
                }
                ToastUtil.showToast(getContext(), getContext().getString(R.string.SAVED_PHOTOS));
            }
        } catch (IOException e) {
            LogUtils.e(TAG + " snapshot failed: " + e.getMessage());
        }
    }

    /** The row shown at the top in landscape, right of the title, for the caller's buttons. */
    public ViewGroup getTitleControlRightArea() {
        return titleRightArea;
    }

    /** The row shown at the bottom in landscape, for the caller's controls. */
    public ViewGroup getBottomControlDefineArea() {
        return bottomArea;
    }

    /** A view outside the player shown only in portrait (the landscape controls replace it). */
    public void attachBottomVIew(View view) {
        this.attachedBottomView = view;
        applyOrientation();
    }

    public void setControllerEnable(boolean enable) {
        controllerEnable = enable;
        playButton.setVisibility(enable && !playing && !TextUtils.isEmpty(url) ? VISIBLE : GONE);
    }

    public boolean isLand() {
        return land;
    }

    /**
     * The screen turned: landscape shows the title and bottom rows and hides the attached view.
     */
    public void onConfigurationChanged(int orientation, boolean fullScreen) {
        land = orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation();
        if (fullScreen) requestLayout();
    }

    private void applyOrientation() {
        titleArea.setVisibility(land ? VISIBLE : GONE);
        bottomArea.setVisibility(land ? VISIBLE : GONE);
        if (attachedBottomView != null) attachedBottomView.setVisibility(land ? GONE : VISIBLE);
    }

    /**
     * Continues a paused source; force also when it was paused by the user.
     */
    public void onResume(boolean force) {
        if (playing && paused && (force || (pausedByHost && !slidePlayType))) {
            textureView.start();
            paused = false;
            playButton.setVisibility(GONE);
            if (stateListener != null) stateListener.stateChange(true);
        }
    }

    public void onPause() {
        boolean wasPaused = paused;
        pause();
        pausedByHost = paused && !wasPaused;
    }

    public void onDestory() {
        textureView.relase();
        playing = false;
    }
}
