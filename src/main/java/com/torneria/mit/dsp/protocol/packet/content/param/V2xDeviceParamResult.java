/*
 * Decodes a reply payload in which the byte at the offset is a parameter id and the remaining
 * bytes are the parameter value. parse fills both fields, and reset clears them so the instance
 * can be reused.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

/**
 * Dsp device parameter, result.
 */
public class V2xDeviceParamResult extends SlaverDataPacketContent {

    public V2xDeviceParamResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        param = null;
        paramId = 0;
    }

    @Override
    public void parse(byte[] bytes, int offset) throws MitDspException {
        if (bytes == null) {
            throw new MitDspException("Can not read content from null!");
        }

        // Example: 5 bytes with offset 2 give dataLen 2, with the id at index 2 and the value at
        // indexes 3 and 4. An offset at or past the end of the array makes this negative.
        int dataLen = bytes.length - offset - 1;// minus the parameter id byte.

        if (dataLen < 0) {
            throw new MitDspException("No enough data for read:bytes.len=" + bytes.length
                    + ", offset=" + offset);
        }
        paramId = bytes[offset++];
        // An id with nothing after it yields a zero-length value, not null.
        param = new byte[dataLen];
        if (dataLen > 0) {
            System.arraycopy(bytes, offset, param, 0, dataLen);
        }
    }

    private byte       paramId;
    private byte[]     param;

    /**
     * Get parameter id.
     * 
     * @return parameter id
     */
    public byte getParamId() {
        return paramId;
    }

    /**
     * Get parameter value.
     * 
     * @return parameter value
     */
    public byte[] getParam() {
        return param;
    }
}
