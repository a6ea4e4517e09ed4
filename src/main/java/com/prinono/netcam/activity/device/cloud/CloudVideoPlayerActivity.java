/*
 * Screen side of a view-presenter pair. init wires the controls and the player's delegate, then
 * creates CloudPlayerPrecent with this view and hands it the Intent; the PlayerView methods below
 * let it set the title, set up the controls and start playback. Two flags hold the playback state:
 * paused follows the play button and survives onPause and onResume, and seeking blocks progress
 * updates while the seek bar is dragged. Lifecycle calls are passed on to both the presenter and
 * the player.
 */
package com.prinono.netcam.activity.device.cloud;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.cloud.mvp.CloudPlayerPrecent;
import com.prinono.netcam.activity.device.cloud.mvp.VideoPlayerContact;
import com.prinono.netcam.view.KXMediaTextureView;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.util.Locale;

/**
 * Player screen of CloudPlayerPrecent. Extra "video_type": 0 a downloaded cloud video
 * ("download_item"), 1 the cloud clip of an alarm ("cid", "time" in seconds), 2 a file
 * ("path", "name"). The presenter picks the source; this screen plays it with pause, seek and
 * saving to the album.
 */
public class CloudVideoPlayerActivity extends BaseActivity implements VideoPlayerContact.PlayerView {
    /** Waits for the video surface before playing: 50 tries, 100 ms apart. */
    private static final int SURFACE_TRIES = 50;

    private TitleBar tb_title;
    private KXMediaTextureView playView;
    private View playerBar;
    private ImageView imgPlay;
    private SeekBar seekBar;
    private TextView tvTime;
    private TextView tvSave;

    private VideoPlayerContact.PlayerPresent present;
    /**
     * True only after the user pauses; onPrepared clears it, and onResume restarts playback only
     * when it is false.
     */
    private boolean paused;
    /**
     * Set while the thumb is held, so onProgress does not move the bar under the finger.
     */
    private boolean seeking;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_cloud_video_player;
    }

    @Override
    protected void init() {
        tb_title = findViewById(R.id.tb_title);
        playView = findViewById(R.id.player_texture);
        playerBar = findViewById(R.id.player_bar);
        imgPlay = findViewById(R.id.player_play);
        seekBar = findViewById(R.id.player_seek);
        tvTime = findViewById(R.id.player_time);
        tvSave = findViewById(R.id.player_save);
        tb_title.setCallback(v -> finish());

        playView.initView();
        playView.setDelegate(new KXMediaTextureView.Delegate() {
            @Override
            public void onPrepared() {
                paused = false;
                imgPlay.setImageResource(android.R.drawable.ic_media_pause);
            }

            @Override
            public void onProgress(int totalTime, int progress) {
                if (seeking) return;
                // A negative total is clamped to 0 for the bar's maximum.
                seekBar.setMax(Math.max(totalTime, 0));
                seekBar.setProgress(progress);
                tvTime.setText(clock(progress) + "/" + clock(totalTime));
            }

            @Override
            public void onVideoSizeChanged(int w, int h) {
                // Sizes of 0 are ignored, so the view keeps its last layout.
                if (w > 0 && h > 0) playView.updateTextureViewSizeCenter(w, h);
            }
        });
        imgPlay.setOnClickListener(v -> {
            // Taps do nothing until the player reports that it is playing.
            if (!playView.isPlaying) return;
            if (paused) {
                playView.start();
                imgPlay.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                playView.stop();
                imgPlay.setImageResource(android.R.drawable.ic_media_play);
            }
            paused = !paused;
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // Seeks to the bar's position, which is in the units onProgress reports.
                playView.seekTo(bar.getProgress());
            }
        });
        tvSave.setOnClickListener(v -> present.moveFileTo());
        playView.setOnClickListener(v -> toggleVerticalVideoBar());

        present = new CloudPlayerPrecent(this);
        // Runs after the delegate and listeners are set, so whatever the presenter starts finds
        // the controls ready.
        present.init(getIntent());
    }

    private static String clock(int millis) {
        // Example: 125000 ms gives 125 s and "02:05"; a negative input shows "00:00", and past 99
        // minutes the minutes take more digits.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void initVIew(int type) {
        // Only finished files can be saved; a downloaded or merged file is one, so is an SD file.
        tvSave.setVisibility(View.GONE);
        seekBar.setEnabled(true);
        LogUtils.i(TAG + " video type " + type);
    }

    /**
     * Plays url once the surface is there. A single-I-frame clip (merged alarm segments) cannot be
     * sought reliably, so its seek bar only shows progress.
     */
    @Override
    public void palyUrl(String url, boolean isSingleIFrame) {
        // Saving is offered once a source is known; initVIew had hidden it.
        seekBar.setEnabled(!isSingleIFrame);
        tvSave.setVisibility(View.VISIBLE);
        playWhenReady(url, SURFACE_TRIES);
    }

    private void playWhenReady(String url, int tries) {
        // Ends the retry chain once the screen is closing.
        if (isFinishing()) return;
        // After about 5 s of waiting (50 tries of 100 ms), the player is started anyway.
        if (playView.isAvailable() || tries <= 0) {
            playView.init(url);
            playView.openAudio(true);
        } else {
            playView.postDelayed(() -> playWhenReady(url, tries - 1), 100);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void toggleVerticalVideoBar() {
        playerBar.setVisibility(playerBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        tb_title.setTitle(title == null ? "" : title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        present.onResume();
        // A video the user paused stays paused after returning to the screen.
        if (!paused) playView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        present.onPause();
        // Playback stops on pause whatever paused holds, which is why onResume checks the flag.
        playView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        present.onDestory();
        // Releases the player after the presenter has been told to tear down.
        playView.relase();
    }
}
