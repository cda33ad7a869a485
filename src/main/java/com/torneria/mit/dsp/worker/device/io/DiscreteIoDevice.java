/*
 * Wraps a driver to read and write discrete IO pins in pages of up to 32 bits, and keeps the last
 * known pin states in a local state object. Each read or write builds a discrete IO operation,
 * sends it as one packet and parses the result, and any unsuccessful result throws. The read
 * methods fill whole pages in the cache. The write methods change only the masked bits and note
 * the time of any timed HIGH pulse. Callers then query the cached state without sending more
 * packets.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.content.io.DiscreteIoOperation;
import com.torneria.mit.dsp.protocol.packet.content.io.DiscreteIoOperationResult;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.util.DiscreteIoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscreteIoDevice {

  /**
   * All 32 bits are set, so a read covers every pin of a page.
   */
  public static final int MASK_ALL = 0xffffffff;

  private static final Logger log = LoggerFactory.getLogger(DiscreteIoDevice.class);
  private final DspDriver driver;
  private final DspDiscreteIoDeviceState state = new DspDiscreteIoDeviceState();

  public DiscreteIoDevice(DspDriver driver) {
    this.driver = driver;
    // The state uses the driver's packet counter, so its counts follow this driver's traffic.
    state.setPacketCounter(driver.getPacketCounter());
  }

  public void updateInputValues(int totalPages) throws MitDspException {
    // Pages are read one packet at a time from 0 to totalPages - 1. An exception on one page stops
    // the loop, so later pages keep their old values.
    for (int page = 0; page < totalPages; page++) {
      updateInputValuePage(page);
    }
  }

  public void updateOutputValues(int totalPages) throws MitDspException {
    for (int page = 0; page < totalPages; page++) {
      updateOutputValuePage(page);
    }
  }

  public DiscreteIoOperationResult discreteIoOperate(int funCode, int page, int pinMask, int pinState, int actionMode, int actionDelay, int actionDuration) throws MitDspException {
    DiscreteIoOperation operation = DataPacketContentFactory.createDiscreteIoOperation();
    operation.setFuncCode(funCode);
    operation.setPageNum(page);
    operation.setPinMask(pinMask);
    operation.setPinState(pinState);
    operation.setActionMode(actionMode);
    operation.setActionDelay(actionDelay);
    operation.setActionDuration(actionDuration);

    byte[] operationBody = operation.dump();
    // invalid() is called once the body bytes have been taken, so the operation object is not used
    // after it.
    operation.invalid();

    DataPacket resp = driver.sendPacket(DspCommands.V2x.DISCRETE_IO, operationBody);
    byte[] respData = resp.data();
    DiscreteIoOperationResult operationResult = DataPacketContentFactory.createDiscreteIoOperationResult();
    operationResult.parse(respData, 0);

    // The result is checked before it is returned, so callers receive only successful results. A
    // failure throws with the device's description text.
    if (!operationResult.isSuccess()) {
      throw new MitDspException(operationResult.getDescriptionAsString());
    }

    return operationResult;
  }

  private void updateInputValuePage(int page) throws MitDspException {
    DiscreteIoOperationResult operationResult = discreteIoOperate(DiscreteIOMetadata.FUNC_READ_IN, page, MASK_ALL, 0x00, DiscreteIOMetadata.ACTION_MODE_NONE, 0, 0);
    int pinState = operationResult.getPinState();
    // The whole 32-bit page is parsed with MASK_ALL, and the result is written into the page slot
    // obtained from allocateInputPage.
    DiscreteIoUtils.parsePinState(pinState, MASK_ALL, state.allocateInputPage(page));

    log.trace("{}:Input({})={}", driver, page, ByteUtils.intToBin(pinState));
    operationResult.invalid();
  }

  private void updateOutputValuePage(int page) throws MitDspException {
    DiscreteIoOperationResult operationResult = discreteIoOperate(DiscreteIOMetadata.FUNC_READ_OUT, page, MASK_ALL, 0x00, DiscreteIOMetadata.ACTION_MODE_NONE, 0, 0);
    int pinState = operationResult.getPinState();
    DiscreteIoUtils.parsePinState(pinState, MASK_ALL, state.allocateOutputPage(page));

    log.trace("{}:Output({})={}", driver, page, ByteUtils.intToBin(pinState));
    operationResult.invalid();
  }

  public void setOutput(int pinPage, int pinPos,
                        int pinState, int actionMode, int actionDelay, int actionDuration) throws MitDspException {
    // Example: pinPos 3 gives mask 8. HIGH gives states 8; any other level gives 0. As with the
    // mask helper, Java shifts take the count modulo 32.
    int mask = 1 << pinPos;
    int pinStates = 0;
    if (DiscreteIOMetadata.PIN_STATE_HIGH == pinState) {
      pinStates = mask;
    }
    setOutputs(pinPage, mask, pinStates, actionMode, actionDelay, actionDuration);
  }

  public void setOutputs(int pinPage, int pinMask, int pinStates,
                         int actionMode, int actionDelay, int actionDuration) throws MitDspException {
    DiscreteIoOperationResult operationResult = discreteIoOperate(DiscreteIOMetadata.FUNC_WRITE_OUT, pinPage, pinMask, pinStates, actionMode, actionDelay, actionDuration);

    // The cache is updated only after discreteIoOperate returns, because it throws on failure. A
    // failed write therefore leaves the cached outputs unchanged.
    operationResult.invalid();
    boolean anyHighOps = false;
    // Bits 0 to 31 of the mask are copied into the cached output state.
    for (int pos = 0; pos < 32; pos++) {
      // Example: mask 6 and states 4 store pin 1 as LOW and pin 2 as HIGH, and anyHighOps becomes
      // true. Bits outside the mask are left as they were.
      int posMask = (0x00000001 << pos);
      if ((posMask & pinMask) != 0) {
        int pinState = ((pinStates & posMask) == 0) ? DiscreteIOMetadata.PIN_STATE_LOW : DiscreteIOMetadata.PIN_STATE_HIGH;
        anyHighOps |= pinState == DiscreteIOMetadata.PIN_STATE_HIGH;
        state.setOutputState(pinPage, pos, pinState);
      }
    }

    // The pulse time is recorded only for the two duration modes, and only when at least one
    // masked pin was set HIGH.
    if (anyHighOps && (actionMode == DiscreteIOMetadata.ACTION_MODE_DELAY_SET_WITH_DURATION || actionMode == DiscreteIOMetadata.ACTION_MODE_SEQ_OP_WITH_DURATION)) {
      state.setLastHighPulseTime(System.currentTimeMillis());
    }
  }

  public DspDiscreteIoDeviceState getState() {
    return state;
  }

  public int getInputState(int page, int pos) {
    return state.getInputState(page, pos);
  }

  public Integer getOutputState(int pinPage, int pos) {
    return state.getOutputState(pinPage, pos);
  }


  /**
   * Returns true while fewer than highPulseDelay milliseconds have passed since the last recorded
   * HIGH pulse.
   */
  public boolean isHighPulseBusy(int highPulseDelay) {
    long lastPulseTime = state.getLastHighPulseTime();
    long now = System.currentTimeMillis();
    return now - lastPulseTime < highPulseDelay;
  }

  public DspDriver getDriver() {
    return driver;
  }
}
