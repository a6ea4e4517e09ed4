package com.telberix.agreement.msgpack.base;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Raw data a camera (caller) sends through the server to the app: msgId 20000. cids names the
 * cameras the data is about, data is the payload (for example the SIM card's ICCID text).
 */
@Message
public class MsgForwardData extends MsgHeader {
    @Index(3)
    public String[] cids;
    @Index(4)
    public byte[] data;

    public MsgForwardData() {
        msgId = 20000;
        cids = new String[0];
        data = new byte[0];
    }
}
