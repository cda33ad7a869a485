/*
 * Drives a device reached through a parent device. Each outgoing packet is prefixed with a port
 * byte and sent as DATA_FORWARD to the parent's address, using the parent's protocol version.
 * Replies come back through parentDriver.readPacket and are checked to be the DATA_FORWARD reply
 * for this port. The inner bytes are then loaded into a ForwardDataChannel, where a decoder of
 * this driver's own version parses them. The superclass gets the parent's channel, so writeRead
 * locks and counts on that channel.
 */
package com.torneria.mit.dsp.protocol.driver;

import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.channel.ForwardDataChannel;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketDecoder;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketDecoderFactory;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转发设备的处理
 */
public class ForwardDspDriver extends AbstractDspDriver {
  private static final Logger log = LoggerFactory.getLogger(ForwardDspDriver.class);

  private final byte[] writeBuffer;
  private final byte[] packetDumpBuffer;
  private final DspDriver parentDriver;
  /**
   * First byte of every forwarded payload; a reply carrying another port is rejected.
   */
  private byte port = MitDspConstants.DEFAULT_FORWARD_PORT;
  private final ForwardDataChannel forwardDataChannel;

  private DataPacketDecoder decoder;

  public ForwardDspDriver(DspDriver parentDriver, DsxpDeviceTreeNode parentNode, int address) {
    super(parentDriver.channel(), address);
    writeBuffer = new byte[MitDspConstants.WRITE_BUF_SIZE];
    packetDumpBuffer = new byte[MitDspConstants.WRITE_BUF_SIZE];
    forwardDataChannel = new ForwardDataChannel(parentNode, parentDriver);

    this.parentDriver = parentDriver;
  }

  public void setPort(byte port) {
    this.port = port;
  }

  public byte getPort() {
    return port;
  }

  @Override
  public int packetTimeout() {
    return parentDriver.channel().getPacketTimeout() + MitDspConstants.FORWARD_PACKET_TIMEOUT_DELAY;
  }

  @Override
  public DataPacket readPacket(int timeout) throws MitDspException {
    DataPacket packet = parentDriver.readPacket(timeout);
    int respCmd = packet.cmd();

    // Only the slave form of DATA_FORWARD is accepted here.
    if (!DspCommands.isSlaverCmd(respCmd)
        || DspCommands.toMasterCmd(respCmd) != DspCommands.V2x.DATA_FORWARD) {
      throw new MitDspException("Can not decode packet from packet:" + ByteUtils.byteHex(packet.cmd()));
    }

    byte[] data = packet.data();
    if (data == null || data.length < 1) {
      throw new MitDspException("Invalid resp data:" + ByteUtils.byteHex(data));
    }

    if (data[0] != port) {
      throw new MitDspException("Unexpected port:" + data[0]);
    }

    // Cleared first so bytes left from an earlier reply cannot precede this one; the port byte at
    // index 0 is skipped when pushing.
    forwardDataChannel.clearBuffer();
    try {
      forwardDataChannel.dataBuffer().push(data, 1, data.length - 1);
      // The same timeout is applied again here, after the parent read has already used it.
      return decoder().decode(timeout);
    } catch (Exception e) {
      throw new MitDspException(ExceptionUtils.getMessage(e));
    }
  }

  private DataPacketDecoder decoder() throws MitDspException {
    int version = protocolVersion();
    if (decoder == null || decoder.version() != version) {
      log.debug("Build decider[{}] with forward channel:{}", ByteUtils.byteHex(version), forwardDataChannel);
      decoder = DataPacketDecoderFactory.createDecoder(version, forwardDataChannel);
    }

    return decoder;
  }

  @Override
  public void writePacket(DataPacket packet) throws MitDspException {
    int dataLen = packet.len();
    // One extra byte holds the port: an inner packet of len 12 gives a 13-byte payload, with the
    // port at index 0 and the packet at 1 to 12.
    byte[] cmdPacketData = new byte[dataLen + 1];

    cmdPacketData[0] = port;
    packet.dump(packetDumpBuffer, 0);
    System.arraycopy(packetDumpBuffer, 0, cmdPacketData, 1, dataLen);

    DataPacket forwardCmd = DataPacketFactory
        .createPacket(parentDriver.protocolVersion(), DspCommands.V2x.DATA_FORWARD);
    forwardCmd.cmd(DspCommands.V2x.DATA_FORWARD);
    forwardCmd.data(cmdPacketData);
    // The outer frame goes to the parent's address. The inner packet keeps this driver's address,
    // which sendPacket later compares with the decoded reply.
    forwardCmd.address(parentDriver.address());

    forwardCmd.dump(writeBuffer, 0);
    try {
      // Any failure becomes MitDspException so writeRead retries it.
      forwardDataChannel.write(writeBuffer, 0, forwardCmd.len());
    } catch (Exception e) {
      throw new MitDspException(ExceptionUtils.getMessage(e));
    }
  }
}
