package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Reads (flag 0) or sets (flag 1) the account's service area: msgId 16324, answered by
 * MIDClientGetServiceUrlRsp (16325).
 */
@Message
public class MIDClientGetServiceUrlReq extends MsgHeader {
    @Index(3)
    public String account;
    @Index(4)
    public String password;
    @Index(5)
    public String countryCode;
    @Index(6)
    public int flag;

    public MIDClientGetServiceUrlReq() {
        msgId = 16324;
    }
}
