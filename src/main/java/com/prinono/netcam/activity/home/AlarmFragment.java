/*
 * Shows the list of alarm message groups, keeps it in step with the server over the app's
 * websocket session, and falls back to a disk cache when the session is down. Requests go out
 * through wsRequest, and their replies come back into handleMsgpackMsg. That method dispatches by
 * message id to reload the list through onSuc, clear unread counts, or drop a deleted group.
 * Unread state lives in each MsgData.count in the adapter and is mirrored into a preference flag
 * on load, click, pause and stop. A reload that cannot reach the server is marked pending and
 * replayed by onSessionStatusChanged once the session becomes available.
 */
package com.prinono.netcam.activity.home;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.msgpack.request.MsgMsgClearReq;
import com.telberix.agreement.msgpack.request.MsgMsgCountReq;
import com.telberix.agreement.msgpack.request.MsgMsgIgnoreReq;
import com.telberix.agreement.msgpack.response.MsgMsgClearRsp;
import com.telberix.agreement.msgpack.response.MsgMsgCountRsp;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.message.T02MessageActivity;
import com.prinono.netcam.activity.message.adapter.MessageAdapter;
import com.prinono.netcam.activity.message.dialog.MessageDelDialog;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ProgressDialogUtil;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.fragment.base.BaseFragment;
import com.ys.module.log.LogUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Registers with AppConnector as a session listener in init and unregisters in onDestroy, so a
 * session that comes back can trigger a pending reload.
 */
public class AlarmFragment extends BaseFragment implements AppConnector.SessionChangedListener {

    @BindView(R.id.msg_list)
    RecyclerView mMsgListView;

    @BindView(R.id.img_ignore)
    ImageView img_ignore;

    /**
     * Empty-state view: it is made visible, and the list hidden, whenever the adapter holds no
     * items, and hidden again when onSuc gets a non-empty list.
     */
    @BindView(R.id.msg_info)
    View msgInfo;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    private MessageAdapter mAdapter;

    private MessageDelDialog mDialog;

    /* 是否有待执行的刷新 */
    private boolean mHasPendingRefreshAction = false;
    private ProgressDialogUtil mProgressDialog;
    /**
     * Request code used when opening a message group; onActivityResult reloads only for results
     * carrying this code.
     */
    private static final int RESULT_TO_DEL_MSG = 1;
    /**
     * Position of the last clicked item, -1 until the first click; onActivityResult skips its
     * reload while it is still -1.
     */
    private int clickPos = -1;
    public static final String TAG = "AlarmFragment";

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_alarm;
    }

    @Override
    protected void init() {
        // The progress dialog spans an ignore or clear request; any reply reaching
        // handleMsgpackMsg dismisses it, and so does disconnectServer.
        mProgressDialog = new ProgressDialogUtil(getActivity());
        AppConnector.getInstance().addSessionListener(this);
        img_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users only: the ignore request carries no cid. As long as
                // isSigleIgnore is false, its successful 16607 reply clears the unread count of
                // every item.
                if(MyApp.getIsLogin()){
                    mProgressDialog.showDialog(getString(R.string.pb_request));
                    MsgMsgIgnoreReq msg = new MsgMsgIgnoreReq();
                    ContextUtils.getContext().wsRequest(msg.toBytes());
                    LogUtils.i("send MsgMsgIgnoreReq msg-->" + msg.toString());
                }
            }
        });
        initRecycle();
        // First load: it either asks the server or, without a session, shows the cached list.
        considerReloadMessageList();
    }

    private void initRecycle() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMsgListView.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(mActivity, R.drawable.divider_shape_1);
        mMsgListView.addItemDecoration(spaceItemDecoration);
        mAdapter = new MessageAdapter(mActivity, new MessageAdapter.ItemClick() {
            @Override
            public void click(int position) {
                AlarmFragment.this.itemClick(position);
            }

            @Override
            public boolean longClick(int pos) {
                return AlarmFragment.this.itemLongClick(pos);
            }
        });
        mMsgListView.setAdapter(mAdapter);
        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(mActivity);
        mClassicsHeader.setEnableLastTime(false);
        mClassicsHeader.setFinishDuration(0);
        mClassicsHeader.setAccentColor(ContextCompat.getColor(mActivity, R.color.text_333333));
        mRefreshLayout.setRefreshHeader(mClassicsHeader);
        // These are static fields of ClassicsHeader, so the localized texts apply at class level
        // rather than to this header instance alone.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.PULL_TO_REFRESH);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.LOADING);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.RELEASE_TO_REFRESH);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                considerReloadMessageList();
                // The refresh is closed after 3000 ms even if no list reply arrives; a reply that
                // comes sooner closes it earlier through onSuc.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 3000);
            }
        });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it is
     * used only for the delayed refresh close.
     */
    Handler handler = new Handler();

    /**
     * 拉取消息队列
     */
    public void considerReloadMessageList() {

        // Shows the empty state before any reply arrives, so a first load with nothing yet is not
        // a blank list.
        if (mAdapter.getItemCount() == 0) {
            msgInfo.setVisibility(View.VISIBLE);
            mMsgListView.setVisibility(View.GONE);
        }
        // With a live session the request is sent and the pending flag cleared; the list itself
        // arrives later as a 16601 reply.
        if (AppConnector.getInstance().isSessionAvailable()) {
            mHasPendingRefreshAction = false;
            // 初始化消息列表
            MsgMsgCountReq msg = new MsgMsgCountReq();
            ContextUtils.getContext().wsRequest(msg.toBytes());
            Log.e(TAG, "qwe...considerReloadMessageList()..." + msg.toString());
        } else if (!NetUtil.isNetworkAvailable(mActivity)) {
            mHasPendingRefreshAction = true;
            ToastUtil.showFailToast(mActivity, "(-" + MyApp.getMsgID() + ")" + getString
                    (R.string.GLOBAL_NO_NETWORK));
            restoreFromDisk();
        } else {
            // Network present but no session yet: the cached list is shown silently, and the
            // reload waits for onSessionStatusChanged.
            mHasPendingRefreshAction = true;
            restoreFromDisk();
        }
    }

    /**
     * Reads the list saved by onPause under the message-center key and routes it through onSuc;
     * any exception while reading or applying it is only logged, leaving the view as it was.
     */
    private void restoreFromDisk() {
        try {
            List<MsgData> vdata = (List<MsgData>) CacheUtil.readObject(CacheUtil
                    .getMSG_CENTER_KEY());
            onSuc(vdata);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConnector.getInstance().removeSessionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the current list so restoreFromDisk can show it offline, and writes the unread
        // flag as 1 or 0.
        if (mAdapter != null && mAdapter.getList() != null) {
            CacheUtil.saveObject((Serializable) mAdapter.getList(), CacheUtil
                    .getMSG_CENTER_KEY());
            PreferenceUtil.setKeyMsgCount(mActivity, hasUnReadMsg(mAdapter.getList()) ? 1 : 0);
        }
    }

    /**
     * Sends a count request straight through JniPlay rather than wsRequest, and only when logged
     * in; otherwise it shows the no-network toast.
     */
    void toStringList() {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(mActivity, "(-" + MyApp.getMsgID() + ")" + getString
                            (R.string.GLOBAL_NO_NETWORK));
            return;
        }
        JniPlay.SendBytes(new MsgMsgCountReq().toBytes());
    }

    /**
     * Every reply dismisses the progress dialog, including ids this method does not otherwise
     * handle.
     */
    public void handleMsgpackMsg(int from, MsgHeader header) {
        mProgressDialog.dismissDialog();
        // The header is cast to the response type that matches its id; a nonzero ret is shown to
        // the user through showNotify.
        if (16601 == header.msgId) {// 消息列表
            BignumberRspMsgHeader rsp = (BignumberRspMsgHeader) header;
            if (0 == rsp.ret) {
                MsgMsgCountRsp data = (MsgMsgCountRsp) header;
                onSuc(data.data);
            } else {
                showNotify(rsp.msg, rsp.ret);
            }
        } else if (16607 == header.msgId) {
            BignumberRspMsgHeader rsp = (BignumberRspMsgHeader) header;
            if (0 == rsp.ret) {
                // isSigleIgnore tells a per-item ignore sent by itemClick, whose unread count was
                // already cleared locally, apart from the clear-all button. The flag is reset on
                // success and on failure alike.
                if (!isSigleIgnore) {
                    clearHasReader();
                }
                isSigleIgnore = false;
            } else {
                isSigleIgnore = false;
                showNotify(rsp.msg, rsp.ret);
            }
        } else if (16605 == header.msgId) {
            BignumberRspMsgHeader rsp = (BignumberRspMsgHeader) header;
            if (0 == rsp.ret) {
                String cid = ((MsgMsgClearRsp) header).cid;
                if (mAdapter != null) {
                    // Removes only the first item whose cid matches the reply's cid, then
                    // refreshes the whole adapter.
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {// 找到要删除的cid
                        if (mAdapter.getList().get(i).cid.equals(cid)) {
                            mAdapter.getList().remove(i);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // The cached detail for that cid is dropped even when no list item matched.
                CacheUtil.remove(CacheUtil.getMSG_DETAIL_KEY(cid));// 清空缓存
                if (mAdapter.getItemCount() == 0) {
                    msgInfo.setVisibility(View.VISIBLE);
                    mMsgListView.setVisibility(View.GONE);
                }
            } else {
                showNotify(rsp.msg, rsp.ret);
            }
        } else if (16611 == header.msgId) {
            BignumberRspMsgHeader rsp = (BignumberRspMsgHeader) header;
            if (0 == rsp.ret) {
                // A successful 16611 reply triggers a full reload, with no other handling.
                considerReloadMessageList();
            }
        }
    }

    /**
     * Zeroes every item's unread count in place and writes the preference flag as 0.
     */
    private void clearHasReader() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.getList().get(i).count = 0;
            }
            mAdapter.notifyDataSetChanged();
            PreferenceUtil.setKeyMsgCount(mActivity, 0);
        }
    }

    /**
     * The parameter is the whole list of message groups, despite its name. It is sorted and handed
     * to the adapter, and the refresh animation is finished first.
     */
    private void onSuc(List<MsgData> cid) {
        mRefreshLayout.finishRefresh();
        setAdapter(cid);
        if (mAdapter.getItemCount() == 0) {
            msgInfo.setVisibility(View.VISIBLE);
            mMsgListView.setVisibility(View.GONE);
            PreferenceUtil.setKeyMsgCount(mActivity, 0);
        } else {
            msgInfo.setVisibility(View.GONE);
            mMsgListView.setVisibility(View.VISIBLE);
        }
        // onSuc only ever writes the flag as 0; the value 1 is written by onPause and onStop.
        if (!hasUnReadMsg(cid)) {
            PreferenceUtil.setKeyMsgCount(mActivity, 0);
        }
    }

    /**
     * Returns true as soon as any item has a positive count; a null list counts as having nothing
     * unread.
     */
    private boolean hasUnReadMsg(List<MsgData> msg) {
        if (msg == null) {
            return false;
        }
        for (MsgData msgData : msg) {
            if (msgData.count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the item read locally before the server confirms, tells the server to ignore that cid,
     * then opens its messages. The alias extra falls back to the cid when the alias is empty or
     * null.
     */
    public void itemClick(int position) {
        if (mAdapter != null) {
            MsgData data = mAdapter.getList().get(position);
            data.count = 0;
            if (!hasUnReadMsg(mAdapter.getList())) {
                PreferenceUtil.setKeyMsgCount(mActivity, 0);
            }
            mAdapter.notifyDataSetChanged();
            clickPos = position;
            MsgMsgIgnoreReq msg = new MsgMsgIgnoreReq();
            msg.cid = data.cid;
            ContextUtils.getContext().wsRequest(msg.toBytes());
            // Makes the coming 16607 reply skip clearHasReader, so only this item is treated as
            // read.
            isSigleIgnore = true;
            startActivityForResult(new Intent(mActivity, T02MessageActivity.class)
                    .putExtra("cid", data.cid)
                    .putExtra("alias", StringUtils.isEmptyOrNull(data
                            .alias) ? data.cid : data.alias)
                    .putExtra("os", String.valueOf(data.os)), RESULT_TO_DEL_MSG);
        }
    }

    private boolean isSigleIgnore = false;

    public boolean itemLongClick(int pos) {
        try {
            if (mAdapter != null) {
                // Items whose os is -1 cannot be deleted; the long press is still consumed.
                if (mAdapter.getList().get(pos).os == -1) {
                    return true;
                }
                showDelMessageDialog(pos);
                ((Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(50);
            }
        } catch (Exception e) {
        }
        // Always reports the long press as handled, even when an exception was swallowed above.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null && mAdapter.getList() != null) {
            PreferenceUtil.setKeyMsgCount(mActivity, hasUnReadMsg(mAdapter.getList()) ? 1 : 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the opened activity returned RESULT_OK for
        // RESULT_TO_DEL_MSG, an item was clicked before, and the adapter still holds a non-empty
        // list.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == RESULT_TO_DEL_MSG) {
            if (clickPos != -1) {
                if (mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size()
                        == 0) {
                    return;
                }
                considerReloadMessageList();
            }
        }
    }

    private void setAdapter(List<MsgData> data) {
        // Sorts the given list in place by MsgData's natural order, so a null list throws here.
        Collections.sort(data);//将消息排序
        Log.e(TAG, "qwe...setAdapter()...list.size=" + data.size());
        mAdapter.setList(data);
    }

    /**
     * The cid is read when the dialog opens. Confirming dismisses the dialog and calls clear,
     * while cancel has no listener and only closes it.
     */
    private void showDelMessageDialog(final int pos) {
        final NotifyDialog dialog = new NotifyDialog(mActivity);
        final String cid = mAdapter.getList().get(pos).cid;
        dialog.setButtonText(R.string.DELETE, R.string.CANCEL);
        dialog.show(R.string.SURE_DELETE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clear(cid);
            }
        }, null);
    }

    /**
     * The cid is the one of the item long-pressed, even if the list was reloaded meanwhile. The
     * item leaves the list only when the 16605 reply succeeds.
     */
    private void clear(String cid) {
        mProgressDialog.showDialog(R.string.DELETEING);
        MsgMsgClearReq msg = new MsgMsgClearReq();
        msg.cid = cid;
        ContextUtils.getContext().wsRequest(msg.toBytes());
        LogUtils.i("send MsgMsgClearReq msg-->" + msg.toString());
    }

    public void disconnectServer() {
        // The no-network toast appears only when a request was in flight, judged by the progress
        // dialog being shown.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(mActivity, "(-" + MyApp.getMsgID() + ")" + getString
                    (R.string.GLOBAL_NO_NETWORK));
        }
    }

    @Override
    public void onSessionStatusChanged(String sessionId, boolean available, int errCode, String
            errMsg) {
        /**
         * 会话断开变为联通，需要检查之前是否有刷新动作未执行，如果有，执行该动作
         */
        if (mHasPendingRefreshAction && available) {
            // Only a reload that was deferred earlier is replayed; becoming available with nothing
            // pending does nothing.
            considerReloadMessageList();
        }
    }

    /**
     * A single dialog is created lazily and reused for every error reply.
     */
    private NotifyDialog notifyDlg;

    void showNotify(String msg, int errCode) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(mActivity);
            notifyDlg.hideNegButton();
        }
        // Error code 22 makes the dialog non-cancelable; any other code lets it be dismissed.
        if (errCode == 22) {
            notifyDlg.setCancelable(false);
        } else {
            notifyDlg.setCancelable(true);
        }
        // While the dialog is already showing, a later error is not displayed.
        if (!notifyDlg.isShowing()) {
            notifyDlg.show(msg, errCode);
        }
    }

}
