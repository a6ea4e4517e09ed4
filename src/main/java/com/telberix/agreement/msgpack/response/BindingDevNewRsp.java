package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Bind result, new style: msgId 16201. ret 0 bound; otherwise account may name the account
 * that holds the camera.
 */
@Message
public class BindingDevNewRsp extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public String account;
}
