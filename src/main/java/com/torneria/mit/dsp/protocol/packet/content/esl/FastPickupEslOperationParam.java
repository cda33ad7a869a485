/*
 * Generic operation parameters. dump() writes the opcode in 2 bytes with SmallEndianByteUtils,
 * followed by the raw opContent bytes. The opcode defaults to LIGHTING_CTL and reset() restores
 * that default. Subclasses such as the lighting parameters override dump() with their own layout.
 */
package com.torneria.mit.dsp.protocol.packet.content.esl;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.constants.FastPickupEslOperations;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.MasterDataPacketContent;

public class FastPickupEslOperationParam extends MasterDataPacketContent {
    private int opCode = FastPickupEslOperations.LIGHTING_CTL;
    private byte[] opContent;

    public FastPickupEslOperationParam(DataPacketContentCache cache) {
        super(cache);
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public byte[] getOpContent() {
        return opContent;
    }

    public void setOpContent(byte[] opContent) {
        this.opContent = opContent;
    }

    @Override
    public void reset() {
        opContent = null;
        opCode = FastPickupEslOperations.LIGHTING_CTL;
    }

    @Override
    public byte[] dump() {
        int contentLen = opContent == null? 0 : opContent.length;
        // A null or empty opContent gives a 2-byte array; 5 bytes of content give 7.
        byte[] res = new byte[2 + contentLen];
        SmallEndianByteUtils.intToBytes(opCode, res, 0, 2);
        if (contentLen > 0) {
            // Copied, so later edits to opContent do not change an array already returned.
            System.arraycopy(opContent, 0, res, 2, contentLen);
        }
        return res;
    }
}
