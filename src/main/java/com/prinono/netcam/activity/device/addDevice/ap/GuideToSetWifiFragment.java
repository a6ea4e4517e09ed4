/*
 * Guides the user onto the camera's own Wi-Fi hotspot and, when the confirm button is tapped,
 * picks the next step from the phone's current connection. If Wi-Fi is off or the SSID lacks the
 * OEM hotspot prefix, the decision goes back to the GuideSuerInterface registered through
 * setLinsener. On a hotspot SSID with isAPLive set, it pings the device over UDP. On success it
 * publishes the device's details in the static PlayerVideoActivity.apDevice and switches the host
 * BindDeviceActivity to its live fragment. With isAPLive false it hands the SSID to the activity
 * and shows the bind-result fragment instead.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.LanguageUtils;
import com.telberix.agreement.utils.WifiUtils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.addDevice.LightPromptActivity;
import com.prinono.netcam.bind.PingDevice;
import com.prinono.netcam.engine.ClientUDP;
import com.ys.module.log.LogUtils;

public class GuideToSetWifiFragment extends BaseAddDeviceFragment {
    @BindView(R.id.iv_guide_wifi_style)
    ImageView ivWifiStyle;
    @BindView(R.id.add_help)
    ImageView mAddHelp;
    Unbinder unbinder;
    /**
     * Receives the confirm taps that do not lead to a camera hotspot (Wi-Fi off or another SSID);
     * while null, those taps do nothing.
     */
    GuideSuerInterface listener;
    String cid;
    int devType;
    private BinderHandler mBinderHandler;

    /**
     * Public and never assigned in this class, so it stays false unless a caller sets it. In
     * sure() it chooses between pinging the device (true) and going straight to the bind-result
     * screen (false).
     */
    public boolean isAPLive = false;
    /**
     * The ping in flight, or null; sure() stops any earlier one before creating a new one.
     */
    private PingDevice pingDevice;

    public static GuideToSetWifiFragment newInstance(Bundle bundle) {
        GuideToSetWifiFragment guideToSetWifiFragment = new GuideToSetWifiFragment();
        guideToSetWifiFragment.setArguments(bundle);
        return guideToSetWifiFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_guide_to_set_wifi, container, false);
        unbinder = ButterKnife.bind(this, inflate);
        considerShowQRBindStyle();
        return inflate;
    }

    /**
     * Reads cid, os and devType from the arguments. os arrives as a string and is parsed to an
     * int, so a value like "abc" throws NumberFormatException, which is logged and swallowed here.
     */
    void considerShowQRBindStyle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            cid = arguments.getString("cid");
            String os = arguments.getString("os");
            // Bundle.getInt gives 0 when the key is missing; onResume may later replace this value
            // from the host activity.
            devType = arguments.getInt("devType");
            if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(os)) {
                try {
                    int OS = Integer.parseInt(os);
                    DeviceParamUtil.isSupportScanQR(OS, cid);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity's device type overrides the argument, so clickedAddHelp passes the
        // current type.
        if (getActivity() instanceof BindDeviceActivity) {
            devType = ((BindDeviceActivity) getActivity()).devType.getTypeId();
        }
        if (LanguageUtils.isChinese()) {
            ivWifiStyle.setImageResource(R.mipmap.ico_setting_wifi_hint_cn);
        } else {
            ivWifiStyle.setImageResource(R.mipmap.ico_setting_wifi_hint_en);
        }
    }

    @OnClick(R.id.btn_sure)
    public void sure(View view) {
        // With Wi-Fi off there is no SSID to test, so control goes back to the listener.
        if (!WifiUtils.isWifiEnabled(getContext())) {
            if (listener != null) {
                listener.onSuer();
            }
            return;
        }

        String ssid = WifiUtils.getSSID(getContext());

        // An empty SSID or any network without the hotspot prefix takes the else branch and also
        // goes to the listener.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith(OEMConf.HSL_CAM_AP_PREFIX)) {
            Log.e(TAG, "qwe...isAPLive=" + isAPLive);
            if (isAPLive) {
                // Only the two ping callbacks below dismiss this dialog.
                loading(R.string.LOADING);
                // Stops an earlier ping and closes the shared ClientUDP socket before a new
                // PingDevice starts, so a repeated tap does not leave an older ping running.
                if (pingDevice != null) {
                    LogUtils.e("ClientUDP:pingDevice not null, close it:");
                    pingDevice.stop();
                }
                ClientUDP.getInstance().closeSocket();
                LogUtils.e("ClientUDP:init pingDevice");
                pingDevice = new PingDevice(ssid, true);
                pingDevice.setPingListener(new PingDevice.PingListener() {
                    // Copies the device's identity and network fields into a MsgCidData and stores
                    // it in the static PlayerVideoActivity.apDevice for later screens. It then
                    // shows the live fragment, but only when the context is a BindDeviceActivity.
                    @Override
                    public void onSuccess(BindUtils.DevicePortrait devicePortrait) {
                        LogUtils.e("ClientUDP ping onSuccess isAPLive ping get cid: " + devicePortrait.cid);
                        dismissLoading();
                        MsgCidData apDevice = new MsgCidData();
                        apDevice.cid = devicePortrait.cid;
                        apDevice.os = devicePortrait.os;
                        apDevice.net = devicePortrait.net;
                        apDevice.ip = devicePortrait.ip;
                        apDevice.port = devicePortrait.port;
                        apDevice.version = devicePortrait.version;
                        apDevice.mac = devicePortrait.mac;
                        PlayerVideoActivity.apDevice = apDevice;
                        LogUtils.e("apDevice info: " + apDevice.toString());
                        Context context = getContext();
                        if (context instanceof BindDeviceActivity) {
                            ((BindDeviceActivity) context).showFragment(BindDeviceActivity.FRAGMENT_AP_LIVE);
                        }
                        // Stopping and clearing the ping here lets the next tap start fresh and
                        // leaves onDestroyView nothing to stop.
                        pingDevice.stop();
                        pingDevice = null;
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtils.e("ClientUDP ping onFailed isAPLive ping failed");
                        dismissLoading();
                        ToastUtil.showToast(getContext(), "连接失败，请稍后再试");
                        pingDevice.stop();
                        pingDevice = null;
                    }
                });
                pingDevice.start();
            } else {
                ((BindDeviceActivity) getContext()).setwifi(ssid);
                ((BindDeviceActivity) getContext()).showFragment(BindDeviceActivity.FRAGMENT_BIND_RESULT);
            }
        } else {
            if (listener != null) {
                listener.onSuer();
            }
        }


    }

    /**
     * Posts through runOnUiThread so the ping callbacks can call it whatever thread they run on;
     * does nothing unless the host is a BaseSessionActivity.
     */
    private void loading(int resId) {
        if (getActivity() != null && getActivity() instanceof BaseSessionActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseSessionActivity) getActivity()).mProgressDialog.showDialog(resId);
                }
            });
        }
    }

    private void dismissLoading() {
        if (getActivity() != null && getActivity() instanceof BaseSessionActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseSessionActivity) getActivity()).mProgressDialog.dismissDialog();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a ping that is still running and closes the UDP socket, so no callback touches the
        // fragment after its view is gone. Unbinding then clears the ButterKnife fields and click
        // listeners.
        if (pingDevice != null) {
            pingDevice.stop();
            ClientUDP.getInstance().closeSocket();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void setLinsener(GuideSuerInterface listener) {
        this.listener = listener;
    }

    public interface GuideSuerInterface {
        void onSuer();
    }


    @OnClick(R.id.add_help)
    void clickedAddHelp() {
        // The device type comes from the arguments or, after onResume, from the host activity, and
        // travels under the "type" extra.
        startActivity(new Intent(getActivity(), LightPromptActivity.class).putExtra("type", devType));
    }

    public void setBindHandler(BinderHandler binderHandler) {
        this.mBinderHandler = binderHandler;
    }
}
