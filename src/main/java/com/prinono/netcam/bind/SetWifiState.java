/*
 * Works in two phases on the main thread. The first runs a PingDevice that asks for full details;
 * on success the answers are stored in the context's CidPingInfo. sendWifi then builds the camera
 * object from the Wi-Fi saved in the context and starts sendTask, which resends that Wi-Fi every
 * second. Meanwhile onPong watches for MSG_SET_WIFI_RSP from the same cid. done() ends the sending
 * either way and passes the object on through onDoAction. stopAction cancels whichever phase is
 * running.
 */
package com.prinono.netcam.bind;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prinono.netcam.engine.ClientUDP;
import com.telberix.agreement.msgpack.bean.MsgClientPost;
import com.telberix.agreement.utils.BindUtils;
import com.ys.module.log.LogUtils;

/**
 * Gives the camera the user's Wi-Fi over its hotspot: pings it (the argument is the hotspot's
 * SSID) to learn its cid and mac, then sends the Wi-Fi until the camera confirms or MAX_SEND
 * sends went out (it may leave the hotspot before its answer gets through). Hands the camera on
 * to the binding step as a MsgClientPost.ArrayObject, also cached as "key_submit_object".
 * A camera that does not answer the ping fails the step with the timeout code.
 */
public class SetWifiState extends ABindState {
    private static final String TAG = "SetWifiState";
    /**
     * Sends go out at about 0 to 4 seconds, and done() runs at about 5 seconds without a
     * confirmation.
     */
    private static final int MAX_SEND = 5;
    private static final long SEND_INTERVAL_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PingDevice pingDevice;
    private MsgClientPost.ArrayObject object;
    private int sendCount;
    /**
     * This is true only between sendWifi and done() or stopAction. Stale tasks and late answers
     * check it, so done() runs at most once per sendWifi.
     */
    private boolean sending;

    @Override
    public void startAction(Object... args) {
        // A missing or non-String argument gives an empty SSID; PingDevice uses the SSID only in
        // its logs, so the ping still runs.
        String apSsid = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : "";
        getAContext().getActionListener().onActionStart(this);
        // Clears an earlier run (its ping, its sends and its UDP listener), so a restart never
        // leaves two loops running.
        stopAction();
        final PingDevice ping = new PingDevice(apSsid, true);
        pingDevice = ping;
        ping.setPingListener(new PingDevice.PingListener() {
            @Override
            public void onSuccess(BindUtils.DevicePortrait devicePortrait) {
                AContext.CidPingInfo info = getAContext().getCidPingInfo();
                // The answers go into the shared context so that later steps can read the camera's
                // details.
                info.jfgPong = ping.getPong();
                info.jfgFPong = ping.getFPong();
                // Cleared so that stopAction does not stop a search that has already ended.
                pingDevice = null;
                sendWifi(devicePortrait);
            }

            @Override
            public void onFailed(int retry) {
                pingDevice = null;
                getAContext().getActionListener().onActionFailed(SetWifiState.this,
                        BindingState.MSG_DEVICE_BIND_FAILED_OVER_TIME);
            }
        });
        ping.start();
    }

    private void sendWifi(BindUtils.DevicePortrait camera) {
        AContext ctx = getAContext();
        object = new MsgClientPost.ArrayObject();
        object.cid = camera.cid;
        object.mac = camera.mac;
        // The camera's cid is also used as its alias.
        object.alias = camera.cid;
        object.ssid = ctx.getPRESSID();
        object.pwd = ctx.getPREPwd();
        object.security = ctx.getPRESecurity();
        // Cached before sending, so the object can be read back even if the camera never confirms.
        ctx.putCache("key_submit_object", object);
        LogUtils.i(TAG + " send Wi-Fi " + object.ssid + " to " + camera.cid);
        sendCount = 0;
        sending = true;
        // The step registers only now; during the ping phase only PingDevice listens for UDP
        // replies.
        ctx.getClientUdp().addIUdpListener(this);
        handler.post(sendTask);
    }

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            if (!sending) return;
            // An unconfirmed Wi-Fi still ends in onDoAction, so this call alone does not show
            // whether the camera took it.
            if (sendCount >= MAX_SEND) {
                LogUtils.e(TAG + " the camera did not confirm the Wi-Fi; binding goes on");
                done();
                return;
            }
            sendCount++;
            getAContext().getClientUdp().toSendWifi((short) object.security, object.ssid, object.pwd);
            handler.postDelayed(this, SEND_INTERVAL_MS);
        }
    };

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER head, byte[] data) {
        if (head.mMsgid != ClientUDP.MSG_SET_WIFI_RSP) return;
        handler.post(() -> {
            // The cid check drops answers from another camera; the sending check drops answers
            // that arrive after done() or stopAction.
            if (sending && object != null && TextUtils.equals(head.mCid, object.cid)) {
                LogUtils.i(TAG + " the camera took the Wi-Fi");
                done();
            }
        });
    }

    private void done() {
        sending = false;
        // Removes the pending sendTask so no further Wi-Fi sends go out.
        handler.removeCallbacksAndMessages(null);
        getAContext().getClientUdp().removeIUdpListener(this);
        getAContext().getActionListener().onDoAction(this, object);
    }

    @Override
    public void stopAction() {
        sending = false;
        handler.removeCallbacksAndMessages(null);
        if (pingDevice != null) {
            pingDevice.stop();
            pingDevice = null;
        }
        // The context is null when stopAction runs before the step was added to a context.
        if (getAContext() != null) {
            getAContext().getClientUdp().removeIUdpListener(this);
        }
    }
}
