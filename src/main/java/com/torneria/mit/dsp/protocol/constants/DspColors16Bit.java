/*
 * Supplies RGB565 color values derived from ARGB constants, plus a TRANSPARENT marker.
 */
package com.torneria.mit.dsp.protocol.constants;

public class DspColors16Bit {
    public static final int MODE = 2;
    public static final int TRANSPARENT = 0xffffff;
    public static final int BLACK = from32Bit(0xff000000);
    public static final int WHITE = from32Bit(0xffffffff);
    public static final int RED = from32Bit(0xffff0000);
    public static final int YELLOW = from32Bit(0xffff8800);
    public static final int GRAY = from32Bit(0xff808080);


    // Converts an ARGB color to RGB565
    public static int from32Bit(int color) {
        // Drops alpha and keeps the top 5 red, 6 green and 5 blue bits. For example, 0xffff8800
        // gives 0xf800 | 0x0440 | 0 = 0xfc40.
        int red = (color & 0x00f80000) >> 8;
        int green = (color & 0x0000fc00) >> 5;
        int blue = (color & 0x000000f8) >> 3;
        return red | green | blue;
    }
}
