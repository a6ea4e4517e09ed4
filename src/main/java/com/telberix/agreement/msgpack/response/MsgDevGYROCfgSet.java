package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Sets a panoramic camera's (callee) mount mode: msgId 1118, answered by MsgDevGYROCfgRspTly
 * (1117). key "tly", mode "0" ceiling or "1" wall.
 */
@Message
public class MsgDevGYROCfgSet extends MsgHeader {
    @Index(3)
    public String mode;
    @Index(4)
    public String key;

    public MsgDevGYROCfgSet() {
        msgId = 1118;
    }
}
