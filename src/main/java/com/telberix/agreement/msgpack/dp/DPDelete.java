package com.telberix.agreement.msgpack.dp;

import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Deletes stored values (messages) of a camera's data points: Req (msgId 20206) to the camera
 * (callee), answered by Rsp (20207) with the same seq. Each DPVersion names a DP id and the
 * version of the value to delete; version -1 deletes every value of that id. ret 0 is success.
 */
public class DPDelete {
    public static final int ID_DELETE = 20206;
    public static final int ID_DELETE_RSP = 20207;

    @Message
    public static class Req extends DP.MHeader {
        @Index(4)
        public List<DP.DPVersion> list;

        public Req() {
            mId = ID_DELETE;
        }
    }

    @Message
    public static class Rsp extends DP.MHeader {
        @Index(4)
        public int ret;

        public Rsp() {
            mId = ID_DELETE_RSP;
        }
    }
}
