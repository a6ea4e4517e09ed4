package com.telberix.agreement.msgpack.base;

import com.telberix.agreement.manage.DPManager;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A typed request to the server's general service, outside the fixed message set: the app sends
 * Request (msgId 20260) with a type and a msgpack-packed argument, the server answers with
 * Respone (msgId 20261) carrying the same seq and type and the msgpack-packed result in rsp.
 * Types used: 2 vid info, 3 region of each cid, 14 OSS token, 26 vid and AI product secrets,
 * 1 web service address (RobotAddressV2).
 */
@Message
public class UniversalMsg extends MsgHeader {
    public static final int ID_REQUEST = 20260;
    public static final int ID_RESPONE = 20261;

    @Index(3)
    public long seq;

    @Message
    public static class Request extends UniversalMsg {
        @Index(4)
        public int typeID;
        @Index(5)
        public byte[] data;

        public Request() {
            msgId = ID_REQUEST;
        }

        /**
         * A request of the given type with a fresh seq.
         */
        public Request(int type, byte[] data) {
            this();
            this.seq = DPManager.getRandomSeq();
            this.typeID = type;
            this.data = data;
        }

        public Request(String caller, String callee, long seq, int type, byte[] data) {
            this();
            this.caller = caller;
            this.callee = callee;
            this.seq = seq;
            this.typeID = type;
            this.data = data;
        }
    }

    @Message
    public static class Respone extends UniversalMsg {
        @Index(4)
        public int typeID;
        @Index(5)
        public byte[] rsp;

        public Respone() {
            msgId = ID_RESPONE;
        }
    }
}
