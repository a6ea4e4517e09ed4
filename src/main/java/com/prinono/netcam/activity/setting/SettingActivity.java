/*
 * Keeps the two switches in step with the AccountInfo cached under the account key. showSwitches
 * paints them from that object with isUpdating set, so painting does not fire the listener. A user
 * toggle sends both current switch states in one MsgSetAccountinfoReq. The 1027 reply either
 * replaces the cache and the stored voice and vibrate preferences, or, like being offline or
 * losing the connection, repaints the switches from the old cache and so undoes the toggle.
 * Logging out finishes every activity and restarts at GuideActivity in a new task.
 */
package com.prinono.netcam.activity.setting;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cylan.publicApi.JniPlay;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.GuideActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.request.MsgSetAccountinfoReq;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.log.LogUtils;
import com.ys.module.util.app.ActivityCollectorUtils;

/**
 * App settings: alarm notification sound and vibration (kept on the server with the account
 * info, 1026 / 1027), the account deletion page, and log out.
 */
public class SettingActivity extends BaseSessionActivity {
    private Switch sw_sound;
    private Switch sw_vibrate;
    /**
     * True only while showSwitches sets the switches, so changes made in code are not sent to the
     * server.
     */
    private boolean isUpdating;

    private final CompoundButton.OnCheckedChangeListener switchListener = (button, checked) -> {
        if (isUpdating) return;
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            // Repaints from the cache, which puts the toggled switch back; with no cached info
            // both switches show off.
            showSwitches((AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY()));
            return;
        }
        MsgSetAccountinfoReq msg = new MsgSetAccountinfoReq("", "");
        // Only sound and vibrate change; "" and -1 leave the other fields as they are.
        msg.sms_phone = "";
        msg.code = "";
        msg.alias = "";
        msg.push_enable = -1;
        // Both switches are sent, not only the one toggled, e.g. turning sound on with vibrate off
        // sends sound 1 and vibrate 0.
        msg.vibrate = sw_vibrate.isChecked() ? 1 : 0;
        msg.sound = sw_sound.isChecked() ? 1 : 0;
        msg.wechatEnable = -1;
        msg.wechatOpenid = "";
        msg.email = "";
        JniPlay.SendBytes(msg.toBytes());
        mProgressDialog.showDialog(getString(R.string.upload));
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        sw_sound = (Switch) findViewById(R.id.sw_sound);
        sw_vibrate = (Switch) findViewById(R.id.sw_vibrate);
        // Painted before the listeners are attached, so the initial state sends nothing.
        showSwitches((AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY()));
        sw_sound.setOnCheckedChangeListener(switchListener);
        sw_vibrate.setOnCheckedChangeListener(switchListener);
        findViewById(R.id.rl_delete_account).setOnClickListener(v -> startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("web_url", HtmlUrlGetter.getLogoutAccountHtml())
                .putExtra("page_title", getString(R.string.setting_delete_account))));
        findViewById(R.id.btn_logout).setOnClickListener(v -> confirmLogout());
    }

    private void showSwitches(AccountInfo info) {
        isUpdating = true;
        sw_sound.setChecked(info != null && info.sound == 1);
        sw_vibrate.setChecked(info != null && info.vibrate == 1);
        isUpdating = false;
    }

    private void confirmLogout() {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.setting_logout, R.string.CANCEL);
        dialog.show(R.string.setting_logout_confirm, v -> {
            dialog.dismiss();
            logout();
        }, null);
    }

    private void logout() {
        LogUtils.i(TAG + " log out " + PreferenceUtil.getLoginAccount(this));
        MyApp.logout(this);
        // The next account must not see this one's cached info.
        CacheUtil.remove(CacheUtil.getMSG_ACCOUNT_KEY());
        ActivityCollectorUtils.finishAll();
        Intent intent = new Intent(this, GuideActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the old back stack, so Back cannot return to a
        // logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        super.handleMsgpackMsg(msgId, body);
        // Other replies go only to the base class; a 1027 is skipped too unless
        // ActivityCollectorUtils.isFirst(this) is true.
        if (body.msgId != 1027 || !ActivityCollectorUtils.isFirst(this)) return;
        mProgressDialog.dismissDialog();
        RspMsgHeader rsp = (RspMsgHeader) body;
        // Success needs ret 0 and an AccountInfo body; the cache, the preferences and the switches
        // then follow the server's values rather than the user's toggle.
        if (rsp.ret == 0 && rsp instanceof AccountInfo) {
            AccountInfo info = (AccountInfo) rsp;
            CacheUtil.saveObject(info, CacheUtil.getMSG_ACCOUNT_KEY());
            PreferenceUtil.setKeySetIsOpenVoice(this, info.sound == 1);
            PreferenceUtil.setKeySetIsOpenVibrate(this, info.vibrate == 1);
            showSwitches(info);
        } else {
            ToastUtil.showFailToast(this, rsp.msg);
            showSwitches((AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY()));
        }
    }

    @Override
    public void disconnectServer() {
        // A showing progress dialog marks a request in flight; without one a disconnect changes
        // nothing here.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            showSwitches((AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY()));
        }
    }
}
