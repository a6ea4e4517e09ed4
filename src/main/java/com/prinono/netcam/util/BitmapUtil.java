package com.prinono.netcam.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and preparing video snapshots.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Writes the bitmap to path as PNG, creating the parent folders. Returns false when nothing
     * was written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "saveBitmap2file: cannot create " + parent);
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap2file: " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Draws the frame onto a new opaque bitmap of the same size with a black background. The copy
     * does not share the renderer's buffer, and transparent pixels turn black, so the cover keeps
     * its look when it is stored as JPEG. Returns the input when it cannot be copied.
     */
    public static Bitmap mergeBitmap(Bitmap frame) {
        if (frame == null || frame.isRecycled() || frame.getWidth() <= 0 || frame.getHeight() <= 0) {
            return frame;
        }
        Bitmap merged = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return merged;
    }
}
