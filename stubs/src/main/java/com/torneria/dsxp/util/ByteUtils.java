// Stand-in for the host platform's ByteUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

public class ByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private ByteUtils() {
    }

    /** Hex of the low byte, e.g. 0x21 gives "21". */
    public static String byteHex(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /** Space-separated hex of every byte; "null" for null. */
    public static String byteHex(byte[] bytes) {
        return bytes == null ? "null" : byteHex(bytes, 0, bytes.length);
    }

    public static String byteHex(byte[] bytes, int offset, int len) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = offset; i < offset + len; i++) {
            if (i > offset) {
                sb.append(' ');
            }
            sb.append(byteHex(bytes[i]));
        }
        return sb.toString();
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    /** Unsigned: 0..255. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte[] subArray(byte[] src, int offset, int len) {
        byte[] res = new byte[len];
        System.arraycopy(src, offset, res, 0, len);
        return res;
    }

    public static String intToBin(int value) {
        return Integer.toBinaryString(value);
    }
}
