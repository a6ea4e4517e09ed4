package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A camera (caller) reports its network type: msgId 113.
 */
@Message
public class MsgClientReportSim extends RspMsgHeader {
    @Index(5)
    public int net;
}
