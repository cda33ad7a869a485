package com.torneria.mit.dsp.protocol.packet.v3x.v33;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.driver.simple.conn.DsxpChannelException;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketDecoder;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;
import com.torneria.mit.dsp.protocol.packet.v3x.DataPacketV3x;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads one V33 frame (see DataPacketV33). Every failure, including a timeout, a bad header,
 * length, version or checksum, is reported as MitDspException so the driver retries.
 */
public class DataPacketV33Decoder implements DataPacketDecoder {
    private static final Logger log = LoggerFactory.getLogger(DataPacketV33Decoder.class);
    /**
     * Reused by every decode call; data is copied into a new array before the packet is returned.
     */
    private final byte[] buf = new byte[1024 * 10];
    private final DataChannelConnection dataChannel;

    public DataPacketV33Decoder(DataChannelConnection dataChannel) {
        this.dataChannel = dataChannel;
    }

    @Override
    public DataPacket decode(int timeout) throws MitDspException {
        int len;
        try {
            len = pretreatment(timeout);
        } catch (Exception e) {
            throw new MitDspException(ExceptionUtils.getMessage(e), e);
        }
        int version = ByteUtils.byteToInt(buf[4]);
        if (version != DataPacketVersions.V33) {
            throw new MitDspException("Can not resolve data packet version:" + ByteUtils.byteHex(version));
        }
        int address = ByteUtils.byteToInt(buf[5]);
        int cmd = SmallEndianByteUtils.bytesToInt(buf, 6, 2);
        DataPacketV33 packet = (DataPacketV33) DataPacketFactory.createPacket(DataPacketVersions.V33, cmd);
        packet.address(address);
        packet.cmd(cmd);
        // Data is buf[8..len+1], i.e. len minus version, address, cmd and the two CRC bytes.
        byte[] data = new byte[len - 6];
        System.arraycopy(buf, 8, data, 0, data.length);
        packet.data(data);
        byte[] checksum = ByteUtils.subArray(buf, len + 2, 2);
        byte[] calcChecksum = packet.calcChecksum();
        if (!Arrays.equals(checksum, calcChecksum)) {
            throw new MitDspException("Invalid checksum [" + ByteUtils.byteHex(buf, 0, len + 4) + "],expected [" + ByteUtils.byteHex(calcChecksum) + "]");
        }
        printLog(buf, len + 4);
        return packet;
    }

    /**
     * Skips to the next 0x02, then fills buf with one frame: headers at 0 and 1, LEN at 2 and 3,
     * then LEN bytes from index 4. Returns LEN.
     */
    private int pretreatment(int timeout) throws DsxpChannelException {
        if (!dataChannel.waitByte(DataPacketV3x.HEADER1, timeout)) {
            throw new DsxpChannelException("Unable to wait for the [FirstHeader]:" + ByteUtils.byteHex(DataPacketV3x.HEADER1));
        }
        buf[0] = DataPacketV3x.HEADER1;
        byte secondHeader = dataChannel.readByte(timeout);
        if (secondHeader != DataPacketV3x.HEADER2) {
            throw new DsxpChannelException("Unexpected second header:" + ByteUtils.byteHex(secondHeader));
        }
        buf[1] = secondHeader;
        dataChannel.readBytes(buf, 2, 2, timeout);
        int len = SmallEndianByteUtils.bytesToInt(buf, 2, 2);
        // At least version, address, cmd and CRC; at most what buf holds after the 4 prefix bytes.
        if (len < 6 || len > buf.length - 4) {
            throw new DsxpChannelException("Invalid frame length:" + len);
        }
        dataChannel.readBytes(buf, 4, len, timeout);
        return len;
    }

    private void printLog(byte[] bytes, int len) {
        if (!log.isTraceEnabled()) return;
        log.trace("[{}] <<< [{}]", dataChannel, ByteUtils.byteHex(bytes, 0, len));
    }

    @Override
    public int version() {
        return DataPacketVersions.V33;
    }
}
