package com.prinono.netcam.activity.device.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinono.netcam.R;
import com.prinono.netcam.dp.bean.GunballParamsEnter;
import com.prinono.netcam.dp.bean.LuBatteryEnter;
import com.prinono.netcam.widget.TouchImageView;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.CacheUtil;

/**
 * The video area of the live screens. It hosts the render view made by VideoViewFactory and
 * lays over it: the gunball aiming marker, the cover picture shown while no video plays, the
 * control page (play/pause button and frame rate) or the loading page, the error page (message,
 * retry and help), battery and Bluetooth state, and the stream or lens switcher. Children that a
 * screen's layout puts inside the container (the landscape controls, id land_ctrl_layout) lie
 * on top of these.
 * <p>
 * The play button reports through PlayCtrlLinstener when the user toggles it, when
 * setPlayerChecked changes it and on refreshPlay; setPlayerUiChecked and resetPlayCtrl only
 * change what it shows.
 */
public class VideoContainer extends RelativeLayout {

    public interface PlayCtrlLinstener {
        void onPlayButtonUiChanged(CompoundButton v, boolean checked);
    }

    private static final int SWITCH_TYPE_STREAM = 1;
    private static final int SWITCH_TYPE_LENS = 2;

    private final FrameLayout videoLayout;
    private final TouchImageView touchView;
    private final ImageView cover;
    private final View ctrl;
    private final View ctrlPlay;
    private final View loading;
    private final ToggleButton playButton;
    private final TextView flowText;
    private final View errorLayout;
    private final TextView errorText;
    private final View refreshButton;
    private final View helpButton;
    private final View batteryLayout;
    private final ImageView batteryIcon;
    private final TextView batteryText;
    private final ImageView bleIcon;
    private final Switcher switcher;

    private PlayCtrlLinstener playerListener;
    private View.OnClickListener refreshListener;
    private View.OnClickListener helpListener;
    private TextureView videoView;
    private MsgCidData dev;
    private boolean isGunball;
    // Set while setPlayerUiChecked changes the button, so the change is not reported.
    private boolean silentCheck;

    private final Runnable showCoverTask = new Runnable() {
        @Override
        public void run() {
            cover.setVisibility(VISIBLE);
        }
    };

    public VideoContainer(Context context) {
        this(context, null);
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_container, this, true);
        videoLayout = findViewById(R.id.vc_video_layout);
        touchView = findViewById(R.id.vc_touch);
        cover = findViewById(R.id.vc_cover);
        ctrl = findViewById(R.id.vc_ctrl);
        ctrlPlay = findViewById(R.id.vc_ctrl_play);
        loading = findViewById(R.id.vc_loading);
        playButton = findViewById(R.id.vc_play);
        flowText = findViewById(R.id.vc_flow);
        errorLayout = findViewById(R.id.vc_error);
        errorText = findViewById(R.id.vc_error_text);
        refreshButton = findViewById(R.id.vc_refresh);
        helpButton = findViewById(R.id.vc_help);
        batteryLayout = findViewById(R.id.vc_battery_layout);
        batteryIcon = findViewById(R.id.vc_battery);
        batteryText = findViewById(R.id.vc_battery_text);
        bleIcon = findViewById(R.id.vc_ble);
        switcher = findViewById(R.id.vc_switcher);

        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (silentCheck) return;
                if (isChecked) errorLayout.setVisibility(GONE);
                if (playerListener != null) playerListener.onPlayButtonUiChanged(buttonView, isChecked);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                } else {
                    refreshPlay();
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpListener != null) helpListener.onClick(v);
            }
        });
        showCtrlViewByIndex(0);
    }

    public void setOnPlayerListener(PlayCtrlLinstener listener) {
        this.playerListener = listener;
    }

    public void setRefreshListener(View.OnClickListener listener) {
        this.refreshListener = listener;
    }

    /**
     * A help entry is offered on the error page once a listener is set.
     */
    public void setHelpListener(View.OnClickListener listener) {
        this.helpListener = listener;
        helpButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * Gunball cameras switch lenses with the switcher, the others the stream quality.
     */
    public void setLoader(boolean isGunball) {
        this.isGunball = isGunball;
        switcher.setType(isGunball ? SWITCH_TYPE_LENS : SWITCH_TYPE_STREAM);
        if (!isGunball) touchView.setVisibility(GONE);
    }

    /**
     * The camera shown; fills the switcher's choices and the battery state. Stream choices are
     * indexed by the stream mode of DP 513: 0 auto, 1 SD, 2 HD (HD and full HD on super-HD
     * cameras).
     */
    public void setDev(MsgCidData dev, boolean isGunball) {
        this.dev = dev;
        setLoader(isGunball);
        Context ctx = getContext();
        if (dev == null) {
            switcher.setItems(null);
        } else if (isGunball) {
            switcher.setItems(new String[]{ctx.getString(R.string.vc_lens_bolt), ctx.getString(R.string.vc_lens_dome)});
        } else if (DeviceParamUtil.hasHD_SD(dev.os)) {
            boolean superHD = DeviceParamUtil.supportSuperHD(dev.os);
            switcher.setItems(new String[]{
                    ctx.getString(R.string.Tap1_Camera_Video_Auto),
                    ctx.getString(superHD ? R.string.Tap1_Camera_Video_HD : R.string.Tap1_Camera_Video_SD),
                    ctx.getString(superHD ? R.string.Tap1_Camera_Video_HD_super : R.string.Tap1_Camera_Video_HD)});
        } else {
            switcher.setItems(null);
        }
        updateBattery();
    }

    /**
     * Puts the render view into the video area, replacing any earlier one.
     */
    public void addVideoView(TextureView view) {
        if (view == null) return;
        if (videoView != null && videoView != view) {
            videoLayout.removeView(videoView);
        }
        videoView = view;
        if (view.getParent() instanceof ViewGroup && view.getParent() != videoLayout) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getParent() == null) {
            videoLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sizes the container to width x containerHeight and the picture (render view, marker and
     * cover) to width x videoHeight, centred. horizontal is true in landscape.
     */
    public void setReslution(int width, int containerHeight, int videoHeight, boolean horizontal) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = containerHeight;
            setLayoutParams(lp);
        }
        sizePicture(videoLayout, width, videoHeight);
        sizePicture(touchView, width, videoHeight);
        sizePicture(cover, width, videoHeight);
    }

    private static void sizePicture(View v, int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.addRule(CENTER_IN_PARENT);
        v.setLayoutParams(lp);
    }

    public ImageView getCover() {
        return cover;
    }

    public void setCoverImg(Bitmap bitmap) {
        if (bitmap == null) return;
        cover.setImageBitmap(bitmap);
    }

    public void hideCover(boolean hide) {
        hideCover(hide, 0);
    }

    /**
     * Hides the cover at once, or shows it after delayMs.
     */
    public void hideCover(boolean hide, long delayMs) {
        removeCallbacks(showCoverTask);
        if (hide) {
            cover.setVisibility(INVISIBLE);
        } else if (delayMs > 0) {
            postDelayed(showCoverTask, delayMs);
        } else {
            cover.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the control layer with page 0 (play controls) or page 1 (loading).
     */
    public void showCtrlViewByIndex(int index) {
        ctrl.setVisibility(VISIBLE);
        ctrlPlay.setVisibility(index == 0 ? VISIBLE : GONE);
        loading.setVisibility(index == 1 ? VISIBLE : GONE);
        if (index == 1) errorLayout.setVisibility(GONE);
    }

    public void hideCtrl(boolean hide) {
        ctrl.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * The landscape controls a screen puts inside the container, if it has them.
     */
    public void hideLandCtrl(boolean hide) {
        View land = findViewById(R.id.land_ctrl_layout);
        if (land != null) land.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Shows the switcher only when the camera has choices for it.
     */
    public void hideSwitch(boolean hide) {
        boolean hasChoices = dev != null && (isGunball || DeviceParamUtil.hasHD_SD(dev.os));
        switcher.setVisibility(!hide && hasChoices ? VISIBLE : GONE);
    }

    public void setSwitcherIndex(int index) {
        switcher.setIndex(index);
    }

    public void setSwitcherListener(Switcher.SwitcherListener listener) {
        switcher.setSwitcherListener(listener);
    }

    /**
     * Back to the stopped state: cover shown, play button off, play controls shown.
     */
    public void resetPlayCtrl() {
        removeCallbacks(showCoverTask);
        cover.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        flowText.setVisibility(GONE);
        setPlayerUiChecked(false);
        showCtrlViewByIndex(0);
    }

    /**
     * The stream failed or cannot start: the message with retry (and help) instead of controls.
     */
    public void setExceptionStyle(int msgResId) {
        removeCallbacks(showCoverTask);
        cover.setVisibility(VISIBLE);
        setPlayerUiChecked(false);
        flowText.setVisibility(GONE);
        ctrl.setVisibility(GONE);
        errorText.setText(msgResId);
        errorLayout.setVisibility(VISIBLE);
    }

    /**
     * Starts playing again after an error or a stall; reported as a press on play.
     */
    public void refreshPlay() {
        errorLayout.setVisibility(GONE);
        setPlayerUiChecked(true);
        if (playerListener != null) playerListener.onPlayButtonUiChanged(playButton, true);
    }

    /**
     * Sets the play button; a change is reported to the listener.
     */
    public void setPlayerChecked(boolean checked) {
        playButton.setChecked(checked);
    }

    /**
     * Sets the play button without reporting it.
     */
    public void setPlayerUiChecked(boolean checked) {
        silentCheck = true;
        try {
            playButton.setChecked(checked);
        } finally {
            silentCheck = false;
        }
    }

    /**
     * The NOTIFY_RTCP fields split on "x": frame rate, then the data rate in KB/s.
     */
    public void setFlowValue(String[] values) {
        if (values == null || values.length == 0) {
            flowText.setVisibility(GONE);
            return;
        }
        String fps = values[0].trim();
        if (values.length > 1) {
            flowText.setText(getContext().getString(R.string.vc_flow_format, fps, values[1].trim()));
        } else {
            flowText.setText(getContext().getString(R.string.vc_flow_fps, fps));
        }
        flowText.setVisibility(VISIBLE);
    }

    /**
     * Battery level and charging state of a battery camera, from the last DP 1027 reply cached
     * under cid + "DP20224_1027"; hidden when there is none.
     */
    public void updateBattery() {
        LuBatteryEnter enter = null;
        if (dev != null && PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY")) {
            Object cached = CacheUtil.readObject(dev.cid + "DP20224_1027");
            if (cached instanceof LuBatteryEnter) enter = (LuBatteryEnter) cached;
        }
        if (enter == null || enter.getBatInfo() < 0) {
            batteryLayout.setVisibility(GONE);
            return;
        }
        int level = enter.getBatInfo();
        boolean charging = enter.getUsbChg() == 1 || enter.getSolorChg() == 1;
        int icon;
        if (level <= 5) {
            icon = charging ? R.drawable.icon_card_battary_5_charge : R.drawable.icon_card_battary_5;
        } else if (level <= 20) {
            icon = charging ? R.drawable.icon_card_battary_20_charge : R.drawable.icon_card_battary_20;
        } else if (level <= 40) {
            icon = charging ? R.drawable.icon_card_battary_40_charge : R.drawable.icon_card_battary_40;
        } else if (level <= 60) {
            icon = charging ? R.drawable.icon_card_battary_60_charge : R.drawable.icon_card_battary_60;
        } else if (level <= 80) {
            icon = charging ? R.drawable.icon_card_battary_80_charge : R.drawable.icon_card_battary_80;
        } else {
            icon = charging ? R.drawable.icon_card_battary_100_charge : R.drawable.icon_card_battary_100;
        }
        batteryIcon.setImageResource(icon);
        batteryText.setText(level + "%");
        batteryLayout.setVisibility(VISIBLE);
    }

    /**
     * The Bluetooth mark: shown for cameras that have it, lit while connected.
     */
    public void showBle(boolean show, boolean connected) {
        bleIcon.setVisibility(show ? VISIBLE : GONE);
        bleIcon.setSelected(connected);
    }

    /**
     * Gunball marker with the camera's range and position; shown in portrait only.
     */
    public void setShowGunball(GunballParamsEnter params, boolean show) {
        if (params != null) touchView.setGunballParams(params);
        touchView.setVisibility(isGunball && params != null && show ? VISIBLE : GONE);
    }

    /**
     * Takes a fresh DP 1011 reply: the marker follows it and a drag reports the new aim.
     */
    public void addTouch(GunballParamsEnter params, boolean horizontal, TouchImageView.OnMovePositionListener listener) {
        touchView.setOnMovePositionListener(listener);
        setShowGunball(params, !horizontal);
    }
}
