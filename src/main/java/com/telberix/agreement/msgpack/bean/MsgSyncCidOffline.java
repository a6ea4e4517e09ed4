/*
 * Carries only the id of the camera that went offline, read from msgpack position 5.
 */
package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A camera went offline: msgId 1065.
 */
@Message
public class MsgSyncCidOffline extends RspMsgHeader {
    @Index(5)
    public String cid;
}
