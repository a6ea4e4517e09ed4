package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Account info reply: msgId 1025 (get) and 1027 (set). Cached as the current account.
 */
@Message
public class AccountInfo extends RspMsgHeader {
    @Index(5)
    public String sms_phone;
    @Index(6)
    public String alias;
    @Index(7)
    public int vibrate;
    @Index(8)
    public int sound;
    @Index(9)
    public String email;
    @Index(10)
    public int vid;

    public AccountInfo() {
    }
}
