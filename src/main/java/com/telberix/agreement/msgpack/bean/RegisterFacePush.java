package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Result of a face registration on a camera (caller): msgId 15011. result 0 is success.
 */
@Message
public class RegisterFacePush extends RspMsgHeader {
    @Index(5)
    public int result;

    public int getResult() {
        return result;
    }
}
