/*
 * Decodes the reply to the multi-parameter write. parse first matches the leading two bytes
 * against the write operation code. It then reads entries of a 2-byte id, a 1-byte result code, a
 * 2-byte length and the value bytes, storing each entry as an Item keyed by id for getItem.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

import java.util.Map;

/**
 * The operation result of writing the DSP slave existing parameters.
 */
public class V3xWriteDeviceParamResult extends SlaverDataPacketContent {

    public V3xWriteDeviceParamResult(DataPacketContentCache cache) {
        super(cache);
    }

    /**
     * Mutable record for one reply entry; val is null when the reply carried no value bytes.
     */
    public static class Item {
        public int paramId;
        public int code;
        public byte[] val;
    }

    private final Map<Integer, Item> params = MapUtils.newHashMap();

    @Override
    public void reset() {
        params.clear();
    }

    @Override
    public void parse(byte[] bytes, int offset) throws MitDspException {
        // Cleared first so that a reused instance holds only this reply's entries.
        params.clear();
        int index = offset;
        if (bytes == null || index < 0 || bytes.length - index < 2) {
            throw new MitDspException("No enough data for read operation, offset=" + offset);
        }
        int operation = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
        index += 2;

        if (operation != V3xWriteDeviceParamOperation.OPERATION) {
            throw new MitDspException("Unexpected operation:" + SmallEndianByteUtils.intHex(operation));
        }
        while (index < bytes.length) {
            if (bytes.length - index < 5) {
                throw new MitDspException("No enough data for read:bytes.len=" + bytes.length
                        + ", index=" + index);
            }
            int paramId = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
            index += 2;
            int code = ByteUtils.byteToInt(bytes[index++]);
            int len = SmallEndianByteUtils.bytesToInt(bytes, index, 2);
            index += 2;
            // The length is checked against the bytes left, so the copy below stays inside the
            // array.
            if (len > bytes.length - index) {
                throw new MitDspException("Invalid parameter length:" + len
                        + ", bytes.len=" + bytes.length + ", index=" + index);
            }
            byte[] val;

            // A zero length leaves val null and leaves index where it is, since no value bytes
            // follow.
            if (len <= 0) {
                val = null;
            } else {
                val = new byte[len];
                System.arraycopy(bytes, index, val, 0, len);
                index += len;
            }

            Item item = new Item();
            item.paramId = paramId;
            item.code = code;
            item.val = val;
            // A repeated id replaces the earlier Item.
            params.put(paramId, item);
        }
    }

    /**
     * Returns null for an id absent from the last parsed reply.
     */
    public Item getItem(int paramId) {
        return params.get(paramId);
    }
}
