package com.prinono.netcam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.cylan.panorama.CameraParam;
import com.ys.module.log.LogUtils;

/**
 * Builds the view a live stream is rendered into (PlayUtils.startRender hands it to JniPlay)
 * and serves the screens around it: snapshots, touches, and for fisheye cameras the lens
 * circle and the mount mode.
 * <p>
 * VIEW_TYPE_RECTANGLE_0 is a plain picture; touches go to VideoEventListener.onTouch, where the
 * screen does its own pinch-zoom and taps. The panoramic types (ROUND_1, RS_2) show the lens
 * circle given by configV360: with MountMode.TOP the whole circle fits the view, with WALL it
 * fills the view's width. They handle touches themselves: a drag moves the picture and a tap
 * is reported as onSingleTap. Snapshots of a plain view arrive through onTakeSnapshot; those of
 * a panoramic view through onSnapshot, cut to the lens circle and transparent outside it.
 */
public class VideoViewFactory {
    private static final String TAG = "VideoViewFactory";

    public static final int VIEW_TYPE_RECTANGLE_0 = 0;
    public static final int VIEW_TYPE_ROUND_1 = 1;
    public static final int VIEW_TYPE_RS_2 = 2;

    public enum MountMode {
        TOP, WALL
    }

    public interface VideoEventListener {
        void onSingleTap(float x, float y);

        void onSnapshot(Bitmap bitmap, boolean isToFile);

        boolean onTouch(View v, MotionEvent event);

        void onTakeSnapshot(Bitmap bitmap, boolean isToFile);
    }

    private final int viewType;
    private final TextureView view;
    private VideoEventListener listener;
    private CameraParam cameraParam;
    private MountMode mountMode = MountMode.TOP;
    // Drag offset of a panoramic picture, in view pixels.
    private float panX;
    private float panY;
    private boolean destroyed;

    public VideoViewFactory(Context context, int viewType) {
        this.viewType = viewType;
        this.view = new TextureView(context);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    applyTransform();
                }
            }
        });
        if (isPanoramic()) {
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null) listener.onSingleTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    pan(-distanceX, -distanceY);
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return listener != null && listener.onTouch(v, event);
                }
            });
        }
    }

    public int getViewType() {
        return viewType;
    }

    public TextureView getView() {
        return view;
    }

    public void setVideoEventListener(VideoEventListener listener) {
        this.listener = listener;
    }

    /**
     * Lens circle of a fisheye picture; ignored by the plain view.
     */
    public void configV360(CameraParam param) {
        cameraParam = param;
        applyTransform();
    }

    public void setMountMode(MountMode mode) {
        mountMode = mode == null ? MountMode.TOP : mode;
        panX = 0;
        panY = 0;
        applyTransform();
    }

    /**
     * The screen turned: the picture is fitted again once the view has its new size.
     */
    public void detectOrientationChange() {
        panX = 0;
        panY = 0;
        view.post(new Runnable() {
            @Override
            public void run() {
                applyTransform();
            }
        });
    }

    /**
     * Takes the current picture at width x height (the stream's size; the view's size when that
     * is not known yet). toFile is handed back to the listener, which saves a picture meant for
     * a file and uses the others as the cover. Until the renderer has shown a frame the picture
     * is black.
     */
    public void takeSnapshot(final boolean toFile, final int width, final int height) {
        if (destroyed) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    takeSnapshot(toFile, width, height);
                }
            });
            return;
        }
        int w = width > 0 && height > 0 ? width : view.getWidth();
        int h = width > 0 && height > 0 ? height : view.getHeight();
        if (w <= 0 || h <= 0) {
            LogUtils.w(TAG + " snapshot without a size");
            return;
        }
        Bitmap frame = null;
        try {
            if (view.isAvailable()) {
                frame = view.getBitmap(w, h);
            }
            if (frame == null) {
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.BLACK);
            }
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG + " snapshot " + w + "x" + h + ": " + e.getMessage());
            return;
        }
        if (listener == null) return;
        if (isPanoramic()) {
            listener.onSnapshot(cutLensCircle(frame), toFile);
        } else {
            listener.onTakeSnapshot(frame, toFile);
        }
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
        view.setOnTouchListener(null);
    }

    private boolean isPanoramic() {
        return viewType != VIEW_TYPE_RECTANGLE_0;
    }

    private void pan(float dx, float dy) {
        panX += dx;
        panY += dy;
        // The centre of the circle stays inside the view.
        float maxX = view.getWidth() / 2f;
        float maxY = view.getHeight() / 2f;
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        applyTransform();
    }

    /**
     * The texture is drawn stretched over the view; for a panoramic view with a lens config this
     * maps the lens circle to the view's centre at the mount mode's scale.
     */
    private void applyTransform() {
        int vw = view.getWidth();
        int vh = view.getHeight();
        Matrix matrix = new Matrix();
        CameraParam p = cameraParam;
        if (isPanoramic() && p != null && vw > 0 && vh > 0 && p.width > 0 && p.height > 0 && p.r > 0) {
            float scale = mountMode == MountMode.WALL
                    ? (float) (vw / (2 * p.r))
                    : (float) (Math.min(vw, vh) / (2 * p.r));
            matrix.setScale((float) (p.width / vw), (float) (p.height / vh));
            matrix.postTranslate((float) -p.cx, (float) -p.cy);
            matrix.postScale(scale, scale);
            matrix.postTranslate(vw / 2f + panX, vh / 2f + panY);
        }
        view.setTransform(matrix);
    }

    /**
     * Keeps the lens circle of a panoramic picture; with no lens config the inscribed circle.
     */
    private Bitmap cutLensCircle(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float r = Math.min(w, h) / 2f;
        CameraParam p = cameraParam;
        if (p != null && p.width > 0 && p.height > 0 && p.r > 0) {
            float sx = (float) (w / p.width);
            float sy = (float) (h / p.height);
            cx = (float) (p.cx * sx);
            cy = (float) (p.cy * sy);
            r = (float) (p.r * Math.min(sx, sy));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(frame, 0, 0, paint);
        return out;
    }
}
