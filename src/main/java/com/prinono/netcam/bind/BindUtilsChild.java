package com.prinono.netcam.bind;

import com.prinono.netcam.engine.ClientUDP;
import com.telberix.agreement.Config;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

/**
 * BindUtils with the steps that talk to the camera over UDP.
 */
public class BindUtilsChild extends BindUtils {

    /**
     * Tells the camera on the hotspot which cloud server to connect to: the one of the user's area
     * (Config.getServerAddr) on the app's server port.
     */
    public static void setupDevicesServer() {
        String host = Config.getServerAddr();
        int port = PreferenceUtil.getPort(ContextUtils.getContext());
        LogUtils.i("BindUtilsChild setupDevicesServer " + host + ":" + port);
        ClientUDP.getInstance().sendToDevice(new ClientUDP.JFG_MSG_SET_SERVER("", host, port).getBytes(), 3);
    }
}
