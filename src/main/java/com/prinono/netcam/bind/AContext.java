package com.prinono.netcam.bind;

import android.content.Context;

import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.prinono.netcam.engine.ClientUDP;

import java.util.HashMap;
import java.util.Map;

/**
 * What the steps of adding a camera share: the screen, the device type, the camera found by the
 * UDP ping, the user's Wi-Fi (the one the camera joins and the phone returns to), the listener
 * that moves the steps on, and a cache of results the screen reads back ("key_binding" the bind
 * result, "key_submit_object" the camera sent for binding, "already_bind_accout" the account that
 * owns the camera).
 */
public abstract class AContext {

    /** The camera's answers to the UDP ping and to the details request. */
    public static class CidPingInfo {
        public ClientUDP.JFG_MSG_PONG jfgPong;
        public ClientUDP.JFG_MSG_FPONG jfgFPong;

        @Override
        public String toString() {
            return "CidPingInfo{pong=" + jfgPong + ", fpong=" + jfgFPong + "}";
        }
    }

    /** Hears the steps; onDoAction's args go to the next step. Calls may come from any thread. */
    public interface ActionListener {
        void onActionStart(ABindState state);

        void onDoAction(ABindState state, Object... args);

        void onActionFailed(ABindState state, int code);
    }

    private final Context context;
    private final DevType devType;
    private final Map<String, Object> cache = new HashMap<>();
    private final CidPingInfo cidPingInfo = new CidPingInfo();
    private ActionListener actionListener;
    private String preSSID = "";
    private String prePwd = "";
    private int preSecurity;

    public AContext(Context context, DevType devType) {
        this.context = context;
        this.devType = devType;
    }

    public Context getContext() {
        return context;
    }

    public DevType getDevType() {
        return devType;
    }

    public ClientUDP getClientUdp() {
        return ClientUDP.getInstance();
    }

    /** Never null; its fields are set once the camera answered the ping. */
    public CidPingInfo getCidPingInfo() {
        return cidPingInfo;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void putCache(String key, Object value) {
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    public Object getCache(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /** The user's Wi-Fi; security as BindUtils.getSecurity. */
    public void setPreWifi(String ssid, String pwd, int security) {
        preSSID = ssid == null ? "" : ssid;
        prePwd = pwd == null ? "" : pwd;
        preSecurity = security;
    }

    public String getPRESSID() {
        return preSSID;
    }

    public String getPREPwd() {
        return prePwd;
    }

    public int getPRESecurity() {
        return preSecurity;
    }

    public abstract ABindState getCurrentState();

    /** Stops every step; nothing moves on afterwards. */
    public abstract void stop();
}
