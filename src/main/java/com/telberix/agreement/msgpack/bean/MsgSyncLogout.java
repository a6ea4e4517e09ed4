package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * The server ended the session: msgId 1009. trigger_id 1007 or 1010 means the password
 * was changed.
 */
@Message
public class MsgSyncLogout extends RspMsgHeader {
    @Index(5)
    public int trigger_id;
}
