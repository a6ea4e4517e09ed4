package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Server notice that a device changed state: msgId 1094. The list is only redrawn.
 */
@Message
public class MsgClientPushSimpleNotice extends RspMsgHeader {
}
