package com.telberix.agreement.msgpack.base;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A reply of the newer services, whose msgIds are five-digit numbers (16xxx, for example the
 * message list 16601): the same layout as RspMsgHeader, ret at 3 and msg at 4, subclass fields
 * from index 5.
 */
@Message
public class BignumberRspMsgHeader extends MsgHeader {
    @Index(3)
    public int ret;
    @Index(4)
    public String msg;

    @Override
    public String toString() {
        return "BignumberRspMsgHeader{" +
                "msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                '}';
    }
}
