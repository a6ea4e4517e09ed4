package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Bind result: msgId 1017. ret 0 bound, 8 bound by another account (named in account),
 * 9 or 200 camera unknown.
 */
@Message
public class BindingDevRsp extends RspMsgHeader {
    @Index(5)
    public String cid;
    @Index(6)
    public String account;
}
