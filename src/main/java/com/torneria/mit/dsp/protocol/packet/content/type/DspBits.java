/*
 * Holds a 32-bit value with a 32-bit mask and converts both to and from 8 bytes, mask first and
 * value second. `parse` reads the same layout `dump` writes, so `parse(dump())` gives back equal
 * fields.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;

public class DspBits implements DspDataType {

    public static DspBits parse(byte[] bytes) throws MitDspException {
        // Only the first eight bytes are read; a longer array is accepted and the rest is ignored.
        if (bytes.length < 8) {
            throw new MitDspException("Invalid bytes len:" + bytes.length);
        }

        int mask = SmallEndianByteUtils.bytesToInt(bytes, 0, 4);
        int val = SmallEndianByteUtils.bytesToInt(bytes, 4, 4);

        return new DspBits(mask, val);
    }

    private final int mask;
    private final int val;

    public DspBits(int mask, int val) {
        this.mask = mask;
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] dump() {
        byte[] bytes = new byte[8];
        SmallEndianByteUtils.intToBytes(mask, bytes, 0, 4);
        SmallEndianByteUtils.intToBytes(val, bytes, 4, 4);
        return bytes;
    }

    @Override
    public String toString() {
        // Prints in binary without leading zeros, value before mask: `val` 5 with `mask` 7 prints
        // "101&111".
        return Integer.toBinaryString(val) + "&" + Integer.toBinaryString(mask);
    }
}
