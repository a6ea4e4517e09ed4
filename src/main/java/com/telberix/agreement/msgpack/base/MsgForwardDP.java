package com.telberix.agreement.msgpack.base;

import com.telberix.agreement.msgpack.dp.DP;

import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Data points passed through the server to a camera (callee) and back: the app sends msgId
 * 20224, the camera answers with 20225 (caller = the camera) carrying the same seq. A camera may
 * also send 20224 on its own. Each DPMsg value is the camera's JSON text for that DP id.
 * action is a bit mask built by getAction: bit 1 set means the values are written, otherwise the
 * camera answers with its current values.
 */
@Message
public class MsgForwardDP extends MsgHeader {
    public static final int ID_FORWARD = 20224;
    public static final int ID_FORWARD_RSP = 20225;

    @Index(3)
    public long seq;
    @Index(4)
    public byte action;
    @Index(5)
    public List<DP.DPMsg> list;

    /**
     * A new forward request (20224); the caller fills callee, seq, action and list.
     */
    public static MsgForwardDP getForwordReq() {
        MsgForwardDP req = new MsgForwardDP();
        req.msgId = ID_FORWARD;
        return req;
    }

    /**
     * Sets one bit per argument: getAction(0, 2) is 0b101 (read), getAction(0, 1, 2) is 0b111
     * (write).
     */
    public static byte getAction(int... bits) {
        int action = 0;
        for (int bit : bits) {
            action |= 1 << bit;
        }
        return (byte) action;
    }

    @Override
    public String toString() {
        return "MsgForwardDP{" +
                "msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                ", seq=" + seq +
                ", action=" + action +
                ", list=" + list +
                '}';
    }
}
