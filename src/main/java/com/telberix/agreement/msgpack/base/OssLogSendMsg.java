/*
 * Msgpack message that adds a request id and the nested log upload parameters on top of MsgHeader.
 * Its own indexes start at 3.
 */
package com.telberix.agreement.msgpack.base;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class OssLogSendMsg extends MsgHeader {
    @Index(3)
    public int reqId;
    @Index(4)
    public LogUploadMsg logUploadMsg;

    @Override
    public String toString() {
        // reqId is not included in this string.
        return "OssLogSendMsg{" +
                "logUploadMsg=" + logUploadMsg +
                ", msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                '}';
    }
}
