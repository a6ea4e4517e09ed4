/*
 * Plays a media path with an Android MediaPlayer that draws onto this TextureView, and reports
 * preparation, video size and once-a-second progress to an optional Delegate. initView must run
 * first so the surface listener can store the Surface in mSurface when it appears. init(path) then
 * builds a fresh player, attaches whatever Surface is stored, and prepares it asynchronously;
 * playback and the progress loop begin in the prepared callback. The player and Surface are shared
 * fields, so whichever comes second links them: the surface callback hands the Surface to an
 * existing player, and init hands an existing Surface to the new player. The two
 * updateTextureViewSize methods fit or crop the frame inside the view through a transform matrix.
 */
package com.prinono.netcam.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class KXMediaTextureView extends TextureView {
    protected final String TAG = this.getClass().getSimpleName();
    private Surface mSurface;
    private MediaPlayer mediaPlayer;
    private String strPath;
    /**
     * Set true by init and false by relase or by a failed setDataSource/prepareAsync; the progress
     * loop in startTime stops once it is false.
     */
    public boolean isPlaying;
    private Delegate delegate;
    public boolean isFirstStart;
    public boolean isFirstVideoChange;

    /**
     * Callbacks fired from the player's listeners; onProgress gets the duration and then the
     * current position, both in milliseconds as MediaPlayer reports them.
     */
    public interface Delegate {
        void onPrepared();

        void onProgress(int totalTime, int progress);

        void onVideoSizeChanged(int w, int h);
    }

    public KXMediaTextureView(Context context) {
        super(context);
    }

    public KXMediaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KXMediaTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KXMediaTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Must be called before the surface becomes available, otherwise mSurface is never set and the
     * player has nothing to draw on.
     */
    public void initView() {
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener()

                                  {
                                      @Override
                                      public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                                          Log.e(TAG, "qwe....onSurfaceTextureAvailable()...w=" + w + " h=" + h);
                                          // Kept in a field so that a player created later by init
                                          // can be given the same Surface.
                                          mSurface = new Surface(surface);
                                          if (mediaPlayer != null) {
                                              mediaPlayer.setSurface(mSurface);
                                          }
                                      }

                                      @Override
                                      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                                      }

                                      @Override
                                      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                                          if (mediaPlayer != null) {
                                              // The player is detached before the Surface is
                                              // released so it does not keep drawing into a
                                              // released Surface; returning true lets TextureView
                                              // release the SurfaceTexture itself.
                                              mediaPlayer.setSurface(null);
                                          }
                                          if (mSurface != null) {
                                              mSurface.release();
                                              mSurface = null;
                                          }
                                          return true;
                                      }

                                      @Override
                                      public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                                      }
                                  }

        );
    }


    /**
     * Volume 1 is full and 0 is mute; nothing happens when no player exists, and init always
     * starts muted, so sound stays off until this is called with true.
     */
    public void openAudio(boolean isOpen) {
        if (mediaPlayer == null) return;
        if (isOpen) {
            mediaPlayer.setVolume(1, 1);
        } else {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void init(String strPath) {
        Log.e(TAG, "qwe...init()...path=" + strPath);
        // Any earlier player is stopped and released first, so calling init again with a new path
        // leaves only one player alive.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set before preparation finishes, so the flag reads true while the player is still
        // preparing.
        isPlaying = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(0, 0);

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer that the error was not handled, so the
                // completion listener is called next.
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The delegate hears onPrepared before playback starts, and the progress loop
                // starts only after start().
                Log.e(TAG, "qwe....onPrepared() duration=" + mediaPlayer.getDuration());
                if (delegate != null) {
                    delegate.onPrepared();
                }
                mediaPlayer.start();
                startTime();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e(TAG, "qwe....onCompletion() 播放完成");
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.e(TAG, "qwe....onVideoSizeChanged()...w=" + width + " h=" + height);
                if (delegate != null) {
                    delegate.onVideoSizeChanged(width, height);
                }
            }
        });
        // mSurface may still be null here; the surface-available callback then attaches it later.
        mediaPlayer.setSurface(mSurface);
        try {
            this.strPath = strPath;
            mediaPlayer.setDataSource(strPath);
            // Returns at once; playback begins only in the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "qwe...init() failed path=" + strPath, e);
            isPlaying = false;
        }
    }

    /**
     * Reschedules itself every 1000 ms on the view's handler while isPlaying is true and the
     * player is actively playing. After a pause through stop() the loop ends, and start() does not
     * schedule it again.
     */
    private void startTime() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlaying && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (delegate != null) {
                        delegate.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                    }
                    startTime();
                }
            }
        }, 1000);
    }

    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }


    /**
     * Pauses rather than stops, so start() can resume from the same position.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }


    /**
     * Takes effect only while playing; the position is in milliseconds and is narrowed to int.
     */
    public void seekTo(long progress) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo((int) progress);
        }
    }


    /**
     * isPlaying is cleared first so a pending progress runnable ends on its next run; the Surface
     * is left to the surface callbacks.
     */
    public void relase() {
        isPlaying = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fit-centre: by default the frame is stretched over the whole view, so the matrix shrinks it
     * back to its own w×h, centres it, then scales it uniformly by the smaller ratio. For example,
     * a 1080×1920 view with a 1920×1080 video gives sx=0.5625 and sy≈1.78, so it scales by 0.5625
     * to 1080×607.5, leaving bars above and below.
     */
    public void updateTextureViewSizeCenter(float w, float h) {
        float sx = (float) (getWidth() / (float) w);
        float sy = (float) (getHeight() / (float) h);

        Matrix matrix = new Matrix();
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((getWidth() - w) / 2, (getHeight() - h) / 2);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(w / getWidth(), h / getHeight());
        //第3步,等比例放大或缩小,直到视频区的一边和View一边相等.如果另一边和view的一边不相等，则留下空隙
        if (sx >= sy) {
            // sx >= sy means the height is the tighter side, so the height ratio sets the scale.
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }

        setTransform(matrix);
        // Requests a redraw, and can be called from any thread.
        postInvalidate();
    }

    /**
     * Centre-crop: the same steps, but scaled by the larger ratio so the frame covers the view.
     * With the 1080×1920 view and 1920×1080 video, it scales by about 1.78 to roughly 3413×1920,
     * and the sides beyond the view are cut off.
     */
    public void updateTextureViewSizeCenterCrop(float w, float h) {
        float sx = (float) (getWidth() / (float) w);
        float sy = (float) (getHeight() / (float) h);


        Matrix matrix = new Matrix();
        float maxScale = Math.max(sx, sy);
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((getWidth() - w) / 2, (getHeight() - h) / 2);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(w / getWidth(), h / getHeight());
        //第3步,等比例放大或缩小,直到视频区铺满View,超出View的部分被裁剪
        matrix.postScale(maxScale, maxScale, getWidth() / 2, getHeight() / 2);

        setTransform(matrix);
        postInvalidate();
    }
}
