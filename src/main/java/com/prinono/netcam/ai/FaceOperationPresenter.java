package com.prinono.netcam.ai;

import android.text.TextUtils;

import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.dp.DPDelete;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssState;
import com.telberix.agreement.rxUtils.RxBus;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtil;
import com.ys.module.log.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Deletes a camera's messages on the server: each message is a DP id with a version (-1 for every
 * message of that id), sent as one DPDelete request; the result arrives on the main thread.
 */
public class FaceOperationPresenter {
    private static final String TAG = "FaceOperationPresenter";
    /** Seconds to wait for the server's answer. */
    private static final int TIMEOUT_SECONDS = 10;

    private Disposable pending;

    public interface FaceFigureResult {
        void onLoading();

        void onDismissLoading();

        void onMsgDeleted();

        void onDeleteMsgFailed();

        void onOperationTimeout();

        /** The request could not be sent (no network). */
        void onOperationError();
    }

    /**
     * ossState is the object storage state of the camera shown; the messages to delete are
     * named to deleteMessage with their camera, so nothing is read from it here.
     */
    public FaceOperationPresenter(OssState ossState) {
    }

    /**
     * Deletes the messages in pairs of camera cid. A request still waiting is dropped first.
     */
    public void deleteMessage(List<MessageMapper.DPPair> pairs, String cid, final FaceFigureResult result) {
        if (pairs == null || pairs.isEmpty() || TextUtils.isEmpty(cid)) {
            result.onDeleteMsgFailed();
            return;
        }
        if (!NetUtil.isNetworkAvailable(ContextUtils.getContext())) {
            result.onOperationError();
            return;
        }
        if (pending != null) {
            pending.dispose();
        }
        final long seq = DPManager.getRandomSeq();
        DPDelete.Req req = new DPDelete.Req();
        req.caller = "";
        req.callee = cid;
        req.seq = seq;
        req.list = new ArrayList<>();
        for (MessageMapper.DPPair pair : pairs) {
            req.list.add(new DP.DPVersion(pair.msgId, pair.version));
        }
        result.onLoading();
        // Listens before sending, so an early answer is not missed.
        pending = RxBus.get().toObservable(DP.MHeader.class)
                .filter(new Predicate<DP.MHeader>() {
                    @Override
                    public boolean test(DP.MHeader header) {
                        return header.seq == seq && header.mId == DPDelete.ID_DELETE_RSP;
                    }
                })
                .take(1)
                .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader header) throws Exception {
                        result.onDismissLoading();
                        DPDelete.Rsp rsp = MsgPackUtils.unpack(header.source, DPDelete.Rsp.class);
                        LogUtils.i(TAG + " delete answered, ret=" + (rsp == null ? "null" : rsp.ret));
                        if (rsp != null && rsp.ret == 0) {
                            result.onMsgDeleted();
                        } else {
                            result.onDeleteMsgFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        result.onDismissLoading();
                        LogUtils.e(TAG + " delete failed: " + throwable);
                        if (throwable instanceof TimeoutException) {
                            result.onOperationTimeout();
                        } else {
                            result.onDeleteMsgFailed();
                        }
                    }
                });
        ContextUtils.getContext().wsRequest(req.toByte());
        LogUtils.i(TAG + " delete " + req.list.size() + " message ids of " + cid + ", seq " + seq);
    }
}
