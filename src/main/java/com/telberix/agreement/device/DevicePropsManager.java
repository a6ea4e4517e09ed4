package com.telberix.agreement.device;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.manage.AppMsgManager;
import com.telberix.agreement.manage.MsgpackNotificationHelper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgSceneData;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.msgpack.response.MsgCidlistRsp;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.HandlerThreadUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps JFGDevices up to date from the server's device list (msgId 1029) and tells the observers
 * when it changed. countDownLatch opens when a list arrives after login, for code that must wait
 * for the devices. A DeviceAddListener hears when the camera it waits for shows up in a list.
 */
public class DevicePropsManager implements AppMsgManager.MsgpackNotificationListener {
    private static final String TAG = "DevicePropsManager";

    private static volatile DevicePropsManager sInstance;

    public volatile CountDownLatch countDownLatch = new CountDownLatch(1);

    private final CopyOnWriteArrayList<DevicePropObserver> mObservers = new CopyOnWriteArrayList<>();
    private volatile DeviceAddListener mDeviceListener;

    public interface DevicePropObserver {
        void onDevicePropChanged();
    }

    public interface DeviceAddListener {
        /**
         * The cid of the camera waited for.
         */
        String getCid();

        void onFound();
    }

    public static DevicePropsManager getInstance() {
        if (sInstance == null) {
            synchronized (DevicePropsManager.class) {
                if (sInstance == null) {
                    sInstance = new DevicePropsManager();
                }
            }
        }
        return sInstance;
    }

    private DevicePropsManager() {
        AppMsgManager.getInstance().addListener(this);
    }

    public void addObserver(DevicePropObserver observer) {
        if (observer != null) mObservers.addIfAbsent(observer);
    }

    public void removeObserver(DevicePropObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Waits for the camera of listener to show up in a device list; replaces the listener set
     * before.
     */
    public void setDeviceListener(DeviceAddListener listener) {
        mDeviceListener = listener;
    }

    /**
     * Asks the server for the device list; it is sent once the session is usable.
     */
    public void refreshList() {
        String session = PreferenceUtil.getSessionId(ContextUtils.getContext());
        AppConnector.getInstance().checkSessionAndSendBytes(new MsgCidlistReq(session).toBytes());
    }

    public MsgCidData getCidDataByCid(String cid) {
        return JFGDevices.getInstance().getDeviceInfoByCid(cid);
    }

    /**
     * The product type of the camera, -1 when the account has no such camera.
     */
    public int getOsByCid(String cid) {
        MsgCidData data = getCidDataByCid(cid);
        return data == null ? -1 : data.os;
    }

    /**
     * The scene in use: scenes are numbered by their place in the device list and the app shows
     * the first; -1 when there is none.
     */
    public int getEnabledSceneId() {
        return JFGDevices.getInstance().getDevs().isEmpty() ? -1 : 0;
    }

    /**
     * Forgets the devices, as on logout.
     */
    public void clear() {
        JFGDevices.getInstance().clear();
        mDeviceListener = null;
        notifyObservers();
    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        if (notification.msgId() != 1029 || !MsgpackNotificationHelper.isSafe(notification)) {
            return;
        }
        MsgCidlistRsp rsp = (MsgCidlistRsp) notification.getNotification();
        List<MsgSceneData> scenes = rsp.data;
        JFGDevices.getInstance().setDevs(scenes);
        LogUtils.i(TAG + " device list: " + (scenes == null ? 0 : scenes.size()) + " scenes");
        countDownLatch.countDown();
        DeviceAddListener listener = mDeviceListener;
        if (listener != null && JFGDevices.getInstance().getDeviceInfoByCid(listener.getCid()) != null) {
            mDeviceListener = null;
            // the listener moves the screens on, so it runs on the main thread
            HandlerThreadUtils.mMainThreadHandler.post(listener::onFound);
        }
        notifyObservers();
    }

    private void notifyObservers() {
        for (DevicePropObserver observer : mObservers) {
            observer.onDevicePropChanged();
        }
    }
}
