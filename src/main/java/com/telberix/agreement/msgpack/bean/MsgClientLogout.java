package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Message;

/**
 * Logs the session out of the server: msgId 1040. No reply is awaited.
 */
@Message
public class MsgClientLogout extends MsgHeader {
    public MsgClientLogout() {
        msgId = 1040;
    }
}
