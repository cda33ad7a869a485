/*
 * Contract for talking to one device address. It covers version state and detection, parameter
 * reads and writes, request and reply exchange with an optional timeout, broadcast writes, and
 * access to the channel and packet counter. AbstractDspDriver implements most of it, and its
 * subclasses supply readPacket and writePacket.
 */
package com.torneria.mit.dsp.protocol.driver;

import com.torneria.dsxp.driver.simple.conn.DataChannelConnection;
import com.torneria.dsxp.util.PacketCounter;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDataType;

import java.util.Map;

/**
 * 北向抽象视的dsp请求
 */
public interface DspDriver {

  int address();

  void protocolVersion(int version);

  int protocolVersion();

  int subProtocolVersion();

  boolean protocolVersionDetect();

  boolean subProtocolVersionDetect();

  byte[] readDeviceParam(int paramId) throws MitDspException;

  Integer writeDeviceParam(int paramId, DspDataType value) throws MitDspException;

  Map<Integer, Integer> writeDeviceParams(Map<Integer, DspDataType> params) throws MitDspException;

  void writeDeviceParam(int paramId, byte[] value) throws MitDspException;

  <T extends DataPacket> T sendPacket(T cmd) throws MitDspException;

  <T extends DataPacket> T sendPacket(T cmd, int timeout) throws MitDspException;

  DataPacket sendPacket(int cmd, byte[] data) throws MitDspException;

  DataPacket sendPacket(int cmd, byte[] data, int timeout) throws MitDspException;

  void sendBroadcast(DataPacket cmd) throws MitDspException;

  PacketCounter getPacketCounter();

  DataChannelConnection channel();

  /**
   * Reads one decoded packet. AbstractDspDriver.writeRead calls it right after writePacket, inside
   * the same lock.
   */
  DataPacket readPacket(int timeout) throws MitDspException;
}
