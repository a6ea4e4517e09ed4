package com.telberix.agreement.manage;

import android.os.Handler;
import android.os.HandlerThread;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.rxUtils.RxBus;
import com.ys.module.log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.ConnectableObservable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that packs DP requests, sends them through JniPlay and returns each request's seq.
 * Replies come back through onDpCallBack and are matched to the request by that seq.
 */
public class DPManager {
    private static final String TAG = "DPManager";
    private static final Object lock = new Object();
    private static DPManager manager;
    private static Random random;
    private static Handler handler;
    private CopyOnWriteArrayList<DPCallback> mDpCallbacks = new CopyOnWriteArrayList<>();
    // replies awaited by seq, from just before each request is sent
    private final Map<Long, Observable<DP.MHeader>> mReplies = new ConcurrentHashMap<>();

    /**
     * Runs once, under the lock in get(). It starts a dedicated HandlerThread and binds the static
     * handler to that thread's looper.
     */
    private DPManager() {
        random = new Random();
        HandlerThread handlerThread = new HandlerThread("DPManagerThread");
        //开启一个子线程
        handlerThread.start();
        //使用子线程的looper对handler进行初始化
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * addIfAbsent means a callback registered twice still gets each reply only once.
     */
    public void addDpCallback(DPCallback callback) {
        mDpCallbacks.addIfAbsent(callback);
    }

    public void removeDpCallback(DPCallback callback) {
        mDpCallbacks.remove(callback);
    }

    /**
     * 加锁的单例模式
     *
     * @return DPManager
     */
    public static DPManager get() {
        // Every call takes the lock, so concurrent first calls still construct exactly one
        // instance.
        synchronized (lock) {
            if (manager == null) {
                manager = new DPManager();
            }
            return manager;
        }
    }


    /**
     * 以纳秒时间生成请求序列号
     *
     * @return seq
     */
    public static long getRandomSeq() {
        // The value comes from the nanosecond clock, not from random. Callers match replies by
        // equality against it, so keep it unique per request.
        return Math.abs(System.nanoTime());
    }


    /**
     * 获得指定对象的 rxJAVA
     */
    public Observable<DP.MHeader> getTargetObservable(final long seq) {
        // The reply to the request that one of the send methods sent with this seq, on the main
        // thread; a timeout error when none came within 10 s.
        Observable<DP.MHeader> reply = mReplies.remove(seq);
        return (reply != null ? reply : reply(seq)).observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<DP.MHeader> reply(final long seq) {
        return RxBus.get().toObservable(DP.MHeader.class)
                .filter(result -> result.seq == seq)
                .take(1)
                .timeout(10, TimeUnit.SECONDS);//网络超时
    }

    /**
     * Listens for the reply before the request goes out, so a quick reply is kept for
     * getTargetObservable; one that nobody takes is dropped after the timeout.
     */
    private void send(final long seq, byte[] bytes) {
        ConnectableObservable<DP.MHeader> reply = reply(seq).replay(1);
        reply.connect();
        mReplies.put(seq, reply);
        handler.postDelayed(() -> mReplies.remove(seq), TimeUnit.SECONDS.toMillis(10));
        JniPlay.kx_sendBytes(bytes);
    }


    /**
     * @param sourceBytes dp的回调数据，解析后通过RxBus及回调分发
     */
    public synchronized void onDpCallBack(byte[] sourceBytes) {
        try {
            // The header is unpacked first, and the raw bytes are kept in source so subscribers
            // can decode the full message type from them.
            DP.MHeader msg = MsgPackUtils.unpack(sourceBytes, DP.MHeader.class);
            msg.source = sourceBytes;
            // RxBus subscribers are notified before the registered callbacks.
            RxBus.get().send(msg);
            for (DPCallback callback : mDpCallbacks) {
                // Each callback is guarded on its own, so one throwing callback does not stop the
                // rest. Its exception is discarded.
                try {
                    callback.onDpCallback(msg);
                } catch (Exception ignored) {
                }
            }
        } catch (IOException e) {
            // Bytes that fail to unpack are only logged, and nothing is dispatched. Appending ""
            // keeps a null message from being logged as null.
            e.printStackTrace();
            LogUtils.w(e.getLocalizedMessage() + "");
        }
    }


    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用
     * 查询单个dpId
     *
     * @param product dpId的小类
     * @param dpId    dpId
     * @param version 版本号
     */
    public synchronized long querySingleDP(String product, long dpId, long version) {
        // Defaults to querying one node.
        return this.querySingleDP(product, dpId, version, 1);
    }

    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用
     * 查询单个dpId
     *
     * @param product String
     * @param dpId    long
     * @param version long
     * @param limit   查询的个数(query node num)
     *                NOTE: 不检查返回码
     */

    public synchronized long querySingleDP(String product, long dpId, long version, int limit) {

        List<DP.DPVersion> ary = new ArrayList<DP.DPVersion>();
        DP.DPVersion dpVersion = new DP.DPVersion(dpId, version);
        ary.add(dpVersion);
        long seq = getRandomSeq();
        // The caller is left empty and the callee is the product.
        DP.QueryDP msg = new DP.QueryDP().setCaller("").setCallee(product).setSeq(seq).setLimit(limit);
        msg.setAse(false).queryData(ary);
        //发送查询
        byte[] qb = msg.toByte();
        // Returns immediately after sending; the reply arrives asynchronously via onDpCallBack.
        send(seq, qb);
        return seq;
    }


    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用
     * 设置单个dpId的值
     *
     * @param product String
     * @param dpId    long
     * @param value   byte[]
     */

    public synchronized long setSingleDP(String product, long dpId, byte[] value) {
        long seq = getRandomSeq();
        DP.SetDP dp = new DP.SetDP().setCaller("").setCallee(product).setSeq(seq);

        List<DP.DPMsg> list = new ArrayList<DP.DPMsg>();
        // The value is stamped with the wall-clock time of this call.
        list.add(new DP.DPMsg(dpId, System.currentTimeMillis(), value));
        dp.setList(list);

        byte[] cb = dp.toByte();
        send(seq, cb);
        return seq;
    }

    /**
     * 非定制消息
     *
     * @param callee 被叫
     * @param method 消息方法
     * @param header 消息内容
     * @return seq
     */
    public synchronized long sendUniversalMsg(String callee, int method, byte[] header) {
        long seq = getRandomSeq();
        UniversalMsg.Request request = new UniversalMsg.Request("", callee, seq, method, header);
        byte[] rq = request.toBytes();
        send(seq, rq);
        return seq;
    }

    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用查询多个指定版本的dpId，都使用一个版本号
     *
     * @param product String
     * @param dpIds   长整型数组，表示要查询的dpId
     * @param version long
     * @return sequence 随机数
     */
    public synchronized long queryMultDPByVersion(String product, long[] dpIds, long version) {
        return this.queryMultDPByVersion(product, dpIds, version, 1);
    }

    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用查询多个指定版本的dpId，都使用一个版本号
     *
     * @param product String
     * @param dpIds   长整型数组，表示要查询的dpId
     * @param version long
     * @param limit   查询的个数(query node num)
     */
    public synchronized long queryMultDPByVersion(String product, long[] dpIds, long version, int limit) {
        long sequence = 0;
        // With null or empty ids nothing is sent and 0 is returned, so callers must treat 0 as "no
        // request".
        if (dpIds == null || dpIds.length == 0) {
            return sequence;
        }
        sequence = getRandomSeq();
        ArrayList<DP.DPVersion> ary = new ArrayList<DP.DPVersion>();
        // Every id is queried with the same version.
        for (long id : dpIds) {
            DP.DPVersion v = new DP.DPVersion(id, version);
            ary.add(v);
        }
        DP.QueryDP qdp = new DP.QueryDP().setCaller("").setCallee(product).setSeq(sequence).setLimit(limit);
        qdp.setAse(false).queryData(ary);
        byte[] buff = qdp.toByte();
        send(sequence, buff);
        return sequence;
    }

    /**
     * 有网络等待的问题，务必用{@link Observable} 方式调用查询DP列表
     *
     * @param callee String
     * @param list   queries
     * @param time   time
     * @return sequence 随机数
     */
    public synchronized long queryMultDPList(String callee, List<Integer> list, long time) {
        long sequence = 0;
        // An empty or null list sends nothing and returns 0.
        if (list == null || list.size() == 0)
            return sequence;
        sequence = getRandomSeq();
        ArrayList<Integer> temp = new ArrayList<Integer>();
        // The list is copied element by element, so a null element throws here before anything is
        // sent.
        for (Integer id : list) {
            temp.add(id.intValue());
        }
        DP.QueryListDp qdp = new DP.QueryListDp();
        qdp.callee = callee;
        qdp.seq = sequence;
        qdp.time = time;
        qdp.reqList = temp;
        byte[] buff = qdp.toByte();
        send(sequence, buff);
        return sequence;
    }

    /**
     * Forwards the given messages with a caller-chosen action. An empty argument list sends an
     * empty list.
     */
    public synchronized long forwordDP(String callree, byte action, DP.DPMsg... dpMsg) {
        MsgForwardDP middleDp = MsgForwardDP.getForwordReq();
        middleDp.callee = callree;
        middleDp.seq = getRandomSeq();
        middleDp.list = new ArrayList<>();
        middleDp.list.addAll(Arrays.asList(dpMsg));
        middleDp.action = action;
        byte[] msg = middleDp.toBytes();
        send(middleDp.seq, msg);
        return middleDp.seq;
    }

    /**
     * 传dpid，通过中转DP获取数据
     *
     * @param callee 被叫
     * @param dpId   要获取的dpId
     * @return seq
     */
    public synchronized long forwordDPByGet(String callee, int... dpId) {
        MsgForwardDP middleDp = MsgForwardDP.getForwordReq();
        middleDp.callee = callee;
        middleDp.seq = getRandomSeq();
        // Same action as the DPMsg overload below.
        middleDp.action = MsgForwardDP.getAction(0, 2);
        middleDp.list = new ArrayList<>();
        for (int id : dpId) {
            // Each id is sent with an empty value and the current time.
            middleDp.list.add(new DP.DPMsg(id, System.currentTimeMillis(), new byte[0]));
        }
        byte[] msg = middleDp.toBytes();
        send(middleDp.seq, msg);
        return middleDp.seq;
    }



    public synchronized long forwordDPByGet(String callee, DP.DPMsg... dpMsg) {
        MsgForwardDP middleDp = MsgForwardDP.getForwordReq();
        middleDp.callee = callee;
        middleDp.seq = getRandomSeq();
        middleDp.action = MsgForwardDP.getAction(0, 2);
        middleDp.list = new ArrayList<>();
        middleDp.list.addAll(Arrays.asList(dpMsg));
        byte[] msg = middleDp.toBytes();
        send(middleDp.seq, msg);
        return middleDp.seq;
    }

    /**
     * dp回调
     */
    public interface DPCallback {
        /**
         * Runs inside onDpCallBack while the DPManager monitor is held, so a slow callback delays
         * every synchronized send method.
         */
        void onDpCallback(DP.MHeader response);
    }


}
