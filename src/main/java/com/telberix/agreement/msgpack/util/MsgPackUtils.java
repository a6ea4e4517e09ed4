package com.telberix.agreement.msgpack.util;

import com.ys.module.log.LogUtils;

import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * msgpack (org.msgpack 0.6) helpers.
 *
 * How a message travels (the contract between the app, JniPlay and the server stand-in):
 * - A message is one msgpack array packed from an @Message bean: element i is the field marked
 *   @Index(i), superclass fields included. Element 0 is always the int msgId (MsgHeader.msgId,
 *   DP.MHeader.mId), 1 the caller and 2 the callee. Requests carry the session as caller and the
 *   camera cid (or "") as callee; replies carry the session as callee, and a camera's own
 *   messages its cid as caller.
 * - Replies with a result have int ret at 3 and String msg at 4 (RspMsgHeader, or
 *   BignumberRspMsgHeader for the five-digit 16xxx ids); their own fields start at 5.
 * - The DP family (msgIds 20200-20299, with 20224/20225 forward, 20260/20261 universal and
 *   20299 server push) has a long seq at 3 and its own fields from 4; a reply repeats the seq.
 * - To decode, the receiver reads element 0 (the msgId) first and then unpacks the whole array
 *   as the bean registered for that id (AppMsgManager). Elements past the bean's last field are
 *   skipped, and fields past the array's end keep their defaults.
 * - JniPlay sends the packed bytes as they are (framing is JniPlay's own) and hands each
 *   received message, and each connection event, to JniPlayCallbackManager.handleMsg(type,
 *   bytes) with type a CallMessageCallBack.MSG_TO_UI ordinal (MSGPACK_MESSAGE for a message).
 */
public class MsgPackUtils {
    private static final MessagePack MSGPACK = new MessagePack();

    public static byte[] pack(Object object) throws IOException {
        return MSGPACK.write(object);
    }

    /**
     * null when the object cannot be packed; the error is logged.
     */
    public static byte[] packNoThrow(Object object) {
        try {
            return MSGPACK.write(object);
        } catch (Exception e) {
            LogUtils.e("MsgPackUtils pack " + object + ": " + e);
            return null;
        }
    }

    public static <T> T unpack(byte[] bytes, Class<T> cls) throws IOException {
        if (bytes == null) {
            throw new IOException("no bytes to unpack as " + cls.getSimpleName());
        }
        try {
            return MSGPACK.read(bytes, cls);
        } catch (RuntimeException e) {
            // msgpack reports a type mismatch as an unchecked exception
            throw new IOException(e);
        }
    }

    /**
     * null when the bytes are missing or are not a cls.
     */
    public static <T> T unpackNoThrow(byte[] bytes, Class<T> cls) {
        try {
            return unpack(bytes, cls);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The bytes as a dynamic msgpack value, null when they are missing or invalid.
     */
    public static Value unpackValue(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return MSGPACK.read(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static String unpackStr(byte[] bytes) throws IOException {
        return unpack(bytes, String.class);
    }

    public static int unpackInt(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("no bytes to unpack as int");
        }
        try {
            return MSGPACK.read(bytes, Templates.TInteger);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public static boolean unpackBoolean(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("no bytes to unpack as boolean");
        }
        try {
            return MSGPACK.read(bytes, Templates.TBoolean);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * The message as readable text (for logs), "" when it cannot be read.
     */
    public static String unpackToStrNoThrow(byte[] bytes) {
        Value value = unpackValue(bytes);
        return value == null ? "" : value.toString();
    }
}
