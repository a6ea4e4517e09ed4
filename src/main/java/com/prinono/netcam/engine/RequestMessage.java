package com.prinono.netcam.engine;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Builds requests about one camera that have no class of their own.
 */
public class RequestMessage {

    /**
     * A request naming one camera: its cid at index 3, and as callee.
     */
    @Message
    public static class CidRequest extends MsgHeader {
        @Index(3)
        public String cid;

        public CidRequest() {
        }

        CidRequest(int msgId, String cid) {
            this.msgId = msgId;
            this.callee = cid;
            this.cid = cid;
        }
    }

    /**
     * Removes the camera from the account: msgId 1018, answered by MsgUnbindCidRsp (1019).
     */
    public static MsgHeader getMsgUnbindCidReq(String cid) {
        return new CidRequest(1018, cid);
    }

    /**
     * Asks for the camera's status (model, network, MAC, versions): msgId 1067, answered by
     * MsgStatusSdcardToClient with the same id.
     */
    public static MsgHeader getDeviceInfo(String cid) {
        return new CidRequest(1067, cid);
    }
}
