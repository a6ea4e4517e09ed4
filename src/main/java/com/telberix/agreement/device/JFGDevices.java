package com.telberix.agreement.device;

import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgSceneData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cameras of the account, as the server's last device list (msgId 1029) gave them, scene by
 * scene. DevicePropsManager fills it; the screens read and update its records.
 */
public class JFGDevices {
    private static volatile JFGDevices sInstance;

    private volatile List<MsgSceneData> mDevs = Collections.emptyList();

    public static JFGDevices getInstance() {
        if (sInstance == null) {
            synchronized (JFGDevices.class) {
                if (sInstance == null) {
                    sInstance = new JFGDevices();
                }
            }
        }
        return sInstance;
    }

    private JFGDevices() {
    }

    public List<MsgSceneData> getDevs() {
        return mDevs;
    }

    void setDevs(List<MsgSceneData> devs) {
        mDevs = devs == null ? Collections.<MsgSceneData>emptyList() : new ArrayList<>(devs);
    }

    void clear() {
        mDevs = Collections.emptyList();
    }

    /**
     * The record of the camera, null when the account has no such camera.
     */
    public MsgCidData getDeviceInfoByCid(String cid) {
        if (cid == null) return null;
        for (MsgSceneData scene : mDevs) {
            if (scene == null) continue;
            for (MsgCidData data : scene.getCidDataCompat()) {
                if (data != null && cid.equals(data.cid)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * True when the camera is the account's and online; callers show their offline tip
     * otherwise.
     */
    public static boolean deviceOnlineTips(String cid) {
        MsgCidData data = getInstance().getDeviceInfoByCid(cid);
        return data != null && DeviceParamUtil.isDevOnLine(data.net);
    }
}
