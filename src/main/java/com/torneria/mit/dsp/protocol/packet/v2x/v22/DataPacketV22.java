/*
 * Encodes a version-22 V2x frame, laid out like version 21 but with a two-byte checksum: dump
 * writes headers, payload length, version, address, cmd, data and calcChecksum's bytes, so a frame
 * is 8 + dataLen() bytes. The decoder verifies frames with the same calcChecksum.
 */
package com.torneria.mit.dsp.protocol.packet.v2x.v22;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v2x.DataPacketV2x;

public class DataPacketV22 extends DataPacketV2x {

    @Override
    public int version() {
        return DataPacketVersions.V22;
    }

    @Override
    public int len() {
        // 2header + length byte + (version+address+cmd+data+checksum)
        return 6 + dataLen() + 2;
    }

    /**
     * Bytes after the length byte; 2 data bytes give 7.
     */
    private int getPayloadLen() {
        // version address cmd (data) checksum
        return 1 + 1 + 1 + dataLen() + 2;
    }

    @Override
    public void dump(byte[] buffer, int offset) {
        // header
        buffer[offset++] = DataPacketV2x.HEADER1;
        buffer[offset++] = DataPacketV2x.HEADER2;
        // length
        buffer[offset++] = ByteUtils.intToByte(getPayloadLen());
        // version
        buffer[offset++] = ByteUtils.intToByte(version());
        // address
        buffer[offset++] = ByteUtils.intToByte(address());
        // cmd
        buffer[offset++] = ByteUtils.intToByte(cmd());
        // data
        byte[] data = data();
        if (data != null) {
            System.arraycopy(data, 0, buffer, offset, data.length);
            offset += data.length;
        }
        // check sum
        byte[] checksum = calcChecksum();
        System.arraycopy(checksum, 0, buffer, offset, checksum.length);
    }

    /**
     * Byte 0 comes from the inverted sum of version, address, cmd and data; adding data bytes
     * signed keeps the low 8 bits, since sign extension only adds multiples of 256. Byte 1 comes
     * from the XOR of those fields and the inverted sum.
     */
    public byte[] calcChecksum() {
        int cs1 = version();
        cs1 = cs1 + address();
        cs1 = cs1 + cmd();

        int cs2 = version();
        cs2 = cs2 ^ address();
        cs2 = cs2 ^ cmd();

        byte[] data = data();
        if (data != null) {
            for (byte b : data) {
                cs1 = cs1 + b;
                cs2 = cs2 ^ (b & 0xff);
            }
        }

        // Bitwise NOT: a sum of 0x13 becomes 0xFFFFFFEC, low byte 0xEC.
        cs1 = cs1 ^ 0xFFFFFFFF;
        cs2 = cs2 ^ cs1;

        byte[] checksum = new byte[2];
        checksum[0] = ByteUtils.intToByte(cs1);
        checksum[1] = ByteUtils.intToByte(cs2);
        return checksum;
    }
}
