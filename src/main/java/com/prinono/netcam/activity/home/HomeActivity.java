/*
 * Hosts the app's main screen, where a three-tab bottom RadioGroup switches between the device,
 * alarm and account fragments. Switching hides the fragment on screen and shows or adds the chosen
 * one, while `current` tracks which fragment is visible. On init it starts crash reporting and
 * push services and registers for DP callbacks and a flow-notice broadcast. It also starts a
 * once-a-second Wi-Fi scan that tells the device tab whether a "NetCam-" access point is in range.
 * Server messages and connect and disconnect events from the session base class are forwarded to
 * the tab fragments. onDestroy undoes the registrations, stops the scan loop and logs out of the
 * connector.
 */
package com.prinono.netcam.activity.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.drabeto.P2PMgt;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.manage.JniPlayCallbackManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.res.toast.ToastUtil;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessaging;
import com.igexin.sdk.PushManager;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.DoorBellCalledActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.LuICCIDFlowCenter;
import com.prinono.netcam.entity.TimeZoneBean;
import com.prinono.netcam.push.MyHmsMessageService;
import com.prinono.netcam.util.TimeZoneUtils;
import com.prinono.netcam.view.LuTipInfoPopupView;
import com.prinono.netcam.versionManage.AutoUpdate;
import com.tencent.bugly.crashreport.CrashReport;
import com.ys.module.util.app.ActivityCollectorUtils;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

public class HomeActivity extends BaseSessionActivity implements DPManager.DPCallback
{


    public static final int HANDLER_MSG_TOAST_GONE = 1;

    public static final int HANDLER_TO_SAVE_SCENE_COVER = 2;
    public static final int HANDLER_TO_SET_THEME = 3;
    public static final int HANDLER_HTTP_GET_LIST = 4;
    public static final int HANDLER_CLICK_BACK = 5;
    public static final int HANDLER_HOMECOVER_COMPLETE = 6;
    public static final int HANDLER_TO_SET_DEVICE = 7;
    /**
     * Request codes compared against requestCode in onActivityResult; despite the RESULT prefix
     * they are not matched against result codes.
     */
    public static final int RESULT_TO_SET_COVER = 1;
    public static final int RESULT_TO_ADD_SCENE = 2;
    public static final int RESULT_TO_ADD_IHOME_EXCEPTION = 3;


    public static final int DEFAULT_PIC_INDEX = 1;

    public static final int DEFAULT_NULL_PIC_INDEX = -1;

    /**
     * 默认最小图片下标
     */
    public static final int DEFAULT_MIN_PIC_INDEX = 1;
    /**
     * 默认最大图片下标
     */
    public static final int DEFAULT_MAX_PIC_INDEX = 10;


    /**
     * Static handle to the live instance, set near the end of init and cleared in onDestroy only
     * while it still points at this instance, so destroying an older instance does not wipe a
     * newer one's reference.
     */
    public static HomeActivity homeAct = null;
    private FragmentManager supportFragmentManager;

    private DeviceFragment mHomeFragment;
    private AlarmFragment mMessageFragment;
    private AccountFragment mAccountFragment;

    @BindView(R.id.tab_rg_menu)
    RadioGroup tabGroup;
    @BindView(R.id.tab_rb_1)
    RadioButton homeRb;
    @BindView(R.id.tab_rb_2)
    RadioButton messageRb;
    @BindView(R.id.tab_rb_3)
    RadioButton accountRb;
    private boolean isShowDoorBell;
    /**
     * Fragment currently shown; while it is null the first changeFragment only adds, and after
     * that every switch also hides this one.
     */
    private Fragment current;

    private int mSess;
    private static final String MTATAG = "HomeActivity";
    /**
     * Keeps the Wi-Fi scan loop running; init sets it true, and once onDestroy sets it false
     * handlerAp stops posting further scans.
     */
    private boolean is_check_ap;
    private WifiManager wifiManager = null;
    Window w;
    @Override
    protected int setLayoutId()
    {
        return R.layout.activity_home;
    }

    @Override
    protected void init()
    {
        // The third argument turns Bugly's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        PushManager.getInstance().initialize(ContextUtils.getContext());
        setAutoInitEnabled(true);

        wifiManager = NetUtils.getWifiManager(this);
        supportFragmentManager = getSupportFragmentManager();
        mHomeFragment = new DeviceFragment();
        mMessageFragment = new AlarmFragment();
        mAccountFragment = new AccountFragment();
        initView();
        // The device tab is shown first, after initView has attached the tab listener; with
        // current still null this takes the plain add path.
        changeFragment("home",mHomeFragment);

        homeAct = this;
        DPManager.get().addDpCallback(this);


        new AutoUpdate(this, false);
        mGlobalReceiver = new LuGlobalBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("g_flowInfoNotification");
        registerReceiver(mGlobalReceiver, filter);
        // Looks up the default time zone id; when no matching bean is found, P2PMgt.time_zone
        // keeps whatever value it already had.
        TimeZoneBean localTimeZone = TimeZoneUtils.getLocalTimeZoneByid(this, TimeZone.getDefault().getID());
        if (localTimeZone != null) {
            P2PMgt.time_zone = localTimeZone.getTimezone();
        }
        is_check_ap = true;
        // The first scan runs one second after init, and handlerAp then reschedules itself every
        // second.
        handlerAp.sendEmptyMessageDelayed(0, 1000);

        P2PMgt.getInstance().initDRABETO();
    }


    /**
     * Opens the doorbell screen only when it is not already the top activity. The top activity is
     * marked before startActivity so that a second call arriving in between does not open it
     * twice. The "url" extra is the signed address of the ring's picture, "<cid>/<msgTime>.jpg".
     */
    public void showDoorBell(String cid, String msgTime) {
        Log.e(TAG,"qwe...showDoorBell name="+AppBackgroundChecker.getInstance().getTopActivity());
        if (!"com.prinono.netcam.activity.DoorBellCalledActivity".equals(AppBackgroundChecker.getInstance().getTopActivity())) {
            AppBackgroundChecker.getInstance().setTopActivity("com.prinono.netcam.activity.DoorBellCalledActivity");
            Intent intent = new Intent(this, DoorBellCalledActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("url", OssHelper.signer(OssHelper.getPrimaryRegionType(), cid + "/" + msgTime + ".jpg"));
            startActivity(intent);
        } else {
            Log.e(TAG,"qwe...showDoorBell nulll");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Without fine-location permission it returns without telling the tab anything. Otherwise the
     * first scan result whose SSID contains "NetCam-" is reported, so results ["Home",
     * "NetCam-1A2B"] give showAP(true, "NetCam-1A2B"). An empty or non-matching list gives
     * showAP(false, ""). startScan only requests a scan, so getScanResults can return the previous
     * scan's results.
     */
    private void scanWifiList() {
        if(mHomeFragment!=null){

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            wifiManager.startScan();

            List<ScanResult> list = wifiManager.getScanResults();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ScanResult r = list.get(i);
                    if (!TextUtils.isEmpty(r.SSID)) {
                        if (r.SSID.contains("NetCam-")) {
                            mHomeFragment.showAP(true, r.SSID);
                            return;
                        }
                    }
                }
            }
            mHomeFragment.showAP(false, "");
        }

    }



    /**
     * Each message runs one scan and posts the next a second later while is_check_ap holds, so the
     * chain ends at the first message handled after the flag is cleared.
     */
    private Handler handlerAp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (is_check_ap) {
                scanWifiList();
                handlerAp.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void handleMsgpackMsg(int sess, MsgHeader msgHeader) {
        // 告警类消息交给消息页处理，其余交给首页
        if (16601 == msgHeader.msgId ||
                16607 == msgHeader.msgId ||
                16605 == msgHeader.msgId ||
                16611 == msgHeader.msgId) {
            if (mMessageFragment != null) {
                mMessageFragment.handleMsgpackMsg(sess, msgHeader);
            }
        } else {
            // Every msgId other than the four above, including unknown ones, goes to the device
            // tab.
            if (mHomeFragment != null) {
                mHomeFragment.handleMsgpackMsg(sess, msgHeader);
            }
        }
    }

    @Override
    public void connectServer() {
        // Connect always goes to the device tab, whichever tab is on screen.
        if (mHomeFragment != null) {
            mHomeFragment.connectServer();
        }
    }

    @Override
    public void disconnectServer() {
        // Disconnect reaches only the tab currently shown; with the account tab shown, no fragment
        // is notified.
        if (current instanceof DeviceFragment) {
            if (mHomeFragment != null) {
                mHomeFragment.disconnectServer();
            }
        } else if (current instanceof AlarmFragment) {
            if (mMessageFragment != null) {
                mMessageFragment.disconnectServer();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent reloads the alarm list only when the alarm tab is visible; on
        // other tabs it has no effect.
        if (current instanceof AlarmFragment) {
            mMessageFragment.considerReloadMessageList();
        }
    }

    /**
     * 初始化view组件,设置底部标签切换监听
     */
    private void initView()
    {
        // Each case recreates its fragment if the field is null and passes a fixed tag. The
        // listener fires only when the checked button changes, so tapping the tab already selected
        // does nothing.
        tabGroup.setOnCheckedChangeListener((group, checkedId) ->
        {

            switch (checkedId)
            {
                case R.id.tab_rb_1:
                    if (mHomeFragment == null) {
                        mHomeFragment = new DeviceFragment();
                    }
                    changeFragment("home", mHomeFragment);

                    break;
                case R.id.tab_rb_2:
                    if (mMessageFragment == null) {
                        mMessageFragment = new AlarmFragment();
                    }
                    changeFragment("message", mMessageFragment);
                    break;
                case R.id.tab_rb_3:
                    if (mAccountFragment == null) {
                        mAccountFragment = new AccountFragment();
                    }

                    changeFragment("account", mAccountFragment);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * An already added fragment is brought back by hiding current and showing it; a new one is
     * added to main_frameLayout, hiding current first when there is one. Hidden fragments stay
     * attached, so each tab keeps its state. The commit runs asynchronously, but current is
     * updated at once.
     */
    public void changeFragment(String tag,Fragment fragment) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if(fragment.isAdded()||(supportFragmentManager.findFragmentByTag(tag))!=null){
            // Hiding does not move a fragment through its lifecycle, so the outgoing tab's onPause
            // is called directly.
            current.onPause();
            transaction.hide(current).
                    show(fragment).
                    commit();
        }else{
            if(current==null){

                transaction.add(R.id.main_frameLayout, fragment)
                        .commit();
            }else{
                current.onPause();
                transaction.hide(current)
                        .add(R.id.main_frameLayout, fragment)
                        .commit();
            }

        }
        current = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here, so request codes are examined only for
        // successful results.
        switch (resultCode)
        {
            case RESULT_OK:

                break;
            case RESULT_CANCELED:
                return;
            default:
                return;
        }
        switch (requestCode)
        {
            case RESULT_TO_SET_COVER:
                // There is no break here, so after the toast control falls into the next case and
                // stops at its break.
                ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
            case RESULT_TO_ADD_SCENE:
                break;
            case RESULT_TO_ADD_IHOME_EXCEPTION:
                // A missing data intent for this request opens the dialog that sends the user to
                // this app's settings for the camera permission.
                if (data == null)
                {
                    showErrorDialog();
                } else
                {
                    data.getFlags();
                }
                break;
            default:
                break;
        }
    }

    private void showErrorDialog()
    {
        NotifyDialog mDialog = new NotifyDialog(this);
        mDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        // The message is permission_auth filled with the app name and the camera permission name;
        // the first button opens system settings, the second only dismisses.
        mDialog.show(String.format(getString(R.string.permission_auth), getString(R.string.app_name), getString(R.string.camera_auth)), new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 9 the standard app-details settings action is used with a "package:"
                // URI; the other branch names the settings app's InstalledAppDetails screen by
                // class.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDialog.dismiss();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each time the activity becomes visible it re-applies the visible tab, or the device tab
        // if none has been recorded; an added fragment takes the hide/show path.
        if (current!=null) {
            changeFragment(current.getTag(),current);
        }else {

            changeFragment("home",mHomeFragment);
        }
        JniPlayCallbackManager.ensureLoaded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes every activity tracked by ActivityCollectorUtils and then this one;
        // returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ActivityCollectorUtils.finishAll();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "qwe....onDestroy()...");
        // Teardown releases the P2P layer, logs out of the connector, stops scanning and removes
        // the DP callback.
        P2PMgt.getInstance().releaseDRABETO();

        AppConnector.getInstance().setLogout();
        is_check_ap = false;
        DPManager.get().removeDpCallback(this);
        if (homeAct == this) {
            homeAct = null;
        }
        try {
            // unregisterReceiver throws when the receiver is not registered; that exception is
            // swallowed so destruction finishes.
            unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {
        }
    }

    LuGlobalBroadcast mGlobalReceiver;
    /**
     * Shows the data notice for the camera. For a cid the home tab does not know, the flow center
     * moves on to the next device. mHomeFragment is set in init before the receiver is registered.
     */
    private class LuGlobalBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("g_flowInfoNotification")) {
                String iccid = intent.getStringExtra("iccid");
                String cid = intent.getStringExtra("cid");
                MsgCidData data = mHomeFragment.getCidData(cid);
                if (data == null) {
                    LuICCIDFlowCenter flowCenter = LuICCIDFlowCenter.shareInstance();
                    flowCenter.loadNextDevice();
                    return;
                }
                // receivedFreePackage defaults to true when the extra is absent; the popup's
                // action hands this cid's data to the device tab's charge action.
                boolean received = intent.getBooleanExtra("receivedFreePackage", true);
                new LuTipInfoPopupView(HomeActivity.this, cid, iccid, data.getFinalAlias(), received, () -> mHomeFragment.chargeBtnAction(data));
            }
        }
    }

    public void refreshReddot() {
    }



    //获取华为推送token并且判断是否可以自动初始化
    private void setAutoInitEnabled(boolean enable) {
        // The availability check returns 0 when HMS can be used; on any other result nothing
        // happens, not even the token request.
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileNoticeAvailable(this) == 0) {
            MyHmsMessageService.getToken_2(this);
            if (enable) {
                //允许自动初始化
                HmsMessaging.getInstance(HomeActivity.this).setAutoInitEnabled(true);
            } else {
                //禁止自动初始化
                HmsMessaging.getInstance(HomeActivity.this).setAutoInitEnabled(false);
            }

        }
    }

    /**
     * 获取设备数量
     */
    public int getDeviceSize() {
        // Returns 0 when the device tab has never been created.
        if (mHomeFragment != null) {
            return mHomeFragment.getDeviceSize();
        }
        return 0;
    }
    @Override
    public void onDpCallback(DP.MHeader dpHeader) {
        // Only ids 20225 and 20201 are handled. unpackNoThrow does not throw, and unpack's
        // IOException is printed and swallowed, so a malformed payload ends the callback quietly.
        switch (dpHeader.mId) {
            case 20225:
                MsgForwardDP dpfile=MsgPackUtils.unpackNoThrow(dpHeader.source, MsgForwardDP.class);
                // 继续按 QueryDPRsp 解析
            case 20201:
            {
                try {
                    DP.QueryDPRsp dp=MsgPackUtils.unpack(dpHeader.source,DP.QueryDPRsp.class);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;

        }
    }
}
