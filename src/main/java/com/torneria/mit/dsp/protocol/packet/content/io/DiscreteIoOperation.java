/*
 * Holds the settings of one discrete I/O request from the master side and serializes them into a
 * fixed 22-byte payload. Callers fill the fields through the setters, call dump() to get the
 * bytes, and call reset() to zero every field before reuse. Its byte layout matches
 * SimpleLockerOperationParam field for field. Here, though, the pin mask and pin state are set
 * directly as whole ints rather than built up from per-pin entries.
 */
package com.torneria.mit.dsp.protocol.packet.content.io;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

public class DiscreteIoOperation extends MasterDataPacketContent {
    private int funcCode = 0;
    private int pageNum = 0;
    /**
     * The caller sets the pinMask and pinState bits itself, and nothing here checks that the
     * pinState bits fall inside pinMask.
     */
    private int pinMask = 0;
    private int pinState = 0;
    private int actionMode = 0;
    private int actionDelay = 0;
    private int actionDuration = 0;

    public DiscreteIoOperation(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        // Every field returns to 0, so a reused instance dumps 22 zero bytes until its setters are
        // called again.
        this.funcCode = 0;
        this.pageNum = 0;
        this.pinMask = 0;
        this.pinState = 0;
        this.actionMode = 0;
        this.actionDelay = 0;
        this.actionDuration = 0;
    }

    @Override
    public byte[] dump() {
        // Layout: funcCode 2, pageNum 2, pinMask 4, pinState 4, actionMode 2, actionDelay 4,
        // actionDuration 4, at offsets 0, 2, 4, 8, 12, 14, 18. The fields fill exactly 22 bytes,
        // so changing one width means moving every later offset and the array size.
        byte[] bytes = new byte[22];
        SmallEndianByteUtils.intToBytes(funcCode, bytes, 0, 2);
        SmallEndianByteUtils.intToBytes(pageNum, bytes, 2, 2);
        SmallEndianByteUtils.intToBytes(pinMask, bytes, 4, 4);
        SmallEndianByteUtils.intToBytes(pinState, bytes, 8, 4);
        SmallEndianByteUtils.intToBytes(actionMode, bytes, 12, 2);
        SmallEndianByteUtils.intToBytes(actionDelay, bytes, 14, 4);
        SmallEndianByteUtils.intToBytes(actionDuration, bytes, 18, 4);
        // A new array is built on every call, so the caller may keep or change it without
        // affecting this object or later dumps.
        return bytes;
    }

    public int getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(int funcCode) {
        this.funcCode = funcCode;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPinMask() {
        return pinMask;
    }

    public void setPinMask(int pinMask) {
        this.pinMask = pinMask;
    }

    public int getPinState() {
        return pinState;
    }

    public void setPinState(int pinState) {
        this.pinState = pinState;
    }

    public int getActionMode() {
        return actionMode;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public int getActionDelay() {
        return actionDelay;
    }

    /**
     * actionDelay and actionDuration each get a 4-byte slot, twice the width of actionMode.
     */
    public void setActionDelay(int actionDelay) {
        this.actionDelay = actionDelay;
    }

    public int getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(int actionDuration) {
        this.actionDuration = actionDuration;
    }
}
