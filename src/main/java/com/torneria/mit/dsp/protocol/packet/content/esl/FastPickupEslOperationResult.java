/*
 * Decodes an operation reply from a byte array starting at pos. The layout is a 2-byte opCode, a
 * 1-byte resCode at pos+2, and every remaining byte up to the end of the array as resValue. After
 * parse, resValue is never null; it is an empty array when nothing follows the header. reset()
 * puts the opcode back to LIGHTING_CTL, as the parameter classes do.
 */
package com.torneria.mit.dsp.protocol.packet.content.esl;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.FastPickupEslOperations;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

public class FastPickupEslOperationResult extends SlaverDataPacketContent {
    private int opCode;
    private int resCode;
    private byte[] resValue;

    public FastPickupEslOperationResult(DataPacketContentCache cache) {
        super(cache);
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public byte[] getResValue() {
        return resValue;
    }

    public void setResValue(byte[] resValue) {
        this.resValue = resValue;
    }

    @Override
    public void reset() {
        opCode = FastPickupEslOperations.LIGHTING_CTL;
        resCode = 0;
        resValue = null;
    }

    @Override
    public void parse(byte[] data, int pos) throws MitDspException {
        // Needs at least 3 bytes from pos; otherwise data[pos + 2] throws
        // ArrayIndexOutOfBoundsException.
        opCode = SmallEndianByteUtils.bytesToInt(data, pos, 2);
        resCode = ByteUtils.byteToInt(data[pos + 2]);
        // The value runs to the end of the whole array. With length 10 and pos 4, len is 3 and
        // bytes 7-9 are copied, so the caller must pass an array that ends where the payload ends.
        int len = data.length - pos - 3;
        if (len <= 0) {
            // An empty array rather than null, so callers can read its length without a null
            // check.
            resValue = new byte[0];
            return;
        }

        resValue = new byte[len];
        System.arraycopy(data, pos + 3, resValue, 0, len);
    }
}
