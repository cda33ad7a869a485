/*
 * Colored text for display, made of a font color, a background color and a string. `dump` encodes
 * it as an 8-byte color header followed by the text in `MitDspConstants.DEFAULT_CHARSET`. A null
 * string is replaced by "[---]" at construction, so the text is never null afterwards. Equality
 * and hashing both use the text and the two colors.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;

import java.util.Objects;

public class DspText implements DspDataType {
    public static final DspText DEFAULT = new DspText(0xFF000000, 0xFFFFFF, "[---]");

    public static DspText valueOf(String text) {
        return valueOf(text, 0xFF000000, 0xFFFFFF);
    }

    public static DspText valueOf(String text, int color) {
        // This one-color form passes 0 as the background, while the single-argument form uses
        // 0xFFFFFF.
        return valueOf(text, color, 0);
    }

    public static DspText valueOf(String text, int color, int bgColor) {
        return new DspText(color, bgColor, text);
    }

    private final int fontColor;
    private final int backgroundColor;
    private final String text;

    public DspText(int fontColor, int backgroundColor, String text) {
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
        this.text = text == null ? "[---]" : text;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    @Override
    public byte[] dump() {
        byte[] textBytes = text.getBytes(MitDspConstants.DEFAULT_CHARSET);
        // The font color goes at offset 0, the background at offset 4 and the text bytes from
        // offset 8, so text encoding to 3 bytes gives an 11-byte array.
        byte[] res = new byte[8 + textBytes.length];
        SmallEndianByteUtils.intToBytes(fontColor, res, 0);
        SmallEndianByteUtils.intToBytes(backgroundColor, res, 4);
        System.arraycopy(textBytes, 0, res, 8, textBytes.length);

        return res;
    }

    @Override
    public int hashCode() {
        // Sums the text hash and both colors, matching `equals`, which compares the same three
        // fields.
        int hash = 0;
        hash += text.hashCode();
        hash += fontColor;
        hash += backgroundColor;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DspText)) return false;
        DspText other = (DspText) obj;

        if (!Objects.equals(other.text, text)) return false;

        return fontColor == other.fontColor && backgroundColor == other.backgroundColor;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
