/*
 * Drives a device reached directly on its data channel. Each packet is encoded into a reusable
 * buffer and written after DUMMY_BYTES under the channel lock, and replies are read by a decoder
 * bound to that channel. The decoder is cached and rebuilt whenever protocolVersion no longer
 * matches its version, for example after protocolVersionDetect leaves V21.
 */
package com.torneria.mit.dsp.protocol.driver;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.driver.simple.conn.DsxpChannelException;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketDecoder;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketDecoderFactory;

import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直连设备的处理
 */
public class DefaultDspDriver extends AbstractDspDriver {
  private static final Logger log = LoggerFactory.getLogger(DefaultDspDriver.class);

  /**
   * Sized WRITE_BUF_SIZE; packet.dump writes into it from offset 0, so an encoded packet has to
   * fit.
   */
  private final byte[] writeBuffer;
  private DataPacketDecoder decoder;

  public DefaultDspDriver(DataChannelConnection dataChannel, int address) {
    super(dataChannel, address);
    writeBuffer = new byte[MitDspConstants.WRITE_BUF_SIZE];
  }

  private DataPacketDecoder decoder() throws MitDspException {
    int version = protocolVersion();
    // Reused while its version matches; a version change creates a new decoder on the same
    // channel.
    if (decoder != null && decoder.version() == version) {
      return decoder;
    }

    decoder = DataPacketDecoderFactory.createDecoder(version, channel());
    log.debug("[{}]:Create decoder with [{}]", channel(), ByteUtils.byteHex(version));

    return decoder;
  }

  @Override
  public int packetTimeout() {
    return channel().getPacketTimeout();
  }

  /**
   * 用当前协议版本的解码器从通道读取一个包
   *
   * @param timeout 超时
   * @return 包
   * @throws MitDspException 异常
   */
  @Override
  public DataPacket readPacket(int timeout) throws MitDspException {
    return decoder().decode(timeout);
  }

  @Override
  public void writePacket(DataPacket packet) throws MitDspException {
    DataChannelConnection dataChannel = channel();
    ReentrantLock locker = dataChannel.locker();

    if (packet == null) {
      throw new MitDspException("Can not send null packet!");
    }

    // Encoding happens before the lock is taken. Only the two writes run under it, so the dummy
    // bytes and the packet go out back to back.
    packet.dump(writeBuffer, 0);
    int packetLen = packet.len();

    locker.lock();
    try {
      dataChannel.write(MitDspConstants.DUMMY_BYTES, 0, MitDspConstants.DUMMY_BYTES.length);
      dataChannel.write(writeBuffer, 0, packetLen);
    } catch (DsxpChannelException e) {
      // Channel failures become MitDspException so writeRead counts them and tries again.
      throw new MitDspException(ExceptionUtils.getMessage(e), e);
    } finally {
      locker.unlock();
    }
  }
}
