package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for a verification code: msgId 1001, answered by 1002. type 0 to register, 1 to reset the
 * password.
 */
@Message
public class MsgGetCodeReq extends MsgHeader {
    @Index(3)
    public String account;
    @Index(4)
    public int type;
    @Index(5)
    public int language_type;
    @Index(6)
    public String oem;

    public MsgGetCodeReq() {
        msgId = 1001;
    }
}
