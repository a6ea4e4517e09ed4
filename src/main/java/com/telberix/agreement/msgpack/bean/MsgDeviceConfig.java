/*
 * Decodes a camera's settings reply. Its fields follow RspMsgHeader's ret and msg, so indexes 5 to
 * 15 set their order in the msgpack array, and cid names the camera they belong to.
 */
package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Camera settings: msgId 1059 answers MsgCidGetReq, 1057 answers MsgCidSetReq. Cached per camera.
 */
@Message
public class MsgDeviceConfig extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public int warn_enable;
    @Index(7)
    public int led;
    @Index(8)
    public int direction;
    @Index(9)
    public String timezonestr;
    @Index(10)
    public int timezone;
    @Index(11)
    public int auto_record;
    @Index(12)
    public int location;
    @Index(13)
    public int isMobile;
    @Index(14)
    public int isNTSC;
    @Index(15)
    public String vid;

    public MsgDeviceConfig() {
    }
}
