/*
 * Packs a camera id and its new alias at indexes 3 and 4, the same layout as
 * MIDClientSetCidAliasReq but with msgId 1020.
 */
package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Renames a camera: msgId 1020, answered by MsgSetCidAliasRsp (1021).
 */
@Message
public class MsgSetCidAliasReq extends MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public String alias;

    public MsgSetCidAliasReq() {
        msgId = 1020;
    }

    public MsgSetCidAliasReq(String cid, String alias) {
        // Chains to the default constructor so msgId 1020 is kept.
        this();
        this.cid = cid;
        this.alias = alias;
    }
}
