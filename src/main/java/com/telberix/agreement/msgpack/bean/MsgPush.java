package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Device event push: msgId 1066. push_type 3 alarm (objects: detected kinds, 1 = human),
 * 7 SD card out, 13 SD card in, 11 new version, 14 device removed, 18/19 door sensor.
 */
@Message
public class MsgPush extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public int push_type;
    @Index(7)
    public int err;
    @Index(8)
    public String version;
    @Index(9)
    public int[] objects;
}
