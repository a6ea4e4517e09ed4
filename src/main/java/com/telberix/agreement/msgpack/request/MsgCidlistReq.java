package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Message;

/**
 * Asks for the account's camera list: msgId 1028, answered by MsgCidlistRsp (1029).
 */
@Message
public class MsgCidlistReq extends MsgHeader {
    public MsgCidlistReq() {
        msgId = 1028;
    }

    public MsgCidlistReq(String session) {
        this();
        caller = session;
    }
}
