/*
 * Carries the download address, read as the single field at msgpack position 5.
 */
package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Latest firmware / app download address: msgId 1068.
 */
@Message
public class MsgSyncUrl extends RspMsgHeader {
    @Index(5)
    public String url;
}
