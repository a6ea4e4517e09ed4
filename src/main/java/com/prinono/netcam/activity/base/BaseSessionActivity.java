/*
 * Base activity for screens that follow a server session and, optionally, one device. onCreate
 * registers the activity with CallbackManager, and onDestroy unregisters it and drops any RxBus
 * subscriptions added through addDisposable. handleMsg turns an integer into a MSG_TO_UI value and
 * routes it to the connect, disconnect or HTTP hooks, which are empty here for subclasses to
 * override, or to handleMsgpackMsg. A screen calls registerDev with a device cid, and a later
 * unbind push for that cid shows a dialog that returns the user to HomeActivity.
 */
package com.prinono.netcam.activity.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.listener.RequestCallback;
import com.telberix.agreement.listener.ServerMessage;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.HttpResult;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgSyncSdcard;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.push.ServerPushMsg;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.rxUtils.RxBus;
import com.telberix.agreement.utils.NotificationUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ProgressDialogUtil;
import com.prinono.netcam.engine.MyService;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.util.SoftkeyboardUtils;
import com.ys.module.util.app.ActivityCollectorUtils;

import io.reactivex.disposables.Disposable;

import java.io.IOException;

import org.msgpack.MessagePack;

public abstract class BaseSessionActivity extends BaseActivity implements RequestCallback, ServerMessage {

    public ProgressDialogUtil mProgressDialog = null;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress dialog is assigned before super.onCreate, so it is already non-null during
        // the base class's onCreate.
        mProgressDialog = new ProgressDialogUtil(this);
        cid = null;
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate, so callbacks reach a fully created activity. The
        // matching delObserver call is in onDestroy.
        CallbackManager.getInstance().addObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected int[] getOverridePendingTransitionEnter() {
        return new int[]{R.anim.slide_in_right, R.anim.slide_out_left};
    }

    protected int[] getOverridePendingTransitionExit() {
        return new int[]{R.anim.slide_in_left_without_interpolator, R.anim.slide_out_right_without_interpolator};
    }

    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, notifications 1 and 2 are cancelled and the
        // service's counter is reset to zero.
        cancelWarmNotifycation();
    }

    public void cancelWarmNotifycation() {
        NotificationUtil.cancelNotifycationById(this, 1);
        NotificationUtil.cancelNotifycationById(this, 2);
        MyService.setNum(0);
    }

    public void addDisposable(Disposable disposable) {
        RxBus.get().addSubscription(this, disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are keyed by this activity in addDisposable, so unSubscribe(this) releases
        // all of them at once.
        RxBus.get().unSubscribe(this);
        CallbackManager.getInstance().delObserver(this);
    }

    @Override
    public void handleMsg(int msgId, Object body) {

        // Ids at or past the enum's length are ignored, which avoids an index error on values().
        if (msgId >= CallMessageCallBack.MSG_TO_UI.values().length) return;
        CallMessageCallBack.MSG_TO_UI type = CallMessageCallBack.MSG_TO_UI.values()[msgId];

        if (type == CallMessageCallBack.MSG_TO_UI.CONNECT_SERVER_SUCCESS) {
            this.connectServer();
        } else if (type == CallMessageCallBack.MSG_TO_UI.SERVER_DISCONNECTED
                || type == CallMessageCallBack.MSG_TO_UI.RESOLVE_SERVER_FAILED
                || type == CallMessageCallBack.MSG_TO_UI.CONNECT_SERVER_FAILED) {
            this.disconnectServer();
        } else if (type == CallMessageCallBack.MSG_TO_UI.HTTP_DONE) {
            try {
                MessagePack messagePack = new MessagePack();
                // The body arrives as packed bytes. It is unpacked into HttpResult, and a decode
                // failure is only logged, so httpDone is then not called.
                HttpResult httpResult = MsgPackUtils.unpack((byte[]) body,HttpResult.class);
                this.httpDone(httpResult);
            } catch (IOException e) {
                LogUtils.e(e.toString());
            }
        } else if (type == CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE) {
            handleMsgpackMsg(msgId, (MsgHeader) body);
        }
    }

    @Override
    public void connectServer() {

    }

    @Override
    public void disconnectServer() {

    }

    @Override
    public void httpDone(HttpResult httpResult) {

    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        // The switch uses the header's own msgId, not the parameter, which here only holds the
        // MSGPACK_MESSAGE ordinal.
        switch (body.msgId) {
            // login
            case 1013:
            case 1015:
                RspMsgHeader ackHeader = (RspMsgHeader) body;
                // Return codes 11, 22 and 33 set the global login-failure flag and keep the server
                // message, and 0 clears the flag. Any other code leaves the flag as it was.
                if (ackHeader.ret == 11 || ackHeader.ret == 22 || ackHeader.ret == 33) {
                    MyApp.isLoginFail = true;
                    MyApp.loginFailMsg = ackHeader.msg;
                } else if (ackHeader.ret == 0) {
                    MyApp.isLoginFail = false;
                }
                break;

            // sd card sync
            case 114:
                MsgSyncSdcard syncSdcard = (MsgSyncSdcard) body;
                MsgCidData cidData = JFGDevices.getInstance().getDeviceInfoByCid(syncSdcard.caller);
                // A sync for a caller that is not in the device list is dropped.
                if (cidData != null) {
                    cidData.sdcard = syncSdcard.sdcard;
                    cidData.err = syncSdcard.err;
                }
                break;

            // server DP
            case 20299:
                try {
                    // The already-decoded header is packed to bytes again and decoded as
                    // ServerPushMsg to reach its DP list.
                    ServerPushMsg serverPushMsg = MsgPackUtils.unpack(body.toBytes(), ServerPushMsg.class);
                    if (serverPushMsg.list.isEmpty()) return;
                    for (DP.DPMsg dpMsg : serverPushMsg.list) {
                        if (dpMsg.id == 10002L || dpMsg.id == 10004L) {// unbinded, remove
                            // check is true, so the dialog appears only when the pushed cid equals
                            // the registered one.
                            this.onDevUnbinded(MsgPackUtils.unpackStr(dpMsg.value), true);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void registerDev(String cid, boolean isShared) {
        MsgCidData cidData = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        // An unknown cid is handled as unbound with check false. If no cid was registered before,
        // onDevUnbinded returns at once and nothing changes. Otherwise the dialog is shown for the
        // earlier device.
        if (cidData == null) {
            this.onDevUnbinded(cid, false);
            return;
        }
        this.cid = cid;
        this.isShareCid = isShared;
    }

    private boolean isShareCid;

    public void registerDev(String cid) {
        this.registerDev(cid, false);
    }

    public void unregistDev(String cid) {
        if (this.cid == null) return;
        if (cid == null) return;
        // The registration is cleared only when the given cid matches the registered one, so a
        // stale unregister call cannot clear another device.
        if (this.cid.equals(cid))
            this.cid = null;
    }

    public void onDevUnbinded(String cid, boolean check) {
        // Without a registered cid, no dialog is shown. When check is false the cid is not
        // compared.
        if (this.cid == null) return;
        if (check && !this.cid.equals(cid)) return;
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.hideNegButton();
        // The message depends on whether the registered device was shared. Tapping OK closes
        // activities above HomeActivity.
        dialog.show(getString(isShareCid ? R.string.DELETE_SHARE : R.string.DELETE_DEVICE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCollectorUtils.finishActivityTop(HomeActivity.class);
            }
        }, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down hides the soft keyboard. The event is still passed on, so views react as
        // usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            SoftkeyboardUtils.closeInoutDecorView(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /* display */
    public void toastShow(String msg, final String value) {
        // msg is not used. Only value is shown, and only if no dialog is already visible. Running
        // on the UI thread lets worker threads call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    if (!mProgressDialog.isShow()) {
                        mProgressDialog.showDialog(value);
                    }
                }
            }
        });
    }

    public void dismissShow() {
        // The null check happens on the calling thread, and the dismiss is posted to the UI
        // thread.
        if (mProgressDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismissDialog();
                }
            });
        }
    }
}
