package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Lens config of a panoramic camera (caller): msgId 1117 with key "round". value is the Details
 * JSON.
 */
@Message
public class MsgDevGYROCfgRspRound extends RspMsgHeader {
    @Index(5)
    public String key;
    @Index(6)
    public String value;
}
