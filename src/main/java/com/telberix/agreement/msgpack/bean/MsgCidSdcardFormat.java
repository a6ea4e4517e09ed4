package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Message;

/**
 * Asks a camera to format its SD card: msgId 118, answered by MsgCidSdcardFormatRsp (119).
 */
@Message
public class MsgCidSdcardFormat extends MsgHeader {
    public MsgCidSdcardFormat() {
        msgId = 118;
    }

    public MsgCidSdcardFormat(String cid) {
        this();
        callee = cid;
    }
}
