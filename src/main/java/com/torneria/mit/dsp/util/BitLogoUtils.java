package com.torneria.mit.dsp.util;

public class BitLogoUtils {
    private static final int SIZE = 64;

    /**
     * The default ESL image: 64x64 pixels, 1 bit each, 512 bytes, row-major, 8 pixels per byte with
     * the leftmost pixel in the most significant bit, 1 = foreground. A 2-pixel frame, a standing
     * block (the monolith) and the ground line it stands on.
     */
    public static final byte[] MONOLITH_LOGO = draw();

    private static byte[] draw() {
        byte[] bits = new byte[SIZE * SIZE / 8];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean frame = x < 2 || y < 2 || x >= SIZE - 2 || y >= SIZE - 2;
                boolean block = x >= 24 && x < 40 && y >= 10 && y < 50;
                boolean ground = x >= 8 && x < 56 && y >= 50 && y < 53;
                if (frame || block || ground) {
                    bits[(y * SIZE + x) / 8] |= (byte) (0x80 >>> (x % 8));
                }
            }
        }
        return bits;
    }
}
