/*
 * Decodes the slave's reply to a simple I/O operation and exposes the pin states as a map from
 * position to boolean. parse() reads the header words and any trailing bytes, but adds no map
 * entries. readState() must then be called with a mask to copy chosen bits of the state word into
 * the map. reset() clears the fields and the map before reuse.
 */
package com.torneria.mit.dsp.protocol.packet.content.io;

import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

import java.util.Map;

public class SimpleLockerOperationResult extends SlaverDataPacketContent {
    public static final int MAX_POS = 32;
    private int funcCode;
    private int page;
    private int mask;
    private int state;
    private int resCode;
    private byte[] value;
    private final Map<Integer, Boolean> items = MapUtils.newHashMap();

    public SimpleLockerOperationResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        funcCode = 0;
        page = 0;
        mask = 0;
        state = 0;
        resCode = 0;
        value = null;
        items.clear();
    }

    @Override
    public void parse(byte[] bytes, int srcPos) throws MitDspException {
        // The header is read from offsets 0 to 12 after srcPos.
        funcCode = SmallEndianByteUtils.bytesToInt(bytes, srcPos, 2);
        page = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 2, 2);
        mask = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 4, 4);
        state = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 8, 4);
        resCode = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 12, 1);
        resCode = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 12, 1);
        // Bytes after index 12 are kept as value. With 13 bytes or fewer, the early return leaves
        // value as it was, so only reset() sets it back to null.
        int valueLen = bytes.length - srcPos - 13;
        if (valueLen <= 0) {
            return;
        }
        value = new byte[valueLen];
        System.arraycopy(bytes, srcPos + 13, value, 0, valueLen);
    }

    /**
     * The parameter mask shadows the field of the same name, so the mask parsed from the reply
     * plays no part here. Each position whose bit is set in the argument gets its entry from the
     * state field; for example, argument 0b0101 with state 0b0001 gives {0=true, 2=false}. Entries
     * for clear bits are left as they were.
     */
    public void readState(int mask) {
        for (int i = 0; i < MAX_POS; i++) {
            int posMask = 1 << i;
            if((mask & posMask) == 0){
                continue;
            }
            boolean posState = (state & posMask) != 0;
            items.put(i,posState);
        }
    }

    /**
     * Returns the live map, so callers see, and can change, the entries this object holds.
     */
    public Map<Integer, Boolean> getItems() {
        return items;
    }

    /**
     * Rejects any position outside 0 to 31 and otherwise overwrites that position's entry.
     */
    public void put(int pos,boolean state) throws MitDspException {
        if(pos < 0 || pos >= MAX_POS){
            throw new MitDspException("Invalidate IO pos:"+pos);
        }
        items.put(pos,state);
    }
}
