package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Login result: msgId 1013 / 1015 (account), 1053 / 1055 (third-party), 1006 (register), 1008
 * (password reset). is_safe 1 when the account is bound to a phone or e-mail.
 */
@Message
public class LoginRsp extends RspMsgHeader {
    @Index(5)
    public String account;
    @Index(6)
    public String sessid;
    @Index(7)
    public int is_safe;
    @Index(8)
    public int is_upgrade;
    @Index(9)
    public int msg_count;
    @Index(10)
    public String url;
}
