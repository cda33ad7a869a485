/*
 * Decodes a write reply in which the byte at the offset is a result code and the remaining bytes
 * are kept as the value; reset clears both fields.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

/**
 * Write device parameter result
 */
public class V2xWriteDeviceParamResult extends SlaverDataPacketContent {

    public V2xWriteDeviceParamResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void parse(byte[] bytes, int offset) throws MitDspException {
        code = ByteUtils.byteToInt(bytes[offset++]);
        // The value runs to the end of the array, so 4 bytes at offset 1 give a code from index 1
        // and a 2-byte value.
        value = new byte[bytes.length - offset];
        System.arraycopy(bytes, offset, value, 0, value.length);
    }

    public int getCode() {
        return code;
    }

    public byte[] getValue() {
        return value;
    }

    private int   code;
    private byte[] value;

    @Override
    public void reset() {
        code = 0;
        value = null;
    }
}
