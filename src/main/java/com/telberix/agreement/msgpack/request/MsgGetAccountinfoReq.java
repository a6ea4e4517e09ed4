package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Message;

/**
 * Reads the account info: msgId 1024, answered by AccountInfo (1025).
 */
@Message
public class MsgGetAccountinfoReq extends MsgHeader {
    public MsgGetAccountinfoReq() {
        msgId = 1024;
    }
}
