/*
 * Packs a camera id and a display name after the message header, at indexes 3 and 4 in that order.
 */
package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Names a newly bound camera: msgId 16202, answered by MsgSetCidAliasRsp (1021).
 */
@Message
public class MIDClientSetCidAliasReq extends MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public String alias;

    public MIDClientSetCidAliasReq() {
        msgId = 16202;
    }

    public MIDClientSetCidAliasReq(String cid, String alias) {
        // Runs the default constructor first so msgId 16202 is set as well as the two fields.
        this();
        this.cid = cid;
        this.alias = alias;
    }
}
