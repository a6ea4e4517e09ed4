// Stand-in: the wire framing shared by the JniPlay replacement (client side) and CloudServerStub
// (server side). Each message is a 4-byte big-endian length followed by that many msgpack bytes.
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Framing {

    /** Frames longer than this are refused, so a bad length cannot exhaust memory. */
    public static final int MAX_FRAME = 8 * 1024 * 1024;

    private Framing() {
    }

    /** Writes one frame and flushes. Callers serialise writes to the same stream. */
    public static void write(OutputStream out, byte[] payload) throws IOException {
        int n = payload.length;
        byte[] frame = new byte[4 + n];
        frame[0] = (byte) (n >>> 24);
        frame[1] = (byte) (n >>> 16);
        frame[2] = (byte) (n >>> 8);
        frame[3] = (byte) n;
        System.arraycopy(payload, 0, frame, 4, n);
        out.write(frame);
        out.flush();
    }

    /** Reads one frame; returns null at a clean end of stream before a new frame starts. */
    public static byte[] read(InputStream in) throws IOException {
        DataInputStream din = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
        int b0 = din.read();
        if (b0 < 0) {
            return null;
        }
        int n = (b0 << 24) | (din.readUnsignedByte() << 16) | (din.readUnsignedByte() << 8) | din.readUnsignedByte();
        if (n < 0 || n > MAX_FRAME) {
            throw new IOException("bad frame length " + n);
        }
        byte[] payload = new byte[n];
        try {
            din.readFully(payload);
        } catch (EOFException e) {
            throw new IOException("stream ended inside a frame", e);
        }
        return payload;
    }
}
