/*
 * Drives the video player screen. init picks a model from the intent's video type, shows a
 * progress dialog, sets up the view and hands the intent to the model. Models answer through
 * onUrlReady, which posts to a Handler so that the dialog, toasts and view calls run on the thread
 * that built the presenter, even when a model calls from a background thread. The last played URL
 * is kept so that moveFileTo can copy that file to the camera gallery. onDestory drops any work
 * still posted.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.dialog.ProgressDialogUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class CloudPlayerPrecent implements VideoPlayerContact.PlayerPresent {

    VideoPlayerContact.PlayerView playerView;
    VideoPlayerContact.PlayerModel playerModel;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Bound to the looper of the constructing thread; the delayed toggle and finish runnables go
     * through it, so onDestory can cancel them together.
     */
    private Handler handler = new Handler();
    private Disposable disposable;
    private String videoUrl;
    private int videoType;

    public CloudPlayerPrecent(VideoPlayerContact.PlayerView playerView) {
        this.playerView = playerView;
        // The view's context must be a FragmentActivity, or this cast throws.
        progressDialogUtil = new ProgressDialogUtil(((FragmentActivity) playerView.getContext()));
    }

    @Override
    public void init(Intent intent) {
        // 0: cloud video, 1: warn message (m3u8), 2: SD card video
        videoType = intent.getIntExtra("video_type", 0);
        if (videoType == 0) {
            playerModel = new CloudVideoModel(CloudPlayerPrecent.this);
        } else if (videoType == 1) {
            playerModel = new WarnMessageModel(CloudPlayerPrecent.this);
            // Only warn-message playback toggles the vertical bar, three seconds after start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerView.toggleVerticalVideoBar();
                }
            }, 3000);
        } else if (videoType == 2) {
            playerModel = new SDVideoModel(CloudPlayerPrecent.this);
        }
        // Shown before the model runs because a model may call onUrlReady at once; the dialog is
        // dismissed inside the posted runnable.
        progressDialogUtil.showDialog("");
        playerView.initVIew(videoType);
        playerModel.process(intent);
    }

    @Override
    public void moveFileTo() {
        // Uses the URL stored by the last status-0 callback, so playback must have started before
        // this is called.
        Utils.saveFileToDCIMCamera(playerView.getContext(), new File(videoUrl), false);
        ToastUtil.showToast(playerView.getContext(), playerView.getContext().getString(R.string.SAVED_PHOTOS));

    }

    @Override
    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onUrlReady(int statue, String url) {
        // Status 0 plays the URL, 1 shows a no-video toast and -1 an offline toast; both failures
        // finish the screen 1500 ms later. Any other value only dismisses the dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialogUtil.dismissDialog();
                if (statue == 0) {
                    videoUrl = url;
                    // The second argument is true only for warn-message video, type 1.
                    playerView.palyUrl(url, videoType == 1);
                } else if (statue == 1) {
                    ToastUtil.showToast(getPlayerView().getContext(), getPlayerView().getString(R.string.VIDEO_No));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlayerView().finish();
                        }
                    }, 1500);
                } else if (statue == -1) {
                    ToastUtil.showFailToast(getPlayerView().getContext(), getPlayerView().getString(R.string.OFFLINE_ERR_1));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlayerView().finish();
                        }
                    }, 1500);
                }
            }
        });
    }

    @Override
    public VideoPlayerContact.PlayerView getPlayerView() {
        return playerView;
    }
}
