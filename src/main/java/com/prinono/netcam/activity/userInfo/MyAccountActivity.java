/*
 * Shows the account fields from a local AccountInfo. It starts as the cached copy, or an empty
 * one, and is then replaced by the server's 1025 or 1027 reply; each accepted reply also
 * overwrites the cache. The nickname, e-mail and phone rows open their edit screens for a result,
 * and a returned value is written into the local copy before the rows are redrawn.
 */
package com.prinono.netcam.activity.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.request.MsgGetAccountinfoReq;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;

/**
 * The account: login name, nickname, e-mail and bound phone, read from the server (1024 / 1025);
 * each editable entry opens its edit screen.
 */
public class MyAccountActivity extends BaseSessionActivity {
    /**
     * Request codes that tell onActivityResult which field a returned extra belongs to.
     */
    private static final int REQUEST_NICK = 1;
    private static final int REQUEST_EMAIL = 2;
    private static final int REQUEST_PHONE = 3;

    private YscocoItemRelativiLayout rl_account_name;
    private YscocoItemRelativiLayout rl_nickname;
    private YscocoItemRelativiLayout rl_email;
    private YscocoItemRelativiLayout rl_phone;
    /**
     * Never null after init, so the row click handlers can read its fields.
     */
    private AccountInfo accountInfo;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void init() {
        rl_account_name = (YscocoItemRelativiLayout) findViewById(R.id.rl_account_name);
        rl_nickname = (YscocoItemRelativiLayout) findViewById(R.id.rl_nickname);
        rl_email = (YscocoItemRelativiLayout) findViewById(R.id.rl_email);
        rl_phone = (YscocoItemRelativiLayout) findViewById(R.id.rl_phone);

        // The edit screens get the current values, and the nickname and e-mail screens also get
        // the whole AccountInfo under "dateList".
        rl_nickname.setOnClickListener(v -> startActivityForResult(new Intent(this, EditNickNameActivity.class)
                .putExtra("nick", accountInfo.alias)
                .putExtra("dateList", accountInfo), REQUEST_NICK));
        rl_email.setOnClickListener(v -> startActivityForResult(new Intent(this, EditEmailActivity.class)
                .putExtra("email", accountInfo.email)
                .putExtra("dateList", accountInfo), REQUEST_EMAIL));
        rl_phone.setOnClickListener(v -> startActivityForResult(new Intent(this, EditBindPhoneActivity.class)
                .putExtra("phone", accountInfo.sms_phone), REQUEST_PHONE));

        AccountInfo cached = (AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY());
        accountInfo = cached != null ? cached : new AccountInfo();
        showInfo();
        // The cached values are shown first, so the screen is filled before the server reply
        // arrives.
        ContextUtils.getContext().wsRequest(new MsgGetAccountinfoReq().toBytes());
    }

    private void showInfo() {
        // The login name comes from the preferences, not from AccountInfo.
        rl_account_name.setRightText(PreferenceUtil.getLoginAccount(this));
        rl_nickname.setRightText(valueOrNotSet(accountInfo.alias));
        rl_email.setRightText(valueOrNotSet(accountInfo.email));
        rl_phone.setRightText(valueOrNotSet(accountInfo.sms_phone));
    }

    private String valueOrNotSet(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.NO_SET) : value;
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        super.handleMsgpackMsg(msgId, body);
        // Both the read reply 1025 and the set reply 1027 refresh the screen; unlike
        // SettingActivity and EditBindPhoneActivity, there is no isFirst check here.
        if (body.msgId != 1025 && body.msgId != 1027) return;
        RspMsgHeader rsp = (RspMsgHeader) body;
        // Failed replies and bodies that are not AccountInfo are only logged; the rows keep
        // showing the last good values.
        if (rsp.ret != 0 || !(rsp instanceof AccountInfo)) {
            LogUtils.e(TAG + " account info " + rsp.msgId + " ret " + rsp.ret);
            return;
        }
        accountInfo = (AccountInfo) rsp;
        CacheUtil.saveObject(accountInfo, CacheUtil.getMSG_ACCOUNT_KEY());
        showInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a missing Intent leaves everything as shown.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // Only the extra matching the request code is taken, and a null extra leaves that field
        // unchanged.
        if (requestCode == REQUEST_NICK && data.getStringExtra("nick") != null) {
            accountInfo.alias = data.getStringExtra("nick");
        } else if (requestCode == REQUEST_EMAIL && data.getStringExtra("email") != null) {
            accountInfo.email = data.getStringExtra("email");
        } else if (requestCode == REQUEST_PHONE && data.getStringExtra("phone") != null) {
            accountInfo.sms_phone = data.getStringExtra("phone");
        }
        showInfo();
    }
}
