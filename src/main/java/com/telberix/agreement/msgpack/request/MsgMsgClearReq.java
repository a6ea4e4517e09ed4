package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Deletes every message of one camera: msgId 16604, answered by MsgMsgClearRsp (16605).
 */
@Message
public class MsgMsgClearReq extends MsgHeader {
    @Index(3)
    public String cid;

    public MsgMsgClearReq() {
        msgId = 16604;
    }
}
