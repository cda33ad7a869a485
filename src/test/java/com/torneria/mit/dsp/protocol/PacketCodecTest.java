/*
 * Round-trips DSP frames for the four protocol versions over an in-memory channel.
 * DefaultDspDriver writes into the channel, and the channel pushes every write into its own
 * receive buffer, so the decoder for that version reads exactly those bytes. Further tests compare
 * the written bytes with fixed layouts and feed in corrupted, truncated or foreign frames, each of
 * which must raise MitDspException. The last test checks the Modbus CRC helper against its
 * standard check string. Each test method gets its own channel, and tests that feed several frames
 * clear the buffer between them.
 */
package com.torneria.mit.dsp.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneria.dsxp.driver.simple.conn.AbstractDataChannel;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.driver.DefaultDspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketDecoderFactory;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;
import com.torneria.mit.dsp.protocol.packet.v2x.DataPacketV2x;
import com.torneria.mit.dsp.protocol.packet.v3x.DataPacketV3x;
import com.torneria.mit.dsp.util.CrcUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Frames written by DefaultDspDriver and read back by the decoder of the same version.
 */
class PacketCodecTest {
    private static final int TIMEOUT = 50;

    /** Every write lands in its own receive buffer. */
    private static class LoopbackChannel extends AbstractDataChannel {
        LoopbackChannel() {
            super(null);
        }

        @Override
        public void write(byte[] buffer, int offset, int len) {
            // Looping writes back into the receive buffer lets `decode` and `readBytes` see the
            // driver's output without a socket.
            dataBuffer().push(buffer, offset, len);
        }

        @Override
        public int getPacketTimeout() {
            return TIMEOUT;
        }
    }

    private final LoopbackChannel channel = new LoopbackChannel();

    private static DataPacket packet(int version, int address, int cmd, byte[] data) throws MitDspException {
        DataPacket packet = DataPacketFactory.createPacket(version, cmd);
        packet.address(address);
        packet.data(data);
        return packet;
    }

    private DataPacket decode(int version) throws MitDspException {
        // A new decoder is created for each call, and it waits at most TIMEOUT ms for a frame.
        return DataPacketDecoderFactory.createDecoder(version, channel).decode(TIMEOUT);
    }

    private void push(byte[] bytes, int len) {
        channel.dataBuffer().push(bytes, 0, len);
    }

    @ParameterizedTest
    @ValueSource(ints = {0x21, 0x22, 0x23, 0x33})
    void decoderReadsWhatTheDriverWrote(int version) throws MitDspException {
        // V33 carries 16-bit cmds and, with its 16-bit length, more than 255 data bytes.
        int cmd = version == 0x33 ? 0x4001 : 0x70;
        byte[] data = new byte[version == 0x33 ? 600 : 20];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps i * 7 into a byte, so the 600-byte payload also holds negative
            // values.
            data[i] = (byte) (i * 7);
        }
        // The packet gets a copy, so `data` stays unchanged as the expected value.
        new DefaultDspDriver(channel, 0xFE).writePacket(packet(version, 0xFE, cmd, data.clone()));

        // The packet cache hands the decoder the same object, so compare with the values.
        DataPacket read = decode(version);
        assertEquals(version, read.version());
        assertEquals(0xFE, read.address());
        assertEquals(cmd, read.cmd());
        assertArrayEquals(data, read.data());
    }

    @Test
    void framesFollowTheDocumentedLayout() throws Exception {
        assertFrame(0x21, 0x02, DataPacketV2x.HEADER2, 0x04, 0x21, 0x01, 0x02, 0x22);
        assertFrame(0x22, 0x02, DataPacketV2x.HEADER2, 0x05, 0x22, 0x01, 0x02, 0xDA, 0xFB);
        assertFrame(0x23, 0x02, DataPacketV2x.HEADER2, 0x06, 0x23, 0x01, 0x02, 0x00, 0x5B, 0x7B);
        assertFrame(0x33, 0x4001, DataPacketV3x.HEADER2, 0x06, 0x00, 0x33, 0x01, 0x01, 0x40, 0x5E, 0xC0);
    }

    /** Address 1, no data: the dummy bytes 00 00, 02, the second header, then the rest. */
    private void assertFrame(int version, int cmd, byte header2, int... rest) throws Exception {
        new DefaultDspDriver(channel, 1).writePacket(packet(version, 1, cmd, null));
        // Bytes 0 and 1 keep Java's default zero, which gives the leading 00 00; the
        // version-specific bytes follow from index 4.
        byte[] expected = new byte[4 + rest.length];
        expected[2] = 0x02;
        expected[3] = header2;
        for (int i = 0; i < rest.length; i++) {
            expected[4 + i] = (byte) rest[i];
        }
        byte[] written = new byte[expected.length];
        // Only as many bytes as expected are read back and compared.
        channel.readBytes(written, 0, written.length, TIMEOUT);
        assertArrayEquals(expected, written);
    }

    @ParameterizedTest
    @ValueSource(ints = {0x21, 0x22, 0x23, 0x33})
    void wrongChecksumFails(int version) throws MitDspException {
        byte[] frame = packet(version, 1, 2, new byte[]{9, 8, 7}).dump();
        // Flipping the low bit of the frame's last byte must make the decoder reject it.
        frame[frame.length - 1] ^= 0x01;
        push(frame, frame.length);
        assertThrows(MitDspException.class, () -> decode(version));
    }

    /** V21, V22 and V23 share one reading path. */
    @Test
    void shortOrGarbledV2xFrameFails() throws MitDspException {
        byte[] frame = packet(0x21, 1, 2, new byte[]{9, 8, 7}).dump();
        // Leaving off the last two bytes gives a truncated frame, so the decoder has to fail
        // within TIMEOUT.
        push(frame, frame.length - 2);
        assertThrows(MitDspException.class, () -> decode(0x21));

        channel.clearBuffer();
        // Four bytes that do not make up a V2x frame, fed in after the buffer is cleared.
        push(new byte[]{0, 0x13, 0x55, 0x7F}, 4);
        assertThrows(MitDspException.class, () -> decode(0x21));
    }

    @Test
    void v33RejectsForeignHeaderAndBadLength() throws MitDspException {
        // A well-formed V21 frame must still be refused by the V33 decoder.
        byte[] v21 = packet(0x21, 1, 2, null).dump();
        push(v21, v21.length);
        assertThrows(MitDspException.class, () -> decode(0x33));

        channel.clearBuffer();
        // A frame that starts with the V33 headers but carries a bad length must fail as well.
        push(new byte[]{0x02, DataPacketV3x.HEADER2, 0x02, 0x00, 0x33, 0x01, 0x00, 0x00}, 8);
        assertThrows(MitDspException.class, () -> decode(0x33));
    }

    @Test
    void modbusCrcOfCheckString() {
        // `chars()` gives the character codes as ints. 0x4B37 is the well-known CRC-16/MODBUS
        // check value for "123456789".
        assertEquals(0x4B37, CrcUtils.calcModbusCrc("123456789".chars().toArray()));
    }
}
