package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Password-reset mail sent: msgId 1061. email is the address it went to.
 */
@Message
public class MsgForgetPassByEmailRsp extends RspMsgHeader {
    @Index(5)
    public String email;
}
