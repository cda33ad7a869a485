/*
 * Implements the request and reply logic shared by directly connected and forwarded drivers,
 * leaving packet writing and the timeout to subclasses and reading to readPacket. Every request
 * flows from sendPacket(int, byte[]) to sendPacket(T, int) to writeRead. writeRead holds the
 * channel lock across clear, write and read, retries on MitDspException, and updates both this
 * driver's and the channel's counters. The protocolVersion field chooses the packet factory and
 * the V2x or V3x parameter path. Until protocolVersionDetect or protocolVersion(int) changes it,
 * requests are built as V21.
 */
package com.torneria.mit.dsp.protocol.driver;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.PacketCounter;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.dsxp.util.ThreadUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.param.DspParamItem;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xWriteDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xWriteDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xWriteDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xWriteDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.type.DspBytes;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDataType;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketFactory;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务无关的帧交互处理
 */
public abstract class AbstractDspDriver implements DspDriver {
  private static final Logger log = LoggerFactory.getLogger(AbstractDspDriver.class);

  /**
   * Starts at V21, so requests before detection use V2x parameter commands; subclasses also read
   * it to choose their decoder.
   */
  private int protocolVersion = DataPacketVersions.V21;
  /**
   * Stays 0 unless subProtocolVersionDetect reads a value from a V33 device.
   */
  private int subProtocolVersion = 0;

  private final int address;

  private final DataChannelConnection dataChannel;
  /**
   * Counts this driver's successes and failures; writeRead updates the channel's own counter
   * alongside it.
   */
  private final PacketCounter packetCounter = new PacketCounter();

  public AbstractDspDriver(DataChannelConnection dataChannel, int address) {
    this.dataChannel = dataChannel;
    this.address = address;
  }

  @Override
  public int address() {
    return address;
  }

  @Override
  public void protocolVersion(int version) {
    protocolVersion = version;
  }

  @Override
  public int protocolVersion() {
    return protocolVersion;
  }

  @Override
  public int subProtocolVersion() {
    return subProtocolVersion;
  }

  /**
   * 协议版本的自动检测，先使用v2.1协议读取版本参数，失败时恢复原版本
   *
   * @return 是否检测成功
   */
  @Override
  public boolean protocolVersionDetect() {
    // Saved so each failure path can restore it. The field is forced to V21 next because
    // readDeviceParam dispatches on it and the version parameter is read with the v2.1 command.
    int lastVersion = protocolVersion;
    protocolVersion = DataPacketVersions.V21;
    try {
      int newVersion = SmallEndianByteUtils.bytesToInt(readDeviceParam(DspDeviceParams.V2x.PROTOCOL_VERSION));

      // A read that succeeds but returns a value isValidVersion rejects is handled like an
      // exception: the old version comes back and the result is false.
      if (!DataPacketVersions.isValidVersion(newVersion)) {
        protocolVersion = lastVersion;
        return false;
      }

      log.info("{}: Protocol version detect success:{}->{}",
          name(), ByteUtils.byteHex(protocolVersion), ByteUtils.byteHex(newVersion));
      // Only here is the detected version kept, so later requests use its factory and parameter
      // path.
      protocolVersion = newVersion;

      return true;
    } catch (Exception e) {
      protocolVersion = lastVersion;
      log.warn("[{}]: Error on reading protocol version,{}",
          name(), ExceptionUtils.getMessage(e), e);

      return false;
    }
  }

  @Override
  public boolean subProtocolVersionDetect() {
    // Only V33 reads a sub-protocol parameter. For any other version the sub-version becomes 0 and
    // detection still counts as successful.
    if (protocolVersion != DataPacketVersions.V33) {
      log.warn("{}->{}: ProtocolVersion={}, use SubProtocolVersion:0",
          channel(), address, protocolVersion);
      subProtocolVersion = 0;
      return true;
    }

    try {
      DspParamItem versionParam = readDeviceParamV3x(DspDeviceParams.V3x.SUB_PROTOCOL);
      // null means the reply held no item for SUB_PROTOCOL; subProtocolVersion is left as it was.
      if (versionParam == null) {
        log.warn("{}: Detect subProtocol version failed", name());
        return false;
      }
      byte resCode = versionParam.getCode();
      // An error-index code returns true with the default 0.
      if (DspOperationResCode.isErrorIndex(resCode)) {
        log.warn("{}: Detect subProtocol version failed,resCode={},Use default 0",
            name(), resCode);
        subProtocolVersion = 0;
        return true;
      }

      // Every code that is not an error index reaches this line, success included, and the
      // returned bytes become the sub-version.
      subProtocolVersion = SmallEndianByteUtils.bytesToInt(versionParam.getValue());

      return true;

    } catch (Exception e) {
      log.warn("{}: Detect subProtocol version failed,Ex={}", name(),
          ExceptionUtils.getMessage(e), e);
      return false;
    }
  }

  @Override
  public byte[] readDeviceParam(int paramId) throws MitDspException {
    // V2x returns the parsed bytes directly. On V3x, a missing item or a non-success code becomes
    // MitDspException. A version in neither family also throws.
    if (DataPacketVersions.isV2x(protocolVersion)) {
      return readDeviceParamV2x(paramId);
    }

    if (DataPacketVersions.isV3x(protocolVersion)) {
      DspParamItem paramItem = readDeviceParamV3x(paramId);
      if (paramItem == null) {
        throw new MitDspException(name() + ": Read param("
            + SmallEndianByteUtils.intHex(paramId) + ") failed, result is null!");
      }

      byte resCode = paramItem.getCode();
      if (!DspOperationResCode.isSuccess(resCode)) {
        throw new MitDspException(name() + ": Read param("
            + SmallEndianByteUtils.intHex(paramId) + ") failed, result code=" + resCode);
      }

      return paramItem.getValue();
    }

    throw new MitDspException("Can not read param with protocol:"
        + ByteUtils.byteHex(protocolVersion));
  }

  /**
   * Builds a V3x read operation for one id and sends it as READ_WRITE_PARAM. It parses the reply
   * from offset 0 and returns the item for that id. invalid() is called on the operation once its
   * bytes are dumped, and on the result once the item is taken.
   */
  private DspParamItem readDeviceParamV3x(int paramId) throws MitDspException {
    V3xReadDeviceParamOperation operation = DataPacketContentFactory
        .createV3xReadDeviceParamOperation(protocolVersion);
    operation.with(paramId);

    DataPacket resp = sendPacket(DspCommands.V3x.READ_WRITE_PARAM, operation.dump());
    operation.invalid();
    byte[] data = resp.data();
    V3xReadDeviceParamResult result = DataPacketContentFactory
        .createV3xReadDeviceParamResult(protocolVersion);
    result.parse(data, 0);
    DspParamItem param = result.getParam(paramId);
    result.invalid();

    return param;
  }

  private byte[] readDeviceParamV2x(int paramId) throws MitDspException {
    // The V2x read request payload is only the id, narrowed to one byte by intToByte.
    byte paramIdInByte = ByteUtils.intToByte(paramId);

    DataPacket resp = sendPacket(DspCommands.V2x.READ_PARAM, new byte[]{paramIdInByte});
    byte[] data = resp.data();
    V2xDeviceParamResult result = DataPacketContentFactory
        .createV2xDeviceParamResult(protocolVersion);
    result.parse(data, 0);

    // The reply echoes the id it answers; a mismatch throws instead of returning another
    // parameter's bytes.
    if (result.getParamId() != paramId) {
      throw new MitDspException("Unexpected paramId:" + ByteUtils.byteHex(result.getParamId())
          + ", Expected=" + ByteUtils.byteHex(paramId));
    }
    byte[] param = result.getParam();
    result.invalid();

    return param;
  }

  @Override
  public <T extends DataPacket> T sendPacket(T cmd) throws MitDspException {
    return sendPacket(cmd, packetTimeout());
  }

  @Override
  public <T extends DataPacket> T sendPacket(T cmd, int timeout) throws MitDspException {

    // writeRead handles locking, retries and counters. The checks below reject a reply whose
    // command is not toSlaverCmd of the request, or whose address differs from the request's.
    DataPacket resp = writeRead(cmd, timeout);

    int respCmd = resp.cmd();
    if (respCmd != DspCommands.toSlaverCmd(cmd.cmd())) {
      throw new MitDspException("WriteRead[" + SmallEndianByteUtils.intHex(cmd.cmd()) + "] Receive bad cmd:"
          + SmallEndianByteUtils.intHex(respCmd));
    }

    if (resp.address() != cmd.address()) {
      throw new MitDspException("WriteRead[" + cmd.address() + "] Receive bad Address:"
          + resp.address());
    }

    // This cast is not checked at runtime: the object is whatever readPacket decoded.
    return (T) resp;
  }

  /**
   * Each attempt holds the channel lock for the whole clear, write and read cycle, so other
   * holders of that lock cannot interleave frames. The lock is reentrant, so writePacket can lock
   * it again inside. Only MitDspException leads to another attempt; any other exception leaves at
   * once, and finally still unlocks. After the last failed attempt, the most recent exception is
   * thrown.
   */
  private DataPacket writeRead(DataPacket cmd, int timeout) throws MitDspException {
    MitDspException err = null;

    ReentrantLock locker = dataChannel.locker();
    PacketCounter channelPacketCounter = dataChannel.getPacketCounter();

    // 最多尝试3次，整个写读过程持有通道锁
    for (int i = 0; i < MitDspConstants.PACKET_SEND_RETRY; i++) {
      locker.lock();
      try {
        dataChannel.clearBuffer(); // 防止组帧前有杂数据
        long startTime = System.currentTimeMillis();
        writePacket(cmd);
        DataPacket resp = readPacket(timeout);

        log.trace("Write read time:[{}]", System.currentTimeMillis() - startTime);
        // Success is counted only after a full reply was read, and each failed attempt counts
        // once; a failure followed by a success records one of each.
        packetCounter.updateCount(true);
        channelPacketCounter.updateCount(true);
        // The pause runs before finally releases the lock, so the next request on this channel
        // also waits for it.
        readingCd();

        return resp;
      } catch (MitDspException e) {
        packetCounter.updateCount(false);
        channelPacketCounter.updateCount(false);
        err = e;
        log.debug("[{}]: Retry send:[#{}/{}]",
            dataChannel, cmd.address(), SmallEndianByteUtils.intHex(cmd.cmd()));
      } finally {
        locker.unlock();
      }
    }
    throw err;
  }

  private void markComResult(DataChannelConnection channel, boolean succeed) {
    packetCounter.updateCount(succeed);
    PacketCounter channelCounter = channel.getPacketCounter();
    channelCounter.updateCount(succeed);
  }

  private void readingCd() {
    ThreadUtils.sleepMs(MitDspConstants.PACKET_INTERVAL_MS);
  }

  @Override
  public DataPacket sendPacket(int cmd, byte[] data) throws MitDspException {
    return sendPacket(cmd, data, packetTimeout());
  }

  @Override
  public DataPacket sendPacket(int cmd, byte[] data, int timeout) throws MitDspException {
    // Wraps raw command bytes in a packet from the factory for the current protocolVersion,
    // addressed to this driver, then applies the reply checks of sendPacket(T, int).
    DataPacket cmdPacket = DataPacketFactory.createPacket(protocolVersion, cmd);
    cmdPacket.address(address);
    cmdPacket.cmd(cmd);
    cmdPacket.data(data);

    return sendPacket(cmdPacket, timeout);
  }

  @Override
  public void sendBroadcast(DataPacket cmd) throws MitDspException {
    // Skips writeRead: there is no retry, no reply read and no counter update. Any locking is left
    // to writePacket.
    writePacket(cmd);
  }

  @Override
  public PacketCounter getPacketCounter() {
    return packetCounter;
  }

  @Override
  public DataChannelConnection channel() {
    return dataChannel;
  }

  /**
   * Label used in log lines and exception messages.
   */
  private String name() {
    return channel() + "->" + address;
  }

  @Override
  public Integer writeDeviceParam(int paramId, DspDataType value) throws MitDspException {
    // A null value sends nothing and returns null, the same result as an id that is missing from
    // the reply.
    if (value == null) {
      return null;
    }

    Map<Integer, DspDataType> params = MapUtils.newHashMap();
    params.put(paramId, value);
    // null when the reply had no item for paramId, because writeDeviceParams leaves such ids out
    // of its map.
    return writeDeviceParams(params).get(paramId);
  }

  /**
   * Always uses the V3x write operation, whatever protocolVersion is, and sends every entry in one
   * READ_WRITE_PARAM request. The returned map holds the raw result code for each id the reply
   * answered, failures included; ids without a result item are only logged. For example, writing
   * ids A and B, where the reply holds only A with a failing code, yields {A: that code}.
   */
  @Override
  public Map<Integer, Integer> writeDeviceParams(Map<Integer, DspDataType> params) throws MitDspException {
    V3xWriteDeviceParamOperation operation = DataPacketContentFactory.
        createV3xWriteDeviceParamOperation(protocolVersion);
    operation.with(params);

    DataPacket resp = sendPacket(DspCommands.V3x.READ_WRITE_PARAM, operation.dump());
    operation.invalid();
    byte[] data = resp.data();
    V3xWriteDeviceParamResult result = DataPacketContentFactory
        .createV3xWriteDeviceParamResult(protocolVersion);
    result.parse(data, 0);

    Map<Integer, Integer> opResTable = MapUtils.newHashMap();

    for (Integer paramId : params.keySet()) {
      V3xWriteDeviceParamResult.Item item = result.getItem(paramId);
      if (item == null) {
        log.error("{}:Write [{}] failed,can not find result!", name(),
            SmallEndianByteUtils.intHex(paramId));
        continue;
      }

      if (!DspOperationResCode.isSuccess(item.code)) {
        log.error("Write [{}] failed,code={},msg={}",
            SmallEndianByteUtils.intHex(paramId),
            SmallEndianByteUtils.intHex(item.code),
            ByteUtils.byteHex(item.val));
      }

      opResTable.put(paramId, item.code);
    }

    result.invalid();

    return opResTable;
  }

  @Override
  public void writeDeviceParam(int paramId, byte[] value) throws MitDspException {
    // On V2x a bad result code throws. On V3x the codes from writeDeviceParams are dropped, so a
    // rejected write shows only in the log.
    if (DataPacketVersions.isV2x(protocolVersion)) {
      writeDeviceParamV2x(paramId, value);
    } else if (DataPacketVersions.isV3x(protocolVersion)) {
      writeDeviceParamV3x(paramId, new DspBytes(value));
    } else {
      throw new MitDspException("Can not write param with protocol:" + ByteUtils.byteHex(protocolVersion));
    }
  }

  private void writeDeviceParamV3x(int paramId, DspDataType value) throws MitDspException {
    Map<Integer, DspDataType> params = MapUtils.newHashMap();
    params.put(paramId, value);
    writeDeviceParams(params);
  }

  /**
   * Sends the id and value as a V2x WRITE_PARAM. It throws unless the result code equals OK, using
   * the reply's value bytes, read with the platform charset, as the message.
   */
  private void writeDeviceParamV2x(int paramId, byte[] value) throws MitDspException {
    V2xWriteDeviceParamOperation operation = DataPacketContentFactory
        .createV2xWriteDeviceParamOperation(protocolVersion);
    operation.setParamId(paramId);
    operation.setValue(value);

    DataPacket resp = sendPacket(DspCommands.V2x.WRITE_PARAM, operation.dump());
    operation.invalid();
    V2xWriteDeviceParamResult result = DataPacketContentFactory
        .createV2xWriteDeviceParamResult(protocolVersion);
    result.parse(resp.data(), 0);
    int resCode = result.getCode();
    byte[] resMsg = result.getValue();
    result.invalid();

    if (resCode != DspOperationResCode.OK) {
      throw new MitDspException("Write["
          + SmallEndianByteUtils.intHex(paramId)
          + "] failed! code=" + resCode
          + ", msg=" + (resMsg == null ? null : new String(resMsg)));
    }

  }

  /**
   * Reply timeout used by the sendPacket overloads that take no timeout.
   */
  public abstract int packetTimeout();

  /**
   * Writes one encoded packet. writeRead calls it under the channel lock and retries when it
   * throws MitDspException.
   */
  public abstract void writePacket(DataPacket packet) throws MitDspException;
}
