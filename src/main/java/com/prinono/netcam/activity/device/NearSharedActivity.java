/*
 * Manages who else may see a camera: it lists the accounts the camera is shared with, adds an
 * account typed in or picked from the contacts, and takes a share back. loadShares and sendShare
 * send DP requests and keep their seq in querySeq and setSeq. onDpCallback runs on the message
 * thread, matches replies by seq and passes them to the UI thread through handler, where the
 * pending timeout runnable is cancelled. A query reply rebuilds the list through sharedAccounts,
 * and a stored set reply updates it locally through onShareChanged. Each request clears its seq on
 * reply or timeout, so a reply that comes later is dropped.
 */
package com.prinono.netcam.activity.device;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.adapter.ShareAdapter;
import com.prinono.netcam.dialog.NotifyDialog;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shares the camera of the "CIDINFO" extra (MsgCidData) with other accounts and lists the
 * accounts it is shared with (ShareAdapter, which adds names from the phone's contacts). Sharing
 * goes to the server as DP 603 of the camera, a DevAccountShare {account, isShare}: isShare true
 * shares, false takes the share back; the same records show as share messages. The list is
 * rebuilt from the camera's DP 603 records, the newest record of each account deciding.
 */
public class NearSharedActivity extends BaseSessionActivity implements ShareAdapter.DeleteShareUserListenr,
        DPManager.DPCallback {
    /**
     * DP id that carries the share records; SHARE_RECORDS is the record count each query asks for.
     */
    private static final long DP_SHARE = 603;
    private static final int SHARE_RECORDS = 100;
    private static final int REQUEST_CONTACT = 1;
    private static final long REPLY_TIMEOUT_MS = 10000;
    /**
     * Seq value that means no request is waiting; for that reason, replies with seq 0 are ignored.
     */
    private static final long NO_REQUEST = 0;

    private TitleBar tb_title;
    private EditText etAccount;
    private TextView tvEmpty;
    private ShareAdapter mAdapter;
    private MsgCidData dev;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // seq of the request waiting for its reply, NO_REQUEST when none; read on the message thread.
    private volatile long querySeq = NO_REQUEST;
    private volatile long setSeq = NO_REQUEST;
    /**
     * Account and direction of the set request in flight, applied by onShareChanged once the
     * server confirms.
     */
    private String pendingAccount;
    private boolean pendingShare;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_near_shared;
    }

    @Override
    protected void init() {
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null || TextUtils.isEmpty(dev.cid)) {
            finish();
            return;
        }
        tb_title = findViewById(R.id.tb_title);
        etAccount = findViewById(R.id.ns_account);
        tvEmpty = findViewById(R.id.ns_empty);
        tb_title.setTitle(getString(R.string.share_title, dev.getFinalAlias()));
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView list = findViewById(R.id.ns_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SpaceItemDecoration(this, R.drawable.divider_shape));
        mAdapter = new ShareAdapter(this, this);
        list.setAdapter(mAdapter);

        findViewById(R.id.ns_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(etAccount.getText().toString().trim());
            }
        });
        findViewById(R.id.ns_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        // Names in the list come from the contacts; without the permission the plain accounts show.
        final String[] contacts = new String[]{Manifest.permission.READ_CONTACTS};
        // The list is loaded either way; granting the permission only redraws it so that contact
        // names appear.
        if (!hasPermission(contacts)) {
            requestPermission(contacts, new BaseActivity.PermissionsCall() {
                @Override
                public void okPermissions() {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void notPermissions(ArrayList<String> permissions) {
                }
            });
        }
        // Registered before the first query so its reply can reach onDpCallback.
        DPManager.get().addDpCallback(this);
        loadShares();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        DPManager.get().removeDpCallback(this);
    }

    private boolean checkLogin() {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return false;
        }
        return true;
    }

    /**
     * Asks the server for the camera's share records, newest first; the reply comes to
     * onDpCallback.
     */
    private void loadShares() {
        // When logged out, the list shows empty without asking the server.
        if (!checkLogin()) {
            showList(new ArrayList<String>());
            return;
        }
        mProgressDialog.showDialog(R.string.LOADING);
        // Replies are delivered under the DPManager lock, so none arrives before seq is kept.
        synchronized (DPManager.get()) {
            querySeq = DPManager.get().querySingleDP(dev.cid, DP_SHARE, now(), SHARE_RECORDS);
        }
        // If no reply clears it within 10 s, queryTimeout drops the request and shows an empty
        // list.
        handler.postDelayed(queryTimeout, REPLY_TIMEOUT_MS);
    }

    private final Runnable queryTimeout = new Runnable() {
        @Override
        public void run() {
            // Clearing the seq makes any later reply to this query be ignored.
            querySeq = NO_REQUEST;
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(NearSharedActivity.this, getString(R.string.share_load_fail));
            showList(new ArrayList<String>());
        }
    };

    private final Runnable setTimeout = new Runnable() {
        @Override
        public void run() {
            setSeq = NO_REQUEST;
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(NearSharedActivity.this, getString(R.string.share_fail));
        }
    };

    /**
     * Runs on the message thread: the replies to this screen's requests are handed to the UI
     * thread.
     */
    @Override
    public void onDpCallback(final DP.MHeader header) {
        // A zero seq could match the idle value of querySeq or setSeq, so it is dropped at once.
        if (header.seq == NO_REQUEST) return;
        if (header.mId == DP.ID_QUERY_RSP && header.seq == querySeq) {
            // Unpacked on the message thread; a bad body gives null, which shows as an empty list.
            final DP.QueryDPRsp rsp = MsgPackUtils.unpackNoThrow(header.source, DP.QueryDPRsp.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since the timeout may have cleared the
                    // request after the message thread matched it.
                    if (header.seq != querySeq) return;
                    querySeq = NO_REQUEST;
                    handler.removeCallbacks(queryTimeout);
                    mProgressDialog.dismissDialog();
                    showList(sharedAccounts(rsp == null ? null : rsp.map.get((int) DP_SHARE)));
                }
            });
        } else if (header.mId == DP.ID_SET_RSP && header.seq == setSeq) {
            final DP.SetDPRsp rsp = MsgPackUtils.unpackNoThrow(header.source, DP.SetDPRsp.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (header.seq != setSeq) return;
                    setSeq = NO_REQUEST;
                    handler.removeCallbacks(setTimeout);
                    mProgressDialog.dismissDialog();
                    // Only a ret of 0 for DP 603 counts as stored; anything else, including a
                    // missing reply body, reports failure.
                    if (isStored(rsp)) {
                        onShareChanged(pendingAccount, pendingShare);
                    } else {
                        ToastUtil.showFailToast(NearSharedActivity.this, getString(R.string.share_fail));
                    }
                }
            });
        }
    }

    /**
     * Accounts whose newest record shares the camera, newest first.
     */
    private static List<String> sharedAccounts(List<DP.DPValue> records) {
        List<String> accounts = new ArrayList<>();
        if (records == null) return accounts;
        // Sorts a copy by version, highest first, so the first record seen for an account is its
        // newest.
        List<DP.DPValue> sorted = new ArrayList<>(records);
        Collections.sort(sorted, new Comparator<DP.DPValue>() {
            @Override
            public int compare(DP.DPValue a, DP.DPValue b) {
                return Long.compare(b.version, a.version);
            }
        });
        Set<String> decided = new HashSet<>();
        for (DP.DPValue value : sorted) {
            MessageMapper.DevAccountShare record = MsgPackUtils.unpackNoThrow(value.value, MessageMapper.DevAccountShare.class);
            // decided.add returns false for an account already seen. If A was shared at version 5
            // and unshared at version 7, version 7 comes first and leaves A out, and version 5 is
            // skipped.
            if (record == null || TextUtils.isEmpty(record.account) || !decided.add(record.account)) continue;
            if (record.isShare) accounts.add(record.account);
        }
        return accounts;
    }

    private void showList(List<String> accounts) {
        mAdapter.setList(accounts);
        tvEmpty.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void share(final String account) {
        // Only an email address or a phone number is accepted, and neither the logged-in account
        // nor one already in the list.
        if (!StringUtils.isEmail(account) && !StringUtils.isPhoneNumber(account)) {
            ToastUtil.showFailToast(this, getString(R.string.share_account_invalid));
            return;
        }
        if (account.equalsIgnoreCase(PreferenceUtil.getLoginAccount(this))) {
            ToastUtil.showFailToast(this, getString(R.string.share_self));
            return;
        }
        if (mAdapter.getList().contains(account)) {
            ToastUtil.showFailToast(this, getString(R.string.share_exists, account));
            return;
        }
        sendShare(account, true);
    }

    @Override
    public void delete(final String account) {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(getString(R.string.share_remove_ask, account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendShare(account, false);
            }
        }, null);
    }

    /**
     * Writes one DP 603 record; the list changes once the server has stored it.
     */
    private void sendShare(final String account, final boolean isShare) {
        if (!checkLogin()) return;
        MessageMapper.DevAccountShare record = new MessageMapper.DevAccountShare();
        record.account = account;
        record.isShare = isShare;
        byte[] value;
        try {
            value = MsgPackUtils.pack(record);
        } catch (IOException e) {
            LogUtils.e(TAG + " pack: " + e.getMessage());
            return;
        }
        mProgressDialog.showDialog(R.string.LOADING);
        pendingAccount = account;
        pendingShare = isShare;
        // Any timeout from an earlier set request is cancelled before a new one is armed.
        handler.removeCallbacks(setTimeout);
        // Taken under the DPManager lock, as in loadShares, so the reply cannot be handled before
        // setSeq holds its seq.
        synchronized (DPManager.get()) {
            setSeq = DPManager.get().setSingleDP(dev.cid, DP_SHARE, value);
        }
        handler.postDelayed(setTimeout, REPLY_TIMEOUT_MS);
    }

    private static boolean isStored(DP.SetDPRsp rsp) {
        if (rsp == null || rsp.rspList == null) return false;
        for (DP.DPMsgRet ret : rsp.rspList) {
            // The first result for DP 603 decides.
            if (ret.id == DP_SHARE) return ret.ret == 0;
        }
        return false;
    }

    private void onShareChanged(String account, boolean isShare) {
        List<String> accounts = new ArrayList<>(mAdapter.getList());
        // Removing first keeps the account from appearing twice; a new share goes to the top,
        // matching the newest-first order.
        accounts.remove(account);
        if (isShare) {
            accounts.add(0, account);
            etAccount.setText("");
            ToastUtil.showSuccessToast(this, getString(R.string.MSG_SHARE, account));
        } else {
            ToastUtil.showSuccessToast(this, getString(R.string.MSG_UNSHARE, account));
        }
        showList(accounts);
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_CONTACT);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showFailToast(this, getString(R.string.share_no_contacts_app));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result without a contact uri.
        if (requestCode != REQUEST_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String number = readPickedNumber(data.getData());
        if (!TextUtils.isEmpty(number)) {
            etAccount.setText(number);
            etAccount.setSelection(number.length());
        }
    }

    /**
     * The picked contact's number with spaces, dashes and brackets taken out.
     */
    private String readPickedNumber(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(0);
                // Strips whitespace, hyphens and parentheses: (012) 345-6789 becomes 0123456789.
                return number == null ? null : number.replaceAll("[\\s\\-()]", "");
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG + " contact: " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
