package com.torneria.mit.dsp.protocol.packet.v3x.v33;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.v3x.DataPacketV3x;
import com.torneria.mit.dsp.util.CrcUtils;

/**
 * Frame: 02 | HEADER2 | LEN u16 LE | 0x33 | address | cmd u16 LE | data | CRC-16/Modbus LE.
 * LEN counts the bytes after it (data length + 6); the CRC covers version through data. E.g.
 * address 1, cmd 0x4001, no data gives 02 BB 06 00 33 01 01 40 5E C0.
 */
public class DataPacketV33 extends DataPacketV3x {

    @Override
    public int version() {
        return DataPacketVersions.V33;
    }

    /**
     * Two headers and the 2-byte length, plus the payload, e.g. no data gives 4 + 6 = 10.
     */
    @Override
    public int len() {
        return 4 + getPayloadLen();
    }

    private int getPayloadLen() {
        // version address cmd(2) (data) crc(2)
        return 1 + 1 + 2 + dataLen() + 2;
    }

    @Override
    public void dump(byte[] buffer, int offset) {
        buffer[offset++] = DataPacketV3x.HEADER1;
        buffer[offset++] = DataPacketV3x.HEADER2;
        SmallEndianByteUtils.intToBytes(getPayloadLen(), buffer, offset, 2);
        offset += 2;
        buffer[offset++] = ByteUtils.intToByte(version());
        buffer[offset++] = ByteUtils.intToByte(address());
        SmallEndianByteUtils.intToBytes(cmd(), buffer, offset, 2);
        offset += 2;
        byte[] data = data();
        if (data != null) {
            System.arraycopy(data, 0, buffer, offset, data.length);
            offset += data.length;
        }
        byte[] checksum = calcChecksum();
        System.arraycopy(checksum, 0, buffer, offset, checksum.length);
    }

    /**
     * The Modbus CRC of version, address, both cmd bytes and the data, low byte first.
     */
    public byte[] calcChecksum() {
        byte[] data = data();
        int[] crcData = new int[4 + dataLen()];
        crcData[0] = version();
        crcData[1] = address() & 0xff;
        crcData[2] = cmd() & 0xff;
        crcData[3] = (cmd() >> 8) & 0xff;
        for (int i = 0; i < dataLen(); i++) {
            crcData[4 + i] = data[i] & 0xff;
        }
        return ByteUtils.subArray(SmallEndianByteUtils.intToBytes(CrcUtils.calcModbusCrc(crcData)), 0, 2);
    }
}
