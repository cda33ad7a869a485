package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

import java.util.List;

/**
 * Broadcast write int parameters
 */
public class V3xBroadcastWriteIntParamsOperation extends MasterDataPacketContent {

    public static final int OPERATION = 0x9111;

    public V3xBroadcastWriteIntParamsOperation(
            DataPacketContentCache cache) {
        super(cache);
    }

    /**
     * A parameter to write to one device.
     */
    public static class Param {
        /**
         * Instantiates a new Param.
         *
         * @param address the address
         * @param paramId the param id
         * @param value   the value
         */
        public Param(int address, int paramId, int value) {
            this.address = address;
            this.paramId = paramId;
            this.value = value;
        }

        /**
         * Gets address.
         *
         * @return the address
         */
        public int getAddress() {
            return address;
        }

        /**
         * Gets param id.
         *
         * @return the param id
         */
        public int getParamId() {
            return paramId;
        }

        /**
         * Gets value.
         *
         * @return the value
         */
        public int getValue() {
            return value;
        }

        private final int address;
        private final int paramId;
        private final int value;
    }

    /**
     * Entries keep insertion order and are never merged by id or address. Each one becomes its own
     * 7-byte item.
     */
    private final List<Param> params = ListUtils.newArrayList();

    /**
     * Adds a parameter to write.
     *
     * @param address the address
     * @param paramId the param id
     * @param value   the value
     */
    public void with(int address, int paramId, int value) {
        params.add(new Param(address, paramId, value));
    }

    /**
     * Adds a parameter to write; null is ignored.
     *
     * @param param the param
     */
    public void with(Param param) {
        if (param == null) {
            return;
        }
        params.add(param);
    }

    @Override
    public byte[] dump() {
        // Item layout is a 2-byte param id, a 1-byte address, then a 4-byte value. The header is
        // the 2-byte OPERATION followed by the 2-byte paramGroup. For 2 params the buffer is 4 +
        // 14 = 18 bytes.
        final int itemLen = 7;
        int contentLen = 4 + itemLen * params.size();
        byte[] res = new byte[contentLen];
        int offset = 0;
        SmallEndianByteUtils.intToBytes(OPERATION, res, offset, 2);
        offset += 2;
        SmallEndianByteUtils.intToBytes(paramGroup, res, offset, 2);
        offset += 2;

        for (Param param : params) {
            // Fields are written through SmallEndianByteUtils in this fixed order. The receiver
            // reads them by position, so do not reorder.
            SmallEndianByteUtils.intToBytes(param.paramId, res, offset, 2);
            offset += 2;
            // The address occupies a single byte, written through ByteUtils.intToByte.
            res[offset] = ByteUtils.intToByte(param.address);
            ++offset;
            SmallEndianByteUtils.intToBytes(param.value, res, offset, 4);
            offset += 4;
        }

        return res;
    }

    @Override
    public void reset() {
        // reset empties params only. paramGroup keeps its last value unless set again.
        params.clear();
    }

    /**
     * Sets param group.
     *
     * @param paramGroup the param group
     */
    public void setParamGroup(int paramGroup) {
        this.paramGroup = paramGroup;
    }

    /**
     * Gets param group.
     *
     * @return the param group
     */
    public int getParamGroup() {
        return paramGroup;
    }

    private int paramGroup;
}
