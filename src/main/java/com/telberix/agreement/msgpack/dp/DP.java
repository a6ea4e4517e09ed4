package com.telberix.agreement.msgpack.dp;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.MessagePackable;
import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.unpacker.Unpacker;

/**
 * Data points (DP): numbered values a camera keeps (for example 513 stream mode, 540 power
 * state). The DP messages share one header, MHeader: mId, caller, callee and a long seq that a
 * reply repeats. Message ids: 20200 QueryDP / 20201 QueryDPRsp, 20202 SetDP / 20203 SetDPRsp,
 * 20208 QueryListDp / 20209 its reply, 20210 and 20211 ReceivedDP (values a camera reports).
 */
public class DP {
    public static final int ID_QUERY = 20200;
    public static final int ID_QUERY_RSP = 20201;
    public static final int ID_SET = 20202;
    public static final int ID_SET_RSP = 20203;
    public static final int ID_QUERY_LIST = 20208;

    /**
     * The header of every DP message. source keeps the raw bytes of a received message so that
     * a subscriber can unpack the full message type from them.
     */
    @Message
    public static class MHeader implements Serializable {
        @Index(0)
        public int mId;
        @Index(1)
        public String caller;
        @Index(2)
        public String callee;
        @Index(3)
        public long seq;

        @Ignore
        public byte[] source;

        /**
         * Session of the account, the default caller of headers built afterwards.
         */
        @Ignore
        private static String session = "";

        @Ignore
        public static void setSession(String se) {
            session = se == null ? "" : se;
        }

        public MHeader() {
            caller = session;
            callee = "";
        }

        @Ignore
        public byte[] toByte() {
            try {
                return new MessagePack().write(this);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" +
                    "mId=" + mId +
                    ", caller='" + caller + '\'' +
                    ", callee='" + callee + '\'' +
                    ", seq=" + seq +
                    '}';
        }
    }

    /**
     * One DP: its id, its version (the time it was set, in ms) and its msgpack-packed value.
     */
    @Message
    public static class DPMsg implements Serializable {
        @Index(0)
        public long id;
        @Index(1)
        public long version;
        @Index(2)
        public byte[] value;

        public DPMsg() {
        }

        public DPMsg(long id, long version, byte[] value) {
            this.id = id;
            this.version = version;
            this.value = value;
        }

        @Override
        public String toString() {
            return "DPMsg{id=" + id + ", version=" + version + ", size=" + (value == null ? 0 : value.length) + "}";
        }
    }

    /**
     * A DP id to query, with the version to start from.
     */
    @Message
    public static class DPVersion implements Serializable {
        @Index(0)
        public long id;
        @Index(1)
        public long version;

        public DPVersion() {
        }

        public DPVersion(long id, long version) {
            this.id = id;
            this.version = version;
        }
    }

    /**
     * One stored value of a DP in a query reply.
     */
    @Message
    public static class DPValue implements Serializable {
        @Index(0)
        public long version;
        @Index(1)
        public byte[] value;

        public DPValue() {
        }

        public DPValue(long version, byte[] value) {
            this.version = version;
            this.value = value;
        }
    }

    /**
     * The values of one DP in a query reply, newest first. Packed as a plain array of DPValue.
     */
    public static class MapArray extends ArrayList<DPValue> implements MessagePackable {
        @Override
        public void writeTo(Packer pk) throws IOException {
            pk.writeArrayBegin(size());
            for (DPValue value : this) {
                pk.write(value);
            }
            pk.writeArrayEnd();
        }

        @Override
        public void readFrom(Unpacker u) throws IOException {
            clear();
            int n = u.readArrayBegin();
            for (int i = 0; i < n; i++) {
                add(u.read(DPValue.class));
            }
            u.readArrayEnd();
        }
    }

    /**
     * Queries the values of DPs of a camera (callee): msgId 20200, answered by QueryDPRsp. limit
     * is the number of values per DP, asc the order from the given version.
     */
    @Message
    public static class QueryDP extends MHeader {
        @Index(4)
        public int limit;
        @Index(5)
        public boolean asc;
        @Index(6)
        public List<DPVersion> list;

        public QueryDP() {
            mId = ID_QUERY;
        }

        public QueryDP setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public QueryDP setCallee(String callee) {
            this.callee = callee;
            return this;
        }

        public QueryDP setSeq(long seq) {
            this.seq = seq;
            return this;
        }

        public QueryDP setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public QueryDP setAse(boolean asc) {
            this.asc = asc;
            return this;
        }

        public QueryDP queryData(List<DPVersion> list) {
            this.list = list;
            return this;
        }
    }

    /**
     * Reply to QueryDP: msgId 20201, caller = the camera. map holds the values of each DP id
     * asked for; an id without values maps to an empty MapArray or is absent.
     */
    @Message
    public static class QueryDPRsp extends MHeader {
        @Index(4)
        public Map<Integer, MapArray> map = new HashMap<>();

        public QueryDPRsp() {
            mId = ID_QUERY_RSP;
        }
    }

    /**
     * Sets DPs of a camera (callee): msgId 20202, answered by SetDPRsp.
     */
    @Message
    public static class SetDP extends MHeader {
        @Index(4)
        public List<DPMsg> list;

        public SetDP() {
            mId = ID_SET;
        }

        public SetDP setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public SetDP setCallee(String callee) {
            this.callee = callee;
            return this;
        }

        public SetDP setSeq(long seq) {
            this.seq = seq;
            return this;
        }

        public SetDP setList(List<DPMsg> list) {
            this.list = list;
            return this;
        }
    }

    /**
     * The result of one DP of a SetDP: ret 0 is success.
     */
    @Message
    public static class DPMsgRet implements Serializable {
        @Index(0)
        public long id;
        @Index(1)
        public int ret;

        public DPMsgRet() {
        }

        public DPMsgRet(long id, int ret) {
            this.id = id;
            this.ret = ret;
        }
    }

    /**
     * Reply to SetDP: msgId 20203, caller = the camera, one result per DP set.
     */
    @Message
    public static class SetDPRsp extends MHeader {
        @Index(4)
        public List<DPMsgRet> rspList;

        public SetDPRsp() {
            mId = ID_SET_RSP;
        }
    }

    /**
     * Asks for the messages of several DP ids of a camera (callee) older than time: msgId 20208,
     * answered by 20209.
     */
    @Message
    public static class QueryListDp extends MHeader {
        @Index(4)
        public long time;
        @Index(5)
        public List<Integer> reqList;

        public QueryListDp() {
            mId = ID_QUERY_LIST;
        }
    }

    /**
     * DP values a camera (caller) reports on its own: msgId 20210 or 20211.
     */
    @Message
    public static class ReceivedDP extends MHeader {
        @Index(4)
        public List<DPMsg> list;
    }

    /**
     * Pan/tilt command, value of DP 537 (0x0219): direction 0 stops, 9 resets; angle is the
     * lens rotation angle of the camera.
     */
    @Message
    public static class DPCameraShakingMachine implements Serializable {
        @Index(0)
        public int direction;
        @Index(1)
        public int angle;
    }

    /**
     * Zoom step, value of DP 541: 1 zooms in, -1 out.
     */
    @Message
    public static class DPCameraFocus implements Serializable {
        @Index(0)
        public int zoom;
    }

    /**
     * The direction in which the pan/tilt head reached its limit (DP 539).
     */
    @Message
    public static class DPShakingMachineEnding implements Serializable {
        @Index(0)
        public int whichDirection;
    }
}
