/*
 * Encodes a write request as one parameter-id byte followed by the raw value bytes. Callers set
 * the id and value and call dump to get the payload; reset clears both fields.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

/**
 * Write device parameter.
 */
public class V2xWriteDeviceParamOperation extends MasterDataPacketContent {

    public V2xWriteDeviceParamOperation(DataPacketContentCache cache) {
        super(cache);
    }

    public int getParamId() {
        return paramId;
    }

    public void setParamId(int paramId) {
        this.paramId = paramId;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    private int paramId;
    private byte[] value;

    @Override
    public byte[] dump() {
        // The null value is replaced in the field itself, so getValue returns an empty array after
        // dump.
        if (value == null) {
            value = new byte[0];
        }
        // Example: id 3 with a 2-byte value gives a 3-byte payload, with the id at index 0.
        byte[] res = new byte[value.length + 1];
        res[0] = ByteUtils.intToByte(paramId);
        System.arraycopy(value, 0, res, 1, value.length);
        return res;
    }

    @Override
    public void reset() {
        paramId = 0;
        value = null;
    }
}
