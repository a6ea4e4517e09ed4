/*
 * Decodes the rename confirmation, which echoes the camera and its new name after the result
 * header.
 */
package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Camera renamed: msgId 1021.
 */
@Message
public class MsgSetCidAliasRsp extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public String alias;
}
