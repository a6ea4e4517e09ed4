/*
 * Shows the result of binding a device over a wired connection. The server's answer to a cid bind
 * request arrives through handleMsg and is mapped onto the parent's setState codes, which drive
 * the same success, failure and already-bound screens.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telberix.agreement.listener.RequestCallback;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.request.MsgBindCidReq;
import com.telberix.agreement.msgpack.response.BindingDevRsp;

/**
 * 新设备绑定-有线方式
 */
public class BindResultWiredFragment extends BindResultFragment implements View.OnClickListener, RequestCallback {

    MsgBindCidReq binReq;
    Handler handler;

    /**
     * Stores the bind request in the arguments as a Serializable under "bindReq".
     */
    public static BindResultWiredFragment newInstance(MsgBindCidReq req) {
        BindResultWiredFragment fragment = new BindResultWiredFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindReq", req);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BindResultWiredFragment newInstance() {
        BindResultWiredFragment fragment = new BindResultWiredFragment();
        return fragment;
    }

    @Override
    public void handleMsg(int t, Object result) {
        // 4: msgpack消息, 1017: 绑定cid的应答
        if (t == 4){
            RspMsgHeader rsp = (RspMsgHeader) result;
            if (rsp.msgId == 1017){
                BindingDevRsp r = (BindingDevRsp) result;
                if (r.ret == 0){
                    //成功
                    setState(2, r.cid);
                }else if( r.ret == 8 ){
                    //被他人绑定
                    setState(8, r.account);
                }else if (r.ret == 9 || r.ret == 200){
                    setState(3, r.cid);
                }
                else {
                    //绑定错误信息
                    setState(4, r.cid);
                }
            }
        }
    }

}
