package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Changes the account info: msgId 1026, answered by AccountInfo (1027). A string left "" or a number
 * left -1 is not changed.
 */
@Message
public class MsgSetAccountinfoReq extends MsgHeader {
    @Index(3)
    public String sms_phone;
    @Index(4)
    public String code;
    @Index(5)
    public String alias;
    @Index(6)
    public int push_enable;
    @Index(7)
    public int vibrate;
    @Index(8)
    public int sound;
    @Index(9)
    public int wechatEnable;
    @Index(10)
    public String wechatOpenid;
    @Index(11)
    public String email;

    public MsgSetAccountinfoReq() {
        msgId = 1026;
        sms_phone = "";
        code = "";
        alias = "";
        push_enable = -1;
        vibrate = -1;
        sound = -1;
        wechatEnable = -1;
        wechatOpenid = "";
        email = "";
    }

    public MsgSetAccountinfoReq(String caller, String callee) {
        this();
        // An empty caller keeps the session.
        if (caller != null && !caller.isEmpty()) {
            this.caller = caller;
        }
        this.callee = callee;
    }
}
