/*
 * Packs one camera id at index 3 after the message header.
 */
package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reads a camera's settings: msgId 1058, answered by MsgDeviceConfig (1059).
 */
@Message
public class MsgCidGetReq extends MsgHeader {
    @Index(3)
    public String cid;

    public MsgCidGetReq() {
        msgId = 1058;
    }

    public MsgCidGetReq(String cid) {
        // Chains to the default constructor so msgId stays 1058 when a cid is given.
        this();
        this.cid = cid;
    }
}
