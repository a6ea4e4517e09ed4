package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Message;

/**
 * Asks for the message list with unread counts: msgId 16600, answered by MsgMsgCountRsp
 * (16601).
 */
@Message
public class MsgMsgCountReq extends MsgHeader {
    public MsgMsgCountReq() {
        msgId = 16600;
    }
}
