/*
 * Builds the request for a simple I/O operation on up to 32 pin positions and serializes it into a
 * fixed 22-byte payload. Callers set the function code, page, action mode, delay and duration, and
 * record each pin with put(). dump() then turns the recorded pins into two words: a mask word with
 * one bit per pin given, and a state word with one bit per pin given as true. reset() restores the
 * starting values and forgets every pin.
 */
package com.torneria.mit.dsp.protocol.packet.content.io;

import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

import java.util.Map;

public class SimpleLockerOperationParam extends MasterDataPacketContent {
    public static final int BYTES_LEN = 22;
    public static final int MAX_POS = 32;
    private int funcCode = 0x01;
    private int page = 0;
    private int actionMode = 0;
    private int delay = 0;
    private int duration = 0;
    /**
     * Keyed by pin position. put() keeps every key within 0 to MAX_POS - 1, and putting a position
     * again replaces its earlier state.
     */
    private final Map<Integer, Boolean> items = MapUtils.newHashMap();

    public SimpleLockerOperationParam(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        // Matches the field initializer, so a reset instance dumps the same funcCode as a new one.
        funcCode = 1;
        page = 0;
        actionMode = 0;
        delay = 0;
        duration = 0;
        items.clear();
    }

    @Override
    public byte[] dump() {
        byte[] res = new byte[BYTES_LEN];
        // offset grows by the width of the previous field before each write, giving offsets 0, 2,
        // 4, 8, 12, 14 and 18, and ending at 22, which equals BYTES_LEN.
        int offset = 0;
        SmallEndianByteUtils.intToBytes(funcCode, res, offset, 2);
        SmallEndianByteUtils.intToBytes(page, res, offset += 2, 2);
        final int mask = dumpMask();
        final int state = dumpState();
        SmallEndianByteUtils.intToBytes(mask, res, offset += 2, 4);
        SmallEndianByteUtils.intToBytes(state, res, offset += 4, 4);
        SmallEndianByteUtils.intToBytes(actionMode, res, offset += 4, 2);
        SmallEndianByteUtils.intToBytes(delay, res, offset += 2, 4);
        SmallEndianByteUtils.intToBytes(duration, res, offset += 4, 4);
        return res;
    }

    /**
     * Sets bit i for every recorded position, whether true or false: put(1,false) and put(3,true)
     * give 0b1010 = 10.
     */
    private int dumpMask() {
        int res = 0;
        for (int i = 0; i < MAX_POS; i++) {
            Boolean state = items.get(i);
            if(state != null){
                res |= 1 << i;
            }
        }
        return res;
    }

    /**
     * Sets bit i only for positions recorded as true, so state is always a subset of the mask; the
     * same example gives 0b1000 = 8. Position 31 sets the sign bit, making the int negative.
     */
    private int dumpState() {
        int res = 0;
        for (int i = 0; i < MAX_POS; i++) {
            Boolean state = items.get(i);
            if (state != null && state) {
                res |= 1 << i;
            }
        }
        return res;
    }

    public void setFuncCode(int funcCode) {
        this.funcCode = funcCode;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Rejects any position outside 0 to 31 with MitDspException and leaves items unchanged.
     */
    public void put(int pos,boolean state) throws MitDspException {
        if(pos < 0 || pos >= MAX_POS){
            throw new MitDspException("Invalidate IO pos:"+pos);
        }
        items.put(pos,state);
    }
}
