package com.prinono.netcam.activity.device.addDevice;

import android.text.TextUtils;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.mlkit.vision.barcode.analyze.BarcodeScanningAnalyzer;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.CameraScan;
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds a camera by the QR code printed on it: the phone's camera reads the code, the CID in it is
 * bound as on the manual screen (ApOneStepActivity, isScanAdd). Extra "dev_type" is the device
 * type id, kept in apType for the other add paths.
 */
public class ScanAddActivity extends BaseSessionActivity implements CameraScan.OnScanResultCallback<List<Barcode>> {

    /** Type of the camera being added; the QR-code and hotspot paths hand it to BindDeviceActivity. */
    public static DevType apType = new DevType(0, R.mipmap.type_ap_live);

    /** A code may hold the CID alone or as a "cid=" / "sn=" parameter. */
    private static final Pattern CID_PARAM = Pattern.compile("(?:^|[?&#;\\s])(?:cid|sn)=([A-Za-z0-9]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CID = Pattern.compile("[A-Za-z0-9]{6,32}");

    CameraScan<List<Barcode>> cameraScan;
    private boolean handled;
    /** The last code that held no CID; each such code is reported once, not on every frame. */
    private String lastInvalid;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_scan_add;
    }

    @Override
    protected void init() {
        int devType = getIntent().getIntExtra("dev_type", apType.getTypeId());
        if (devType != apType.getTypeId()) {
            apType = new DevType(devType, apType.getBindResultIcon());
        }
        TitleBar tbTitle = findViewById(R.id.tb_title);
        tbTitle.setTitle(R.string.lu_add_type_dev_qrcode_title);
        cameraScan = new CameraScan<List<Barcode>>(this)
                .setPlayBeep(true)
                .setVibrate(true)
                .setCameraConfig(new ResolutionCameraConfig(this))
                .setAnalyzer(new BarcodeScanningAnalyzer())
                .setOnScanResultCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!handled) {
            cameraScan.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraScan.release();
    }

    @Override
    public void onScanResultCallback(AnalyzeResult<List<Barcode>> result) {
        List<Barcode> barcodes = result == null ? null : result.getResult();
        if (handled || barcodes == null || barcodes.isEmpty()) return;
        String text = barcodes.get(0).getDisplayValue();
        String cid = parseCid(text);
        if (TextUtils.isEmpty(cid)) {
            // the camera keeps reading, so the user can aim at the right code
            if (!TextUtils.equals(text, lastInvalid)) {
                lastInvalid = text;
                LogUtils.i(TAG + " no cid in \"" + text + "\"");
                ToastTool.showNormalShort(this, R.string.scan_add_invalid);
            }
            return;
        }
        LogUtils.i(TAG + " scanned cid " + cid);
        handled = true;
        cameraScan.release();
        ApOneStepActivity.startActivityForAP(this, cid, getString(R.string.smart_fourG_device_text) + cid, true);
        finish();
    }

    /** The CID in a device QR code, or null when the code holds none. */
    static String parseCid(String text) {
        if (text == null) return null;
        String value = text.trim();
        Matcher param = CID_PARAM.matcher(value);
        if (param.find()) {
            value = param.group(1);
        }
        return CID.matcher(value).matches() ? value : null;
    }
}
