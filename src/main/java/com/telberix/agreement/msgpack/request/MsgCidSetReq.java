/*
 * Packs one camera's full settings record at indexes 3 to 17; msgpack writes the fields in index
 * order, so renumbering them changes the wire layout.
 */
package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Changes a camera's settings: msgId 1056, answered by MsgDeviceConfig (1057). A field set to -1
 * (or "" for timezonestr) is left unchanged.
 */
@Message
public class MsgCidSetReq extends MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public int warn_enable;
    @Index(5)
    public int warn_begin_time;
    @Index(6)
    public int warn_end_time;
    @Index(7)
    public int warn_week;
    @Index(8)
    public int led;
    @Index(9)
    public int sound;
    @Index(10)
    public int direction;
    @Index(11)
    public String timezonestr;
    @Index(12)
    public int sound_long;
    @Index(13)
    public int sensitivity;
    @Index(14)
    public int auto_record;
    @Index(15)
    public int location;
    @Index(16)
    public int isMobile;
    @Index(17)
    public int isNTSC;

    /**
     * Sets only msgId, which leaves every int at 0 and timezonestr null, so each field meant to
     * stay unchanged must be set to -1 or "" explicitly.
     */
    public MsgCidSetReq() {
        msgId = 1056;
    }
}
