package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import java.io.Serializable;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A doorbell's (caller) call records: msgId 1070.
 */
@Message
public class MsgBellCallListRsp extends RspMsgHeader {
    @Index(5)
    public List<BellCall> data;

    /**
     * One call; url is its picture.
     */
    @Message
    public static class BellCall implements Serializable {
        @Index(0)
        public String url;

        public BellCall() {
        }
    }
}
