/*
 * Describes a bitmap as colors, size and raw image bytes, which `dump` writes behind a 12-byte
 * header. Each instance draws a unique key from a shared counter when constructed. That key alone
 * drives `equals`, `hashCode` and `toString`, so two images built from the same bytes are still
 * unequal. The `valueOf` overloads fill in 64 by 64 and opaque black on opaque white when these
 * are not given.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.util.BitLogoUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class DspImage implements DspDataType {
    public static final int DEFAULT_WIDTH = 64;
    public static final int DEFAULT_HEIGHT = 64;

    // must be initialized before DEFAULT, whose construction draws a key from it
    private static final AtomicInteger NEXT_IMAGE_KEY = new AtomicInteger();

    public static final DspImage DEFAULT = valueOf(BitLogoUtils.MONOLITH_LOGO, DEFAULT_WIDTH, DEFAULT_HEIGHT, 0xFF000000, 0xFFFFFFFF);

    public static DspImage valueOf(byte[] image) {
        return valueOf(image, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static DspImage valueOf(byte[] image, int width, int height) {
        return valueOf(image, width, height, 0xFF000000, 0xFFFFFFFF);
    }

    public static DspImage valueOf(byte[] image, int width, int height, int foregroundColor, int backgroundColor) {
        return new DspImage(foregroundColor, backgroundColor, width, height, image);
    }

    /**
     * `getAndIncrement` hands out 0, 1, 2 and so on in creation order, and concurrent
     * constructions get distinct keys.
     */
    private final int key = NEXT_IMAGE_KEY.getAndIncrement();
    private final int foregroundColor;
    private final int backgroundColor;
    private final int width;
    private final int height;
    private final byte[] image;


    public DspImage(int foregroundColor, int backgroundColor, int width, int height, byte[] image) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.width = width;
        this.height = height;
        // The array is stored as passed, so later changes by the caller show up in `getImage` and
        // `dump`.
        this.image = image;
    }

    public int getKey() {
        return key;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getImage() {
        return image;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DspImage)) return false;
        DspImage other = (DspImage) obj;
        return Objects.equals(key, other.key);
    }

    @Override
    public byte[] dump() {
        int imageLen = image == null ? 0 : image.length;
        // The header is foreground color 4 bytes, background color 4, width 2 and height 2,
        // followed by the image bytes. A null image gives a 12-byte array holding only the header.
        byte[] res = new byte[12 + imageLen];

        SmallEndianByteUtils.intToBytes(foregroundColor, res, 0, 4);
        SmallEndianByteUtils.intToBytes(backgroundColor, res, 4, 4);
        SmallEndianByteUtils.intToBytes(width, res, 8, 2);
        SmallEndianByteUtils.intToBytes(height, res, 10, 2);
        if (imageLen > 0) {
            System.arraycopy(image, 0, res, 12, imageLen);
        }
        return res;
    }

    @Override
    public String toString() {
        return "DspImage:" + key;
    }
}
