// Stand-in for com.king.mlkit.vision.camera.analyze.Analyzer (MLKit camera scanning library),
// which no package registry this build uses serves. Looks at one camera frame. Only the members
// the app calls.
package com.king.mlkit.vision.camera.analyze;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.AnalyzeResult;

public interface Analyzer<T> {

    /** Returns what the frame holds, or null when it holds nothing. */
    AnalyzeResult<T> analyze(Bitmap frame);
}
