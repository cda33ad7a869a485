/*
 * Immutable int value compared by its number: `hashCode` is the value itself, and `equals` holds
 * for any two `DspInt` with the same value. `dump` delegates to `SmallEndianByteUtils.intToBytes`.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.SmallEndianByteUtils;

public class DspInt implements DspDataType {

    public static DspInt valueOf(int val) {
        return new DspInt(val);
    }

    private final int val;

    public DspInt(int val) {
        this.val = val;
    }

    @Override
    public byte[] dump() {
        return SmallEndianByteUtils.intToBytes(val);
    }

    public int getVal() {
        return val;
    }

    @Override
    public int hashCode() {
        return val;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DspInt)) return false;
        DspInt other = (DspInt) obj;
        return other.val == val;
    }
}
