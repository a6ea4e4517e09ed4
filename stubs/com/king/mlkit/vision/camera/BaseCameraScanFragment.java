// Stand-in for com.king.mlkit.vision.camera.BaseCameraScanFragment (MLKit camera scanning
// library), which no package registry this build uses serves. Inflates the subclass's layout,
// makes its CameraScan (see that class: no camera here) and lets the subclass set it up; results
// come back through onScanResultCallback. Only the members the app calls.
package com.king.mlkit.vision.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.king.mlkit.vision.camera.analyze.Analyzer;

public abstract class BaseCameraScanFragment<T> extends Fragment
        implements CameraScan.OnScanResultCallback<T> {

    private CameraScan<T> cameraScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        cameraScan = new CameraScan<>(requireContext());
        initCameraScan(cameraScan);
        return root;
    }

    public abstract int getLayoutId();

    public abstract Analyzer<T> createAnalyzer();

    /** Sets the analyzer from createAnalyzer and this fragment as the result callback. */
    public void initCameraScan(CameraScan<T> cameraScan) {
        cameraScan.setAnalyzer(createAnalyzer())
                .setOnScanResultCallback(this);
    }

    public CameraScan<T> getCameraScan() {
        return cameraScan;
    }

    @Override
    public void onDestroy() {
        if (cameraScan != null) {
            cameraScan.release();
        }
        super.onDestroy();
    }
}
