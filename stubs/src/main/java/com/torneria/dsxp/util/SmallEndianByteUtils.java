// Stand-in for the host platform's SmallEndianByteUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

/**
 * Little-endian codec. Integer reads are zero-extended: fewer than 4 bytes never give a negative
 * value.
 */
public class SmallEndianByteUtils {

    private SmallEndianByteUtils() {
    }

    /** The first min(length, 4) bytes; null or empty gives 0. */
    public static int bytesToInt(byte[] bytes) {
        return bytes == null ? 0 : bytesToInt(bytes, 0, Math.min(bytes.length, 4));
    }

    public static int bytesToInt(byte[] bytes, int offset, int len) {
        return (int) bytesToLong(bytes, offset, Math.min(len, 4));
    }

    public static long bytesToLong(byte[] bytes, int offset, int len) {
        long value = 0;
        for (int i = Math.min(len, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public static float bytesToFloat(byte[] bytes, int offset, int len) {
        return Float.intBitsToFloat(bytesToInt(bytes, offset, len));
    }

    public static double bytesToDouble(byte[] bytes) {
        return Double.longBitsToDouble(bytesToLong(bytes, 0, 8));
    }

    public static byte[] intToBytes(int value) {
        byte[] res = new byte[4];
        intToBytes(value, res, 0, 4);
        return res;
    }

    public static void intToBytes(int value, byte[] target, int offset) {
        intToBytes(value, target, offset, 4);
    }

    /** The low len bytes of value, low byte first. */
    public static void intToBytes(int value, byte[] target, int offset, int len) {
        longToBytes(value, target, offset, Math.min(len, 4));
    }

    public static void longToBytes(long value, byte[] target, int offset, int len) {
        for (int i = 0; i < len; i++) {
            target[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static byte[] floatToBytes(float value) {
        return intToBytes(Float.floatToIntBits(value));
    }

    /** Writes 4 bytes and returns 4. */
    public static int floatToBytes(float value, byte[] target, int offset) {
        intToBytes(Float.floatToIntBits(value), target, offset, 4);
        return 4;
    }

    public static String intHex(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }
}
