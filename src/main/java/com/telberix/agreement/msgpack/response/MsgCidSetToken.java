package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Registers the phone's push token for the session: msgId 1046. An empty token, as sent on
 * logout, stops the pushes.
 */
@Message
public class MsgCidSetToken extends MsgHeader {
    @Index(3)
    public String token;

    public MsgCidSetToken() {
        msgId = 1046;
        token = "";
    }
}
