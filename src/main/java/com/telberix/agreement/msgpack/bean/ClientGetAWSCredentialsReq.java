/*
 * Builds the credential request for one OSS region; each instance takes its seq from a counter
 * shared across the process that starts at 1, so a reply can be matched to it by seq.
 */
package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.MsgHeader;

import java.util.concurrent.atomic.AtomicLong;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for OSS STS credentials of one region: msgId 16306, answered by
 * ClientGetAWSCredentialsRsp (16307) with the same seq.
 */
@Message
public class ClientGetAWSCredentialsReq extends MsgHeader {
    @Ignore
    private static final AtomicLong SEQ = new AtomicLong();

    @Index(3)
    public long seq;
    @Index(4)
    public int regionType;

    public ClientGetAWSCredentialsReq() {
        msgId = 16306;
        seq = SEQ.incrementAndGet();
    }

    /**
     * Calls this() first so msgId and a fresh seq are set before regionType.
     */
    public ClientGetAWSCredentialsReq(int regionType) {
        this();
        this.regionType = regionType;
    }

    @Ignore
    public byte[] toByte() {
        return toBytes();
    }
}
