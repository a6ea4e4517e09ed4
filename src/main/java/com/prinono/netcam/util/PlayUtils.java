/*
 * Wraps the native JniPlay player and P2PMgt behind one lazily created shared instance, for three
 * jobs: rendering video into a View, LAN media reception and peer connection. Rendering is claimed
 * with a token kept in static state, so that only the latest caller stops it. A LAN session uses
 * one random call id, which is handed to both P2PMgt and JniPlay so the two sides agree.
 */
package com.prinono.netcam.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cylan.panorama.CameraParam;
import com.cylan.publicApi.JniPlay;
import com.drabeto.P2PMgt;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.msgpack.response.Details;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.Utils;

public class PlayUtils {
    private static final String TAG = "PlayUtils";
    private static PlayUtils instance;

    private PlayUtils() {
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static PlayUtils getInstance() {
        if (instance == null) {
            instance = new PlayUtils();
        }
        return instance;
    }

    /**
     * Stops any current rendering before starting, so that only one view renders at a time, and
     * records the token as the new owner.
     */
    public void startRender(String token, View view) {
        JniPlay.StopRendeRemoteView();
        currentToken = token;
        JniPlay.StartRendeRemoteView(0, view);
    }

    public void stopRender(String token) {
        // Stops only when the caller owns the render or no owner is recorded, so a view that was
        // replaced cannot stop its successor's rendering.
        if (TextUtils.equals(token, currentToken) || currentToken == null) {
            JniPlay.StopRendeRemoteView();
        }
    }

    public void connectToPeer_Lan(String peer, String ip, String sn) {
        try {
            Log.e(TAG, "qwe...JniPlay.StartFactoryMediaRecv()");
            // The same random id goes to both the video manager and the native receiver;
            // exceptions from either are printed and swallowed.
            callId = Utils.getRandom(10000, 20000);
            P2PMgt.getInstance().startVideo(callId);
            JniPlay.StartFactoryMediaRecv(callId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect_Lan(String peer, String ip, String sn) {
        try {
            Log.e(TAG, "qwe...JniPlay.StopFactoryMediaRecv()");
            // Stops in the reverse order of connectToPeer_Lan.
            P2PMgt.getInstance().stopVideo();
            JniPlay.StopFactoryMediaRecv();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectToPeer(String peer, boolean miniFlow, int productId, int timeout) {
        Log.e(TAG, "qwe...hsl....JniPlay.ConnectToPeer() peer=" + peer);
        // Records the peer id in static state before the native connect; the fast-P2P flag comes
        // from the product id.
        currentCID = peer;
        if (miniFlow) {
            JniPlay.ConnectToPeer(peer, true, 0, miniFlow, 2, new int[0], false, DeviceParamUtil.isFastP2P(productId), timeout);
        } else {
            JniPlay.ConnectToPeer(peer, true, 0, miniFlow, 2, new int[0], false, DeviceParamUtil.isFastP2P(productId), timeout);
        }
    }

    public void disconnect(String peer) {
        Log.e(TAG, "qwe...hsl....JniPlay.DisconnectFromPeer() cid=" + peer);
        JniPlay.DisconnectFromPeer();
    }


    public CameraParam getCameraParam(Details details, int pid) {
        // For product 52 the radius is lowered by 25, so an nr of 500 becomes 475; other products
        // use nr as is.
        CameraParam param = new CameraParam(details.nx,
                details.ny,
                52 == pid ? details.nr - 25 : details.nr,
                details.videoWidth,
                details.videoHeight,
                180
        );
        return param;
    }

    private int callId;
    private static String currentCID;
    private static String currentToken;

    private BindUtils.DevicePortrait devicePortrait;

}
