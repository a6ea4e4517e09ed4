package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Binds a camera (callee) to the account, new style: msgId 16200, answered by BindingDevNewRsp
 * (16201). random is a one-time bind code; pid the product type.
 */
@Message
public class ClientBindCidReq extends MsgHeader {
    @Index(3)
    public int rebind;
    @Index(4)
    public String mac;
    @Index(5)
    public String vid;
    @Index(6)
    public String random;
    @Index(7)
    public String sn;
    @Index(8)
    public int pid;

    public ClientBindCidReq() {
        msgId = 16200;
    }

    @Ignore
    public byte[] toByte() {
        return toBytes();
    }
}
