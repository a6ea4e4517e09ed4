package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Binds a camera to the account: msgId 1016, answered by BindingDevRsp (1017). bindCode is a
 * one-time bind code; timezone is a zone id such as "Asia/Shanghai".
 */
@Message
public class MsgBindCidReq extends MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public int is_rebind;
    @Index(5)
    public String timezone;
    @Index(6)
    public String alias;
    @Index(7)
    public String mac;
    @Index(8)
    public String bindCode;

    public MsgBindCidReq() {
        msgId = 1016;
    }

    public MsgBindCidReq(String cid) {
        this();
        this.cid = cid;
    }
}
