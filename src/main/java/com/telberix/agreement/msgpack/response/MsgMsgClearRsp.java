/*
 * Decodes the reply confirming that one camera's messages were deleted, using the result header
 * for five-digit ids.
 */
package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Messages of one camera deleted: msgId 16605.
 */
@Message
public class MsgMsgClearRsp extends BignumberRspMsgHeader {
    @Index(5)
    public String cid;
}
