package com.prinono.netcam.versionManage;

import android.app.Activity;
import android.text.TextUtils;

import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

/**
 * Check run when a live view is about to open its stream, answered at once through OpenStream.
 * The device id (cid) must name one of the account's cameras, else the stream is not opened and
 * close() is called. A camera on a mobile SIM (FLOW_RECHARGE) must have its ICCID known for the
 * data top-up entry; when none is stored yet the camera is asked for it (forwarded DP 1013,
 * whose reply DeviceFragment stores) and the stream opens meanwhile.
 */
public class DidAndIccidCheck {
    private static final String TAG = "DidAndIccidCheck";
    private static final int DP_ICCID = 1013;

    public interface OpenStream {
        void open();

        void close();
    }

    public DidAndIccidCheck(Activity activity, String cid, OpenStream openStream) {
        MsgCidData dev = TextUtils.isEmpty(cid) ? null : JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (dev == null) {
            LogUtils.w(TAG + " unknown device " + cid + ", stream not opened");
            openStream.close();
            return;
        }
        if (PropertiesLoader.getInstance().hasProperty(dev.os, "FLOW_RECHARGE")
                && TextUtils.isEmpty(PreferenceUtil.getICCID(activity, cid))) {
            LogUtils.i(TAG + " no ICCID stored for " + cid + ", asking the camera");
            DPManager.get().forwordDPByGet(cid, DP_ICCID);
        }
        openStream.open();
    }
}
