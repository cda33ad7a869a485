/*
 * Decodes the slave's reply to a discrete I/O request. The reply holds a 13-byte header, which
 * echoes the function code, page, pin mask and pin state and ends in a one-byte result code,
 * followed by an optional description of any length. parse() fills the fields from a byte array
 * starting at a given position. isSuccess() and getDescriptionAsString() then report on the
 * result. reset() clears everything, description included, before the instance is reused.
 */
package com.torneria.mit.dsp.protocol.packet.content.io;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

public class DiscreteIoOperationResult extends SlaverDataPacketContent {
    private int funcCode = 0;
    private int pageNum = 0;
    private int pinMask = 0;
    private int pinState = 0;
    private int resultCode = 0;
    /**
     * Null whenever no bytes follow the 13-byte header; otherwise a copy of the trailing bytes
     * made by parse.
     */
    private byte[] description;

    public DiscreteIoOperationResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        this.funcCode = 0;
        this.pageNum = 0;
        this.pinMask = 0;
        this.pinState = 0;
        this.resultCode = 0;
        this.description = null;
    }

    @Override
    public void parse(byte[] bytes, int srcPos) throws MitDspException {
        funcCode = SmallEndianByteUtils.bytesToInt(bytes, srcPos, 2);
        pageNum = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 2, 2);
        pinMask = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 4, 4);
        pinState = SmallEndianByteUtils.bytesToInt(bytes, srcPos + 8, 4);
        // The value is read as a single Java byte, which is signed, so a code byte above 0x7F
        // becomes a negative int. If the array ends before srcPos + 12, this index throws
        // ArrayIndexOutOfBoundsException, unless an earlier read has already failed.
        resultCode = bytes[srcPos + 12];
        // Every byte after the first 13 from srcPos is description. A 20-byte payload gives 7
        // description bytes; a payload of 13 bytes or fewer leaves description null.
        final int descriptionLen = bytes.length - srcPos - 13;
        if(descriptionLen <= 0){
            description = null;
        }else{
            description = new byte[descriptionLen];
            // The bytes are copied, so later changes to the packet buffer do not alter
            // description.
            System.arraycopy(bytes, srcPos + 13, description, 0, description.length);
        }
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

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getDescription() {
        return description;
    }

    /**
     * Stores the caller's array as is, and getDescription returns that same array, so changes
     * through either reference are shared.
     */
    public void setDescription(byte[] description) {
        this.description = description;
    }

    /**
     * Which codes count as success is decided by DspOperationResCode, not by this class.
     */
    public boolean isSuccess(){
        return DspOperationResCode.isSuccess(resultCode);
    }

    /**
     * Joins the code and the text with a slash: result 3 with the bytes of "busy" gives "3/busy",
     * and 0 with no description gives "0/None". The bytes are decoded with the platform default
     * charset.
     */
    public String getDescriptionAsString(){
        return resultCode+"/"+(description==null?"None":new String(description));
    }
}
