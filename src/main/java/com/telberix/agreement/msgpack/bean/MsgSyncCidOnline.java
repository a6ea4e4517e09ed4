package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A camera came online: msgId 1064. net is the network type, name the network name.
 */
@Message
public class MsgSyncCidOnline extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public int net;
    @Index(7)
    public String name;
    @Index(8)
    public String version;
}
