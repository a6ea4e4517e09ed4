/*
 * Shows the progress of adding a camera to the account once its Wi-Fi details have been handed
 * over, and decides between success and timeout. onCreate reconnects the phone to the chosen
 * Wi-Fi, logs in, registers for server replies and an "add_device" broadcast, and for type 2 also
 * sends the SSID, password and code over BLE. A handler loop then runs once per second. Each tick
 * asks for the device list and, for type 1 once logged in, sends a bind request. The loop ends
 * when the shared DeviceFragment.devCount rises above the count captured on entry, a bind reply
 * succeeds, the broadcast arrives, or 120 ticks pass. Success and failure each swap the visible
 * layout and leave the complete button to return to HomeActivity.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cylan.publicApi.JniPlay;
import com.drabeto.P2PMgt;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.listener.RequestCallback;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.request.MsgBindCidReq;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.msgpack.response.BindingDevNewRsp;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.ble.BleServer;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.MyService;
import com.prinono.netcam.view.CompletedView;
import com.ys.module.titlebar.TitleBar;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as its own RequestCallback, so server replies reach handleMsg while it is registered with
 * CallbackManager, from onCreate until onDestroy.
 */
public class BindResultActivity extends Activity implements View.OnClickListener, RequestCallback {
    private static final String TAG = "BindResultActivity";
    private String ssid;
    private String pwd;
    /**
     * The code from the launching intent, sent as "C" over BLE. It is not the bindCode of
     * bindDevToServer, which builds a local of the same name.
     */
    private String random;
    /**
     * Read from the "type" extra, defaulting to 1. Type 1 enables bindDevToServer and type 2 the
     * BLE send in onCreate.
     */
    private int type;

    CompletedView complay_view;
    TextView tv_progress;

    public boolean isEnd = false;
    public RelativeLayout rl_binding;
    public LinearLayout ll_bind_failed;
    public LinearLayout ll_bind_succeed;
    private static final int bind_reset_wifi = 1;
    public Button btn_complete;
    public TextView mBindFailHelpTips;
    public TextView mBindFailReason;  //绑定失败的原因码
    public TextView tv_failed_help;
    private boolean isBindDev;
    private static final int g_bind_progress_msg = 16;
    /**
     * Baseline device count copied from DeviceFragment.devCount on entry. The poll treats any rise
     * of the shared count above it as success, and pairSucc resets it to 0.
     */
    public int devCount;
    /**
     * Request code for the system Wi-Fi settings screen. When that screen returns,
     * onActivityResult re-checks the network.
     */
    private int FROM_WIFI_SETTING = 37008;

    private boolean supportFoceBinding = true;

    /**
     * The "add_device" broadcast is one of three routes to pairSucc, next to handleMsg and the
     * poll. The receiver is registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("add_device")) {
                Log.e(TAG, "qwe...AP..onReceive()...收到设备增加了的广播");
                pairSucc();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_result);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        pwd = intent.getStringExtra("pwd");
        random = intent.getStringExtra("random");
        type = intent.getIntExtra("type", 1);
        // Captured before initView schedules the first tick, so the loop compares against the
        // count the device list had when this screen opened.
        devCount = DeviceFragment.devCount;
        Log.e(TAG, "qwe...AP..进来时的设备数量：d.devCount=" + devCount + " type=" + type + " ssid=" + ssid);
        DeviceFragment.showApDialog = 3;
        // Asks the phone to rejoin the network named by ssid. This does nothing without location
        // permission or a saved network with that name.
        changeWifi();
        AppConnector.getInstance().loginToServer();
        CallbackManager.getInstance().addObserver(this);
        initView();
        if (type == 2) {
            // The delegate only shows a toast: state 1 shows wifi_tips1 and any other state shows
            // wifi_tips2. The bind result still comes from the poll, broadcast or server reply.
            BleServer.getInstance().setDelegate(new BleServer.BleServerDelegate() {
                @Override
                public void ble_bind_result(int state) {
                    Log.e(TAG, "qwe...AP..ble_bind_result()...state=" + state);
                    runOnUiThread(() -> {
                        ToastUtil.showToast(BindResultActivity.this, BindResultActivity.this.getString(state == 1 ? R.string.wifi_tips1 : R.string.wifi_tips2), 1);
                    });
                }

                @Override
                public void scan_notify() {
                }
            });
            try {
                // Keys S, P and C carry ssid, pwd and random. Z is 0 when the area code is "CN"
                // and 1 otherwise. Any exception while building or sending is swallowed, so a
                // failed BLE send shows up only as a timeout.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("S", ssid);
                jsonObject.put("P", pwd);
                jsonObject.put("C", random);
                jsonObject.put("Z", ("CN".equals(PreferenceUtil.getAreaCode())) ? 0 : 1);
                BleServer.getInstance().sendSSIDPwd(jsonObject.toString());
            } catch (Exception ignore) {
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the polling loop so it cannot touch views after destroy.
        handler.removeMessages(g_bind_progress_msg);
        CallbackManager.getInstance().delObserver(this);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_WIFI_SETTING) {
            // Re-checks the network one second after the settings screen returns, whatever its
            // resultCode.
            checkNetwork(1000l);
        }
    }

    private void initView() {
        TitleBar title = findViewById(R.id.tb_title);
        title.setTitleTop(false);
        title.setTitle(R.string.DEVICES_TITLE_1);

        complay_view = findViewById(R.id.complay_view);
        tv_progress = findViewById(R.id.tv_progress);
        rl_binding = findViewById(R.id.rl_binding);
        ll_bind_failed = findViewById(R.id.ll_bind_failed);
        ll_bind_failed.setVisibility(View.GONE);
        mBindFailHelpTips = findViewById(R.id.binding_fail_help);
        mBindFailReason = findViewById(R.id.binding_fail_sate);
        tv_failed_help = findViewById(R.id.tv_failed_help);
        ll_bind_succeed = findViewById(R.id.ll_bind_succeed);
        ll_bind_succeed.setVisibility(View.GONE);
        btn_complete = findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        // Schedules the first tick one second out, which starts the polling loop in handler.
        handler.sendEmptyMessageDelayed(g_bind_progress_msg, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_complete) {
            // The button reads SAVE after success and TRY_AGAIN after timeout, but both run this
            // path: log in, clear the cloud token, finish, and bring HomeActivity to the front
            // with CLEAR_TOP.
            AppConnector.getInstance().loginToServer();
            Oss.get().cloudToken = null;
            setResult(RESULT_OK);
            finish();
            Log.e(TAG, "qwe...AP..onClick()...finish");
            DeviceFragment.showApDialog = 3;
            startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    //  配网成功
    private void pairSucc() {
        // Cancels the pending tick so a later tick cannot also report success or timeout. pairSucc
        // can be reached by several routes, and each call starts another refresh thread.
        handler.removeMessages(g_bind_progress_msg);
        new Thread(() -> {
            try {
                // Order matters: log out, log back in, then request the device list with the session
                // id. Each sleep blocks this worker thread for one second.
                AppConnector.getInstance().apNetLogoutFromServer();
                Thread.sleep(1000);
                AppConnector.getInstance().loginToServer();
                Thread.sleep(1000);
                // Sends through wsRequest, while the poll sends the same kind of request through
                // JniPlay.SendBytes. Exceptions, including an interrupted sleep, end the thread
                // silently.
                ContextUtils.getContext().wsRequest(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());
            } catch (Exception e) {
            }
        }).start();
        // Swaps the binding layout for the success layout. Exceptions from the view updates are
        // swallowed.
        try {
            ll_bind_succeed.setVisibility(View.VISIBLE);
            rl_binding.setVisibility(View.GONE);
            btn_complete.setVisibility(View.VISIBLE);
            btn_complete.setText(R.string.SAVE);
            devCount = 0;
        } catch (Exception e) {
        }
    }

    private void checkNetwork(long delay) {
        // Checks in two stages after the delay. With no connection the dialog shows at once. With
        // a connection an asynchronous online probe runs, and the dialog shows only if it reports
        // offline. An online result does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检测下网络是否好的
                if (!NetUtil.isNetworkAvailable(BindResultActivity.this)) {
                    // 检测是否可用
                    showUnvaliableDialog();
                } else {
                    // 检测上不了外网
                    NetUtil.isNetWorkOnline(BindResultActivity.this, new NetUtil.NetworkOnlineListener() {
                        @Override
                        public void result(boolean isOnline) {
                            if (!isOnline) {
                                showUnvaliableDialog();
                            }
                        }
                    });
                }
            }
        }, delay);
    }

    /**
     * "Tap to setup" opens the system Wi-Fi settings for a result, and cancel leads to the abandon
     * dialog. The two dialogs and checkNetwork loop until the network is online or the user gives
     * up.
     */
    private void showUnvaliableDialog() {
        NotifyDialog notifyDialog = new NotifyDialog(this);
        notifyDialog.setButtonText(R.string.Tap1_Tosetup, R.string.CANCEL);
        notifyDialog.show(R.string.BIND_CONNECT_SERVER_FAIL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), FROM_WIFI_SETTING);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDialog.dismiss();
                showAbandonDialog();
            }
        });
    }

    /**
     * "Carry on" re-checks after one second. "Give up" finishes this screen, logs in and returns
     * to HomeActivity.
     */
    private void showAbandonDialog() {
        NotifyDialog notifyDialog = new NotifyDialog(this);
        notifyDialog.setButtonText(R.string.CARRY_ON, R.string.GIVE_UP);
        notifyDialog.show(R.string.BIND_INFO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDialog.dismiss();
                checkNetwork(1000l);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDialog.dismiss();
                BindResultActivity.this.finish();
                Log.e(TAG, "qwe...AP..showAbandonDialog()...finish");
                AppConnector.getInstance().loginToServer();
                startActivity(new Intent(BindResultActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    // 绑定设备上传有限云
    private void bindDevToServer() {
        // Only type 1 sends a bind request. The poll calls this on every tick while logged in, so
        // a new request goes out each second.
        if (type == 1) {
            String cid = P2PMgt.apDevice.cid;
            MsgBindCidReq bindCidReq = new MsgBindCidReq(cid);
            bindCidReq.cid = cid;
            bindCidReq.is_rebind = 0;
            bindCidReq.timezone = TimeZone.getDefault().getID();
            // The cid from P2PMgt.apDevice serves as the device id, the constructor argument and
            // the alias.
            bindCidReq.alias = cid;
            bindCidReq.mac = ""; // 置空 mac 地址 apP类型的wifi设备
            // The session string joined with this thread's CPU time in milliseconds, so it changes
            // between calls. For example, session "abc" and 42 ms give "abc42".
            String random = AppConnector.getInstance().getSession() + SystemClock.currentThreadTimeMillis();
            bindCidReq.bindCode = random;
            JniPlay.SendBytes(bindCidReq.toBytes());
            Log.e(TAG, "qwe...AP..bindDevToServer().cid=" + cid + " bindCode=" + random + " =" + SystemClock.currentThreadTimeMillis());
        }
    }

    /**
     * Hides the binding and success layouts and shows the failure layout with strID as the reason
     * text. The null check covers a missing reason view.
     */
    public void setBindFailState(final int strID) {

        rl_binding.setVisibility(View.GONE);
        ll_bind_succeed.setVisibility(View.GONE);
        ll_bind_failed.setVisibility(View.VISIBLE);
        tv_failed_help.setVisibility(View.VISIBLE);

        if (null != mBindFailReason) {
            this.mBindFailReason.setText(strID);
        }
    }

    private void changeWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without fine location permission the method returns silently and the phone stays on its
        // current network.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // -1 means no match. The first saved network whose unquoted SSID equals ssid wins.
        int netID = -1;
        if (configuredNetworks != null && configuredNetworks.size() > 0) {
            Log.e(TAG, "qwe...AP..wifi.size=" + configuredNetworks.size());
            for (WifiConfiguration wifi : configuredNetworks) {
                Log.e(TAG, "qwe...AP..wifi.SSID=" + wifi.SSID);
                // WifiConfiguration.SSID is quoted; the extra is the plain SSID.
                if (TextUtils.equals(NetUtils.removeDoubleQuotes(wifi.SSID), ssid)) {
                    netID = wifi.networkId;
                    break;
                }
            }
        }
        if (netID != -1) {
            // Passing true asks the system to connect to this network.
            wifiManager.enableNetwork(netID, true);
        }
    }

    @Override
    public void handleMsg(int what, Object data) {
        // Ignores anything that is not a MsgHeader and any msgId of 0. Only msgId 16201 is
        // handled: it is cast to BindingDevNewRsp, ret 0 counts as success, and any other ret is
        // ignored while the poll keeps running.
        int msgId = 0;
        if (data instanceof MsgHeader) {
            MsgHeader msg = (MsgHeader) data;
            msgId = msg.msgId;
            if (msgId == 0) {
                return;
            }
        } else {
            return;
        }
        //bindingDev
        if (16201 == msgId) {
            BindingDevNewRsp msg = (BindingDevNewRsp) data;
            if (msg.ret == 0) {
                Log.i(TAG, "qwe...AP..handleMsg() 2222 帮定设备成功 ");
                pairSucc();
            }
        }
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread creating the activity.
     * Every tick reschedules itself until success or timeout.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == g_bind_progress_msg) {
                // Success is checked before counting. When the shared count has grown, the loop
                // stops without sending another request.
                if (DeviceFragment.devCount > devCount) {
                    pairSucc();
                    return false;
                }
                bindCount++;
                if (bindCount < maxBindCount) {
                    JniPlay.SendBytes(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());
                    // Percentage of the 120 ticks. For example, tick 30 gives round(30*100/120) =
                    // 25, tick 1 gives 1 and tick 119 gives 99, so 100% is never shown.
                    int i = Math.round(bindCount * 100f / maxBindCount);
                    complay_view.setProgress(i);
                    tv_progress.setText(i + "%");
                    handler.sendEmptyMessageDelayed(g_bind_progress_msg, 1000);
                    Log.e(TAG, "qwe...AP..设备列表 d.devCount=" + DeviceFragment.devCount + " devCount=" + devCount + " 当前进度=" + tv_progress.getText() + " isLogin=" + AppConnector.getInstance().isLogin());
                    if (AppConnector.getInstance().isLogin())
                        bindDevToServer();
                } else {
                    // Timeout: the message is not rescheduled, so the loop ends. The reason shows
                    // NO_NERWORK_CHEAKDEVICE when MyService reports no login and TIMEOUT_TRY_AGIN
                    // otherwise.
                    btn_complete.setVisibility(View.VISIBLE);
                    btn_complete.setText(R.string.TRY_AGAIN);
                    tv_failed_help.setVisibility(View.VISIBLE);
                    if (!MyService.getIsLogin()) setBindFailState(R.string.NO_NERWORK_CHEAKDEVICE);
                    else setBindFailState(R.string.TIMEOUT_TRY_AGIN);
                }
            }
            return false;
        }
    });

    /**
     * Ticks taken so far. maxBindCount 120 at one tick per second gives about two minutes before
     * failure.
     */
    int bindCount = 0;
    int maxBindCount = 120;
}
