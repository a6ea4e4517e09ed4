package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A camera (caller) reports its SD card: msgId 114. sdcard 0 none, 1 present; err 0 healthy.
 */
@Message
public class MsgSyncSdcard extends RspMsgHeader {
    @Index(5)
    public int sdcard;
    @Index(6)
    public int err;
}
