package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks the server to mail a password-reset link: msgId 1060, answered by MsgForgetPassByEmailRsp
 * (1061).
 */
@Message
public class MsgForgetPassByEmailReq extends MsgHeader {
    @Index(3)
    public int language_type;
    @Index(4)
    public String account;
    @Index(5)
    public String oem;

    public MsgForgetPassByEmailReq() {
        msgId = 1060;
    }

    public MsgForgetPassByEmailReq(String caller, String callee) {
        this();
        // An empty caller keeps the session.
        if (caller != null && !caller.isEmpty()) {
            this.caller = caller;
        }
        this.callee = callee;
    }
}
