/*
 * Defines the common msgpack header of message id, caller and callee, and encodes it with the
 * msgpack library. Indexes 0 to 2 fix the field order on the wire, and the static session string
 * becomes the caller of each header built after it is set.
 */
package com.telberix.agreement.msgpack.base;

import android.content.Context;

import com.ys.module.log.LogUtils;

import java.io.IOException;
import java.io.Serializable;

import org.msgpack.MessagePack;
import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class MsgHeader implements Serializable {
    /**
     * msg id
     */
    @Index(0)
    public int msgId;

    /**
     * caller, defaults to the session
     */
    @Index(1)
    public String caller;

    /**
     * callee
     */
    @Index(2)
    public String callee;




    /**
     * session id
     */
    @Ignore
    protected static String session = "";

    @Ignore
    public static void setSession(String se) {
        session = se;
    }

    public MsgHeader() {
        msgId = -1;
        // The caller is copied when the header is built, so setSession affects only headers
        // created later.
        caller = session;
        callee = "";
    }

    @Ignore
    public byte[] toBytes() {
        MessagePack msgpack = new MessagePack();
        try {
            // Returns null instead of throwing when encoding fails, so callers must check the
            // result.
            return msgpack.write(this);
        } catch (IOException e) {
            LogUtils.e("MsgHeader::"+e.toString());
        }
        return null;
    }

    @Ignore
    public Object fromBytes(byte[] msg, Context context) {
        MessagePack msgpack = new MessagePack();
        return null;
    }

    @Override
    @Ignore
    public String toString() {
        return "MsgHeader{" +
                "msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                '}';
    }
}
