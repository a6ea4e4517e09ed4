package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reads a panoramic camera's (callee) mount config: msgId 1116, answered by 1117. key "tly" asks for
 * the mount mode (MsgDevGYROCfgRspTly), "round" for the lens config (MsgDevGYROCfgRspRound).
 */
@Message
public class MsgDevGYROCfgReq extends MsgHeader {
    @Index(3)
    public String key;

    public MsgDevGYROCfgReq() {
        msgId = 1116;
    }

    public MsgDevGYROCfgReq(String cid, String key) {
        this();
        callee = cid;
        this.key = key;
    }
}
