/*
 * Builds a request to read a set of parameters. Ids are collected through the chaining with
 * methods, and dump writes the operation code followed by each id as two bytes through
 * SmallEndianByteUtils. reset and clear both empty the set.
 */
package com.torneria.mit.dsp.protocol.packet.content.param;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Read device parameter.
 */
public class V3xReadDeviceParamOperation extends MasterDataPacketContent {

    public static final int OPERATION = 0x0f10;

    /**
     * the constructor of {@link V3xReadDeviceParamOperation}
     * 
     * @param cache DataPacketContentCache
     */
    public V3xReadDeviceParamOperation(DataPacketContentCache cache) {
        super(cache);
    }

    /**
     * Because this is a set, an id added twice is requested only once. The field is public and can
     * also be changed directly.
     */
    public final Set<Integer> paramIds = new HashSet<Integer>();

    @Override
    public void reset() {
        paramIds.clear();
    }

    public V3xReadDeviceParamOperation with(int paramId) {
        paramIds.add(paramId);
        return this;
    }

    public V3xReadDeviceParamOperation with(Collection<Integer> paramIds) {
        this.paramIds.addAll(paramIds);
        return this;
    }

    public V3xReadDeviceParamOperation clear() {
        paramIds.clear();
        return this;
    }

    @Override
    public byte[] dump() {
        // Example: three ids give 8 bytes, with the code at 0 and the ids at 2, 4 and 6. The ids
        // follow the set's iteration order, not the order they were added.
        byte[] res = new byte[paramIds.size() * 2 + 2];
        SmallEndianByteUtils.intToBytes(OPERATION, res, 0, 2);
        int i = 0;

        for (Integer id : paramIds) {
            SmallEndianByteUtils.intToBytes(id, res, (i + 1) * 2, 2);
            i++;
        }
        return res;
    }
}
