/*
 * Builds a request to write several parameters, each a typed value keyed by id, with the value's
 * own dump supplying its bytes. dump makes two passes. The first serializes each value and sums
 * the sizes; the second writes the operation code followed by the id, length and bytes of each
 * entry.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDataType;

import java.util.Map;

/**
 * The operation of writing the DSP slave existing parameters (multiple).
 */
public class V3xWriteDeviceParamOperation extends MasterDataPacketContent {

    public V3xWriteDeviceParamOperation(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        params.clear();
    }

    public V3xWriteDeviceParamOperation with(int paramId, DspDataType value) {
        // Keys are unique, so writing an id again replaces its earlier value.
        params.put(paramId, value);
        return this;
    }

    public V3xWriteDeviceParamOperation with(
            Map<Integer, ? extends DspDataType> params) {
        this.params.putAll(params);
        return this;
    }

    public static final int OPERATION = 0x1f10;

    private final Map<Integer, DspDataType> params = MapUtils.newHashMap();

    @Override
    public byte[] dump() {
        int len = 2;
        Map<Integer, byte[]> paramBytes = MapUtils.newHashMap();

        // Each value is dumped only once here, and the same bytes are reused below so the computed
        // size matches what is written.
        for (Map.Entry<Integer, DspDataType> entry : params.entrySet()) {
            DspDataType paramVal = entry.getValue();

            // Null values are skipped and take no space.
            if (paramVal == null) {
                continue;
            }
            final byte[] bytes = paramVal.dump();

            paramBytes.put(entry.getKey(), bytes);
            // Each entry adds a 2-byte id, a 2-byte length and its value. Example: one 4-byte
            // value gives 2 + 8 = 10 bytes.
            len += (bytes.length + 2 + 2);
        }

        final byte[] bytes = new byte[len];
        int index = 0;
        SmallEndianByteUtils.intToBytes(OPERATION, bytes, index, 2);
        index += 2;

        // Entries are written in the hash map's iteration order, not the order they were added.
        for (Map.Entry<Integer, byte[]> entry : paramBytes.entrySet()) {
            int paramId = entry.getKey();
            byte[] paramVal = entry.getValue();

            if (paramVal == null) {
                continue;
            }
            SmallEndianByteUtils.intToBytes(paramId, bytes, index, 2);
            index += 2;
            SmallEndianByteUtils.intToBytes(paramVal.length, bytes, index,
                    2);
            index += 2;

            System.arraycopy(paramVal, 0, bytes, index, paramVal.length);
            index += paramVal.length;
        }

        return bytes;
    }
}
