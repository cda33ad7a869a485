/*
 * Wraps a raw byte array; `dump` and `getVal` both return that same array, not a copy.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

public class DspBytes implements DspDataType {
    private final byte[] val;

    public DspBytes(byte[] bytes) {
        this.val = bytes;
    }

    @Override
    public byte[] dump() {
        return val;
    }

    public byte[] getVal() {
        return val;
    }
}
