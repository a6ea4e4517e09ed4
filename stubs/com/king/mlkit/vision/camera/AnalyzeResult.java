// Stand-in for com.king.mlkit.vision.camera.AnalyzeResult (MLKit camera scanning library), which
// no package registry this build uses serves. What an Analyzer found in one camera frame. Only
// the members the app calls.
package com.king.mlkit.vision.camera;

public class AnalyzeResult<T> {

    private final T result;

    public AnalyzeResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
