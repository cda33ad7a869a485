package com.torneria.mit.dsp.protocol.packet.content.param;

/**
 * One record of a V3x parameter reply: the raw result code (0 = OK, see DspOperationResCode) and
 * the value bytes, an empty array for a zero length. A failed record still has both.
 */
public class DspParamItem {
    private byte code;
    private byte[] value;

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
