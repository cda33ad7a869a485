/*
 * Reads raw V2x frames for the version-specific decoders: pretreatment waits for the first header
 * byte, checks the second, reads the length byte and then that many payload bytes, and
 * checkCheckSum compares received checksum bytes with computed ones.
 */
package com.torneria.mit.dsp.protocol.packet.v2x;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.driver.simple.conn.DsxpChannelException;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketDecoder;

public abstract class DataPacketV2xDecoder implements DataPacketDecoder {
    /**
     * Leaves buf with the headers at 0 and 1, the length byte at 2 and len payload bytes from 3,
     * and returns len; buf must hold 3 + len bytes.
     */
    protected int pretreatment(DataChannelConnection dataChannel, int timeout, byte[] buf) throws DsxpChannelException {
        // first header 2byte
        if (!dataChannel.waitByte(DataPacketV2x.HEADER1, timeout)) {
            throw new DsxpChannelException("Unable to wait for the [FirstHeader]:" + ByteUtils.byteHex(DataPacketV2x.HEADER1));
        }
        buf[0] = DataPacketV2x.HEADER1;
        byte secondHeader = dataChannel.readByte(timeout);
        if (secondHeader != DataPacketV2x.HEADER2) {
            throw new DsxpChannelException("Unexpected second header:" + ByteUtils.byteHex(DataPacketV2x.HEADER2));
        }
        buf[1] = DataPacketV2x.HEADER2;

        // length byte
        byte lenByte = dataChannel.readByte(timeout);
        int len = ByteUtils.byteToInt(lenByte);
        buf[2] = lenByte;
        dataChannel.readBytes(buf, 3, len, timeout);
        return len;
    }

    protected boolean checkCheckSum(byte[] checksum, byte[] calcChecksum) {
        // Arrays of different length never match; otherwise every byte pair must be equal.
        if (checksum.length != calcChecksum.length) {
            return false;
        }
        for (int i = 0; i < checksum.length; i++) {
            if (checksum[i] != calcChecksum[i]) return false;
        }
        return true;
    }
}
