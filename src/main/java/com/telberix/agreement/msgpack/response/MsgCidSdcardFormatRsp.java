package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * SD card format result from a camera (caller): msgId 119.
 */
@Message
public class MsgCidSdcardFormatRsp extends RspMsgHeader {
    @Index(5)
    public int sdcard;
    @Index(6)
    public int err;
}
