/*
 * Decodes the unbind confirmation; the camera's cid follows ret and msg as array element 5.
 */
package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Camera unbound from the account: msgId 1019.
 */
@Message
public class MsgUnbindCidRsp extends RspMsgHeader {
    @Index(5)
    public String cid;
}
