package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Mount mode of a panoramic camera (caller): msgId 1117 with key "tly". value is "0" ceiling or "1"
 * wall.
 */
@Message
public class MsgDevGYROCfgRspTly extends RspMsgHeader {
    @Index(5)
    public String key;
    @Index(6)
    public String value;
}
