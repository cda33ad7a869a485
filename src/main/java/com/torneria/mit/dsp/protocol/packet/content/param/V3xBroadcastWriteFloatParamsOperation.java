/*
 * Builds one payload that writes float parameters to several device addresses at once. Callers
 * queue entries with either with method and set the group; dump then writes the operation code,
 * the group and each entry in the order added. reset empties the queue but leaves the group, which
 * keeps its value until setParamGroup is called again.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

import java.util.List;

/**
 * Broadcast write floating-point parameters
 */
public class V3xBroadcastWriteFloatParamsOperation extends MasterDataPacketContent {

    public static final int OPERATION = 0x9211;

    public V3xBroadcastWriteFloatParamsOperation(DataPacketContentCache cache) {
        super(cache);
    }

    /**
     * Immutable entry pairing a target address and a parameter id with the float value to write.
     */
    public static class Param {
        public Param(int address, int paramId, float value) {
            this.address = address;
            this.paramId = paramId;
            this.value = value;
        }

        public int getAddress() {
            return address;
        }

        public int getParamId() {
            return paramId;
        }

        public double getValue() {
            return value;
        }

        private final int address;
        private final int paramId;
        private final float value;
    }

    private final List<Param> params = ListUtils.newArrayList();

    public void with(int address, int paramId, float value) {
        params.add(new Param(address, paramId, value));
    }

    public void with(Param param) {
        // Neither adder puts a null into the list, so dump never meets a null entry.
        if (param == null) {
            return;
        }
        params.add(param);
    }

    @Override
    public byte[] dump() {
        // Each entry takes 2 bytes of id, 1 address byte and 4 value bytes.
        final int itemLen = 7;
        // The 4 leading bytes hold the operation code and the group. Example: two entries give 4 +
        // 14 = 18 bytes.
        int contentLen = 4 + itemLen * params.size();
        byte[] res = new byte[contentLen];
        int offset = 0;
        SmallEndianByteUtils.intToBytes(OPERATION, res, offset, 2);
        offset += 2;
        SmallEndianByteUtils.intToBytes(paramGroup, res, offset, 2);
        offset += 2;

        for (Param param : params) {
            SmallEndianByteUtils.intToBytes(param.paramId, res, offset, 2);
            offset += 2;
            // Only a single byte of the address is written.
            res[offset] = ByteUtils.intToByte(param.address);
            ++offset;
            // offset advances by the count floatToBytes reports, which must be 4 for the entries
            // to fill the array sized above exactly.
            offset += SmallEndianByteUtils.floatToBytes(param.value, res, offset);
        }

        return res;
    }

    @Override
    public void reset() {
        params.clear();
    }

    /**
     * Gets the parameter group.
     * @return the parameter group
     */
    public int getParamGroup() {
        return paramGroup;
    }

    /**
     * Sets the parameter group.
     * @param paramGroup parameter group
     */
    public void setParamGroup(int paramGroup) {
        this.paramGroup = paramGroup;
    }

    private int paramGroup;
}
