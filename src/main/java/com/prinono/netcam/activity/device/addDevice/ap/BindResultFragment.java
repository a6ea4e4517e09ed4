/*
 * Shows the outcome of adding a device over its hotspot. A handler message ticks once a second for
 * up to 120 ticks, refreshing the device list and advancing a progress view until the list grows
 * past the count seen when the view was built. Final results arrive three ways: the "add_device"
 * broadcast, setState calls from outside (the wired subclass maps server replies onto them), and,
 * on resume, a code cached in aContext under "key_binding". Results handled by setState and
 * onResume set isEnd, which blocks later results, resume handling and the WiFi switch-back.
 * Network checks run alongside and open dialogs that lead to system WiFi settings or back home.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.PlayerMsgpackMsg;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.WifiUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.bind.AContext;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.MyService;
import com.prinono.netcam.view.CompletedView;
import com.ys.module.log.LogUtils;

/**
 * 热点绑定结果界面
 */
public class BindResultFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    private static final String TAG = "BindResultFragment";
    /**
     * Message code for switching the phone back off the device hotspot, queued 30 seconds after
     * each unfinished resume.
     */
    private static final int bind_reset_wifi = 1;
    /**
     * Message code for the once-a-second progress tick started in onCreateView.
     */
    private static final int g_bind_progress_msg = 16;

    /**
     * Set by the host through setaContext; it supplies the cached result, the network to return
     * to, the cached account and stop().
     */
    private AContext aContext;

    public RelativeLayout rl_binding;
    public TextView mBindFailHelpTips;
    public LinearLayout ll_bind_failed;
    public TextView mBindFailReason;
    public TextView tv_failed_help;
    public LinearLayout ll_bind_succeed;
    public Button btn_complete;
    /**
     * Baseline taken from DeviceFragment.devCount in onCreateView; a tick reports success once the
     * shared count rises above it, e.g. baseline 3 and list count 4.
     */
    public int devCount;
    TextView tv_progress;

    private DevType devType;
    /**
     * Request code that lets onActivityResult recognise the return from system WiFi settings.
     */
    private int FROM_WIFI_SETTING = 0x9090;
    /**
     * Becomes true once setState or onResume shows a final result; after that setState, onResume
     * and the WiFi switch-back do nothing.
     */
    public boolean isEnd = false;
    CompletedView complay_view;
    private boolean supportFoceBinding = true;
    Context ctx;

    public static BindResultFragment newInstance() {
        BindResultFragment fragment = new BindResultFragment();
        return fragment;
    }

    public void setaContext(AContext aContext){
        this.aContext = aContext;
    }

    public void setSupportFoceBinding(boolean z){
        supportFoceBinding = z;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the wait (about two minutes of ticks); onDestroy clears the
        // flag and unregisters this receiver, so the two methods must stay paired.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Shows success as soon as an "add_device" broadcast arrives and removes the pending tick so
     * polling stops; it does not set isEnd.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("add_device")) {
                Log.e(TAG,"qwe....onReceive()...收到设备增加了的广播");
                    ll_bind_succeed.setVisibility(View.VISIBLE);
                    rl_binding.setVisibility(View.GONE);
                    btn_complete.setVisibility(View.VISIBLE);
                    btn_complete.setText(R.string.SAVE);

                    handler.removeMessages(g_bind_progress_msg);
                devCount = 0;
            }
        }
    };

    int bindCount = 0;
    /**
     * One tick per second for 120 ticks gives about two minutes before the page times out.
     */
    int maxBindCount = 120;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case g_bind_progress_msg:{
                    // Each tick asks for a fresh device list and compares the shared
                    // DeviceFragment.devCount with the baseline.
                    DevicePropsManager.getInstance().refreshList();
                    Log.e(TAG,"qwe...设备列表 d.devCount=" + DeviceFragment.devCount + " devCount=" + devCount + " 当前进度="+tv_progress.getText());

                    // On success the views are swapped and no new tick is queued, so polling ends
                    // here.
                    if (DeviceFragment.devCount > devCount ) {
                        ll_bind_succeed.setVisibility(View.VISIBLE);
                        rl_binding.setVisibility(View.GONE);
                        btn_complete.setVisibility(View.VISIBLE);
                        btn_complete.setText(R.string.SAVE);
                    } else {
                        bindCount++;
                        if (bindCount < maxBindCount) {
                            // Ticks become a percentage of maxBindCount: tick 1 gives
                            // round(100/120)=1%, tick 60 gives 50%, tick 119 gives
                            // round(99.17)=99%; tick 120 takes the timeout branch, so this path
                            // never shows 100%.
                            int progress = Math.round((bindCount * 100f) / (float) maxBindCount);
                            complay_view.setProgress(progress);
                            tv_progress.setText(progress+"%");
                            handler.sendEmptyMessageDelayed(g_bind_progress_msg,1000);
                        }else{
                            ((BindDeviceActivity) getActivity()).recoverWifiConfig("timeout");
                            // setState returns early when the view is not resumed or binding has
                            // already ended; a timeout while paused is shown by onResume.
                            BindResultFragment.this.setState(4, null);
                        }
                    }
                }
                break;

                case bind_reset_wifi:
                    // The switch happens only when NetUtil.isDogWiFi accepts the current network
                    // name, and the target is the name aContext.getPRESSID() returns;
                    // ContextUtils.getContext() is tried before the activity.
                    if (!isEnd){
                        // 仍连接设备热点时切回之前的WiFi
                        ContextWrapper ctx = ContextUtils.getContext();
                        if (ctx == null) ctx = getActivity();
                        if (ctx != null && aContext != null) {
                            String netName = NetUtils.getNetName(ctx);
                            if (NetUtil.isDogWiFi(netName)) {
                                WifiUtils.convertWiFi(ctx, aContext.getPRESSID());
                            }
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides both result panels so only the progress area shows, records the device-count
        // baseline, then queues the first network check for 30 s and the first tick for 1 s.
        View view = inflater.inflate(R.layout.layout_add_result_layout, container, false);
        DeviceFragment.showApDialog = 3;
        complay_view = view.findViewById(R.id.complay_view);
        tv_progress =  view.findViewById(R.id.tv_progress);
        rl_binding =  view.findViewById(R.id.rl_binding);
        devCount = DeviceFragment.devCount;
        ll_bind_failed = view.findViewById(R.id.ll_bind_failed);
        ll_bind_failed.setVisibility(View.GONE);
        mBindFailHelpTips =  view.findViewById(R.id.binding_fail_help);
        mBindFailReason =  view.findViewById(R.id.binding_fail_sate);
        tv_failed_help =  view.findViewById(R.id.tv_failed_help);

        ll_bind_succeed =  view.findViewById(R.id.ll_bind_succeed);
        ll_bind_succeed .setVisibility(View.GONE);
        btn_complete =  view.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        initDevView(view);
        checkNetwork(30000L);
        handler.sendEmptyMessageDelayed(g_bind_progress_msg, 1000);

        return view;
    }

    /**
     * Casts the host to BindDeviceActivity to read devType, so this fragment must be attached to
     * that activity; the help link opens a WebViewActivity page.
     */
    private void initDevView(View view){
        BindDeviceActivity ctx = (BindDeviceActivity) getActivity();
        devType = ctx.devType;
        Log.d(TAG, "initDevView: DEVTYPE ==>" + devType.toString());
        devType.getBindResultIcon();
        tv_failed_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrlOpenFolder(getContext(), "#bf")));
            }
        });
    }


    /**
     * 检测网络是否可用
     */
    private void checkNetwork(long delay) {
        // Runs once after the delay. With no network at all it shows the dialog directly;
        // otherwise NetUtil.isNetWorkOnline answers asynchronously and only a false answer shows
        // it. It is posted on the same handler, so onDestroy's removeCallbacksAndMessages also
        // cancels a pending check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetUtil.isNetworkAvailable(getContext()))
                    showUnvaliableDialog();
                else
                    NetUtil.isNetWorkOnline(getContext(), new NetUtil.NetworkOnlineListener() {
                        @Override
                        public void result(boolean connected) {
                            if (!connected)
                                showUnvaliableDialog();
                        }
                    });
            }
        }, delay);
    }

    private void showUnvaliableDialog() {
        Context context = getContext();
        // Without a context no dialog can be built, so the check ends silently.
        if (context == null) return;

        NotifyDialog dialog = new NotifyDialog(context);
        dialog.setButtonText(R.string.Tap1_Tosetup, R.string.CANCEL);
        dialog.show(R.string.BIND_CONNECT_SERVER_FAIL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system WiFi settings; onActivityResult re-checks 1 s after the user
                // comes back, whatever result code returns.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), FROM_WIFI_SETTING);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAbandonDialog();
            }
        });
    }

    private void showAbandonDialog() {
        // Carry on re-runs the check after 1 s, so the unavailable dialog can keep coming back
        // until the network works. Give up finishes the host and reopens HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        NotifyDialog dialog = new NotifyDialog(getContext());
        dialog.setButtonText(R.string.CARRY_ON, R.string.GIVE_UP);
        dialog.show(R.string.BIND_INFO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkNetwork(1000L);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();

                startActivity(new Intent(getContext(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_WIFI_SETTING)
            checkNetwork(1000L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning early once a result is final also stops another WiFi switch-back from being
        // queued.
        if (isEnd) return;

        // 该消息表示回到最初WiFi
        handler.sendEmptyMessageDelayed(bind_reset_wifi, 30 * 1000);

        // Results that setState dropped while the fragment was paused are read back here from
        // aContext's cache; when the ticks ran out with no result (or one in progress), the
        // page's own timeout counts as result 4.
        int result = this.checkFinish();
        // E.g. a cached 0 after all 120 ticks becomes 4, while a cached 2 or 8 is kept even after
        // the timeout.
        if (result <= 0 && bindCount >= maxBindCount) result = 4;

        // Any other cached code, such as 3, has no case and leaves the screen unchanged.
        switch (result) {
            case 0:
                break;

            case 2: //绑定成功
                // 绑定成功立即要求获取cid列表
                ContextUtils.getContext().wsRequest(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());

                setIsEnd(true);
                btn_complete.setVisibility(View.VISIBLE);
                setCompleteBtnText(R.string.SAVE);

                rl_binding.setVisibility(View.GONE);
                ll_bind_succeed.setVisibility(View.VISIBLE);
                tv_failed_help.setVisibility(View.GONE);
                break;

            case 4: //绑定失败
                setIsEnd(true);
                btn_complete.setVisibility(View.VISIBLE);
                // Unlike setState's case 4, the button reads WELL_OK and the reason is always
                // NO_NERWORK_CHEAKDEVICE, with no login check.
                setCompleteBtnText(R.string.WELL_OK);
                setBindFailState(R.string.NO_NERWORK_CHEAKDEVICE);
                break;

            case 8:
                dealReBind();
                break;
        }
    }

    /**
     * 判断是否完成
     */
    private int checkFinish() {
        // Returns the Integer cached under "key_binding", or 0 when aContext is null, nothing is
        // cached, or the cached object is not an Integer (logged as already finished).
        int result = 0;
        if(aContext != null && aContext.getCache("key_binding") != null){
            Object obj = this.aContext.getCache("key_binding");
            if(obj != null && obj instanceof Integer){
                result = ((int)obj);
            }else{
                LogUtils.d("already finish");
            }
        }else if(this.aContext != null){
            LogUtils.d("current state: " +aContext.getCurrentState());
        }
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The same button closes every outcome (SAVE, TRY_AGAIN or WELL_OK text), and this handler
        // does not check which one: it always reports RESULT_OK, finishes the host and reopens
        // HomeActivity.
        int i = v.getId();
        if(i == R.id.btn_complete){
            LogUtils.i("--绑定--绑定设备成功！");
            Oss.get().cloudToken = null;//绑定后清空云储token
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            DeviceFragment.showApDialog = 3;
            startActivity(new Intent(getContext(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        }
    }

    /**
     * 设置绑定失败的状态
     */
    public void setBindFailState(int stringId) {
        // Hides the progress and success panels and shows the failure panel with its help link;
        // the String overload below does the same with literal text.
        rl_binding.setVisibility(View.GONE);
        ll_bind_succeed.setVisibility(View.GONE);
        ll_bind_failed.setVisibility(View.VISIBLE);
        tv_failed_help.setVisibility(View.VISIBLE);
        if (mBindFailReason != null) {
            mBindFailReason.setText(stringId);
        }
    }

    /**
     * 设置绑定失败的状态
     */
    public void setBindFailState(String message) {
        rl_binding.setVisibility(View.GONE);
        ll_bind_succeed.setVisibility(View.GONE);
        ll_bind_failed.setVisibility(View.VISIBLE);
        tv_failed_help.setVisibility(View.VISIBLE);
        if (mBindFailReason != null) {
            mBindFailReason.setText(message);
        }
    }

    /**
     * 设置按钮的内容
     */
    public void setCompleteBtnText(int stringId) {
        // btn_complete exists only after onCreateView, hence the null check.
        if (btn_complete != null) {
            btn_complete.setText(stringId);
        }
    }
    /**
     * 是否结束
     */
    public void setIsEnd(boolean b) {
        isEnd = b;
    }

    /**
     * 获取当前绑定的状态
     */
    public boolean getIsEnd() {

        return isEnd;
    }


    /**
     * 根据绑定结果更新界面
     */
    public void setState(int result, String cid){
        // The guard runs on the caller's thread, and the UI work is posted to the view's message
        // queue. Calls made before the view exists, while the fragment is not resumed, or after a
        // final result are dropped; onResume can recover a dropped result only from aContext's
        // cache or from the tick timeout.
        Log.i(TAG,"qwe...--setState()..绑定-- 绑定结果result="+result+" cid="+cid);
        getResources().getIntArray(R.array.feedback_id);

        if (getView() == null || (!isResumed()) || isEnd) return;
        getView().post(new Runnable() {
            @Override
            public void run() {
                if(result == 2){
                    //绑定成功
                    ContextUtils.getContext().wsRequest(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());

                    setIsEnd(true);
                    ll_bind_succeed.setVisibility(View.VISIBLE);
                    rl_binding.setVisibility(View.GONE);
                    btn_complete.setVisibility(View.VISIBLE);
                    setCompleteBtnText(R.string.SAVE);
                    return ;
                }else if(result == 3 || result == 9){
                    dealCidNotExist();
                    return ;
                }else if (result == 4){
                    btn_complete.setVisibility(View.VISIBLE);
                    setCompleteBtnText(R.string.TRY_AGAIN);
                    setIsEnd(true);
                    tv_failed_help.setVisibility(View.VISIBLE);
                    // The reason depends on MyService.getIsLogin(): when not logged in it shows
                    // NO_NERWORK_CHEAKDEVICE, and when logged in it shows TIMEOUT_TRY_AGIN.
                    if (!MyService.getIsLogin()){
                        setBindFailState(R.string.NO_NERWORK_CHEAKDEVICE);
                    }else {
                        setBindFailState(R.string.TIMEOUT_TRY_AGIN);
                    }
                    return ;
                }else if (result == 8) {
                    dealReBind();
                    return;
                }
                String rfail = BindResultFragment.this.getResources().getString(R.string.ADD_FAILED);
                // Other codes index the reason array one past the code, after the ADD_FAILED text.
                // Code 5 needs a length of at least 7 and shows arrays[6]. A negative or too-large
                // code only logs, leaves the UI unchanged and keeps isEnd false, so a later result
                // can still be shown.
                final String[] arrays = PlayerMsgpackMsg.getInstance().updateArrays();

                if(result >= 0 && result + 1 < arrays.length){
                    final String failed_reason = arrays[result + 1];
                    String rffmt = rfail + "\n" + failed_reason;
                    btn_complete.setVisibility(View.VISIBLE);
                        setBindFailState(rffmt);
                        setCompleteBtnText(R.string.TRY_AGAIN);
                        tv_failed_help.setVisibility(View.VISIBLE);
                        setIsEnd(true);
                }else{
                    LogUtils.d("state is out of index of bounds");
                }
            }
        });

    }

    /**
     * 设备cid不存在时显示绑定失败
     */
    private void dealCidNotExist() {
        // Uses the array setState indexes, at fixed index 4, without the ADD_FAILED prefix.
        String failed_reason = PlayerMsgpackMsg.getInstance().updateArrays()[4];
        btn_complete.setVisibility(View.VISIBLE);
        setBindFailState(failed_reason);
        setCompleteBtnText(R.string.TRY_AGAIN);
        tv_failed_help.setVisibility(View.VISIBLE);
        setIsEnd(true);
    }

    /**
     * 提示设备已被绑定
     */
    private NotifyDialog reBindDialog;
    /**
     * One dialog is kept per fragment, and the method returns if it is already showing, so
     * repeated code-8 results from setState and onResume do not stack; isEnd is not set here.
     */
    private void dealReBind() {
        if (reBindDialog == null)
            reBindDialog = new NotifyDialog(getActivity());

        if(reBindDialog.isShowing()){
            return;
        }

        // Back and outside touches cannot dismiss it and the negative button is hidden, so the
        // user leaves only through OK, which stops aContext and finishes the host.
        reBindDialog.setCanceledOnTouchOutside(false);
        reBindDialog.setCancelable(false);
        reBindDialog.setButtonText(R.string.OK, R.string.CANCEL);
        reBindDialog.hideNegButton();
        reBindDialog.show(R.string.CID_USED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reBindDialog.dismiss();
                if(aContext != null)
                    aContext.stop();
                getActivity().finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reBindDialog.dismiss();
                if(aContext != null)
                    aContext.stop();
                getActivity().finish();
            }
        });
    }

    /*检测是否可以在其他账户下重绑定*/
    private boolean canRebinding() {
        // True when forced binding is allowed or no account is cached under "already_bind_accout";
        // while supportFoceBinding keeps its default of true, the result is always true.
        String already_bind_accout = (String) aContext.getCache("already_bind_accout");
        return (supportFoceBinding || TextUtils.isEmpty(already_bind_accout));
    }
}
