package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Marks one camera's messages read: msgId 16606, answered by 16607.
 */
@Message
public class MsgMsgIgnoreReq extends MsgHeader {
    @Index(3)
    public String cid;

    public MsgMsgIgnoreReq() {
        msgId = 16606;
    }
}
