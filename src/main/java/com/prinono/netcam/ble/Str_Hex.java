package com.prinono.netcam.ble;

/**
 * Byte array to hex text, for logging BLE characteristic values.
 */
public class Str_Hex {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Hex pairs separated by spaces, e.g. {0xF1, 0x00} gives "F1 00". Null gives "".
     */
    public static String bytetoString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            appendHex(sb, bytes[i]);
        }
        return sb.toString();
    }

    /**
     * Hex pairs without separators, e.g. {0xF1, 0x00} gives "F100". Null gives "".
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            appendHex(sb, b);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuilder sb, byte b) {
        sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
    }
}
