package com.telberix.agreement.msgpack.base;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A server reply with a result: ret 0 is success, any other value an error code (for example
 * 122 invalid session, 161 wrong password); msg is the server's text for it. Subclasses add
 * their fields from index 5.
 */
@Message
public class RspMsgHeader extends MsgHeader {
    @Index(3)
    public int ret;
    @Index(4)
    public String msg;

    @Override
    public String toString() {
        return "RspMsgHeader{" +
                "msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                '}';
    }
}
