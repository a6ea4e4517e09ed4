/*
 * Barcode-scanning fragment built on the library's BaseCameraScanFragment and laid out from
 * activity_test_scan. onViewCreated binds two result fields and the layEdit container.
 * initCameraScan configures the scanner, makes this fragment the result callback and starts the
 * camera. onScanResultCallback fills the bound views from the first barcode, and the isScanResult
 * flag makes only the first non-empty result count.
 */
package com.prinono.netcam.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.mlkit.vision.barcode.analyze.BarcodeScanningAnalyzer;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.BaseCameraScanFragment;
import com.king.mlkit.vision.camera.CameraScan;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig;
import com.prinono.netcam.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFragment extends BaseCameraScanFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText edit1, edit2, edit3, edit4,edit5,edit6,edit7;
    private TextView tvName, tvJob;
    private Switch swPush;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scan callback writes into these views, so they must be bound before any result
        // arrives.
        edit3 = view.findViewById(R.id.edit3);
        edit4 = view.findViewById(R.id.edit4);
        layEdit = view.findViewById(R.id.layEdit);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_scan;
    }

    @Override
    public void initCameraScan(CameraScan cameraScan) {
        super.initCameraScan(cameraScan);
        // Enables beep and vibration on success, a resolution-based camera config, touch zoom and
        // light thresholds of 45 and 100 lux, sends results to onScanResultCallback and decodes
        // with ML Kit barcode scanning.
        getCameraScan().setPlayBeep(true)
                .setVibrate(true)
                .setCameraConfig(new ResolutionCameraConfig(getContext()))
                .setNeedTouchZoom(true)
                .setDarkLightLux(45.0f)
                .setBrightLightLux(100.0f)
                .setOnScanResultCallback(this)
                .setAnalyzer(new BarcodeScanningAnalyzer());
        getCameraScan().startCamera();
    }

    /**
     * Set by the first handled result and never cleared here, so the fields keep the first scan
     * for the fragment's lifetime.
     */
    private boolean isScanResult;
    private boolean isLightOn;
    private View layEdit;
    @Override
    public void onScanResultCallback(AnalyzeResult result) {
        // An empty result list leaves the views untouched and the flag unset, so the next frame
        // can still fill them.
        ArrayList<Barcode> list = (ArrayList<Barcode>) result.getResult();
        if (list.size() > 0 && !isScanResult) {
            isScanResult = true;

            Barcode barcode = list.get(0);
            // Only the first barcode's display value is used: AB12CD puts AB12CD in edit3 and ABCD
            // in edit4.
            String val = barcode.getDisplayValue();
            edit3.setText(val);

            //strip all digits, keep only the non-digit characters
            edit4.setText(val.replaceAll("[0-9]", ""));

            layEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opposite of the edit4 filter: it removes every non-digit and trims, so AB12CD gives 12.
     */
    private String getNumber(String value) {
        Pattern pattern = Pattern.compile("[^0-9]");   // 不是数字的字符
        Matcher matcher = pattern.matcher(value);
        return matcher.replaceAll("").trim();
    }

    @Override
    public Analyzer createAnalyzer() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void showToast(String strMsg) {
        Toast.makeText(getContext(), strMsg, Toast.LENGTH_LONG).show();
    }

   private void addRecord(String codeName, String codeAdress, String codePort, String codeAccount, String codePassword, String codeSeries, String codePrivate, boolean codePush) {
    }
}
