/*
 * Immutable float value whose `dump` delegates to `SmallEndianByteUtils.floatToBytes`; `valueOf`
 * just calls the constructor.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.SmallEndianByteUtils;

public class DspFloat implements DspDataType {

    private final float val;

    public DspFloat(float val) {
        this.val = val;
    }

    public static DspFloat valueOf(float val) {
        return new DspFloat(val);
    }

    @Override
    public byte[] dump() {
        return SmallEndianByteUtils.floatToBytes(val);
    }

    public float getVal() {
        return val;
    }
}
