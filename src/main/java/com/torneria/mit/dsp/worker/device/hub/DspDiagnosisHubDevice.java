/*
 * Polls a diagnosis hub sensor on two schedules and restarts the hub's power when its channel
 * looks offline. Each call to update reads a four-value primary page at most every 15 seconds and
 * a fifteen-value detail page at most every 60 seconds, storing the results in the shared state
 * object. It then checks the channel packet counter. The steps run in a fixed order, so a read
 * that throws ends the call before the offline check runs.
 */
package com.torneria.mit.dsp.worker.device.hub;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.PacketCounter;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.x.DspFunctionCodes;
import com.torneria.mit.dsp.worker.device.x.DspXSensorDevice;

public class DspDiagnosisHubDevice extends DspXSensorDevice {

  public static final String TYPE = "diagnosis_hub";

  /**
   * Both intervals are in milliseconds, because they are compared with differences of
   * System.currentTimeMillis().
   */
  public static final int PRIMARY_VALUES_UPDATE_INTERVAL = 15 * 1000;
  public static final int DETAIL_VALUES_UPDATE_INTERVAL = 60 * 1000;

  /**
   * Threshold passed to the channel packet counter's isOffline check in tryDiagnose.
   */
  public final static int FORCE_RESTART_CONTINUE_ERRORS = 100;

  private final DspDiagnosisHubState state = new DspDiagnosisHubState();


  public DspDiagnosisHubDevice(DsxpDeviceNode node) {
    super(node);
  }


  @Override
  public void update() throws DsxpException {
    tryUpdatePrimaryValues();
    tryUpdateDetailValues();
    tryDiagnose();
  }

  private void tryUpdatePrimaryValues() throws MitDspException {
    // The stored time starts at -1, so the first call always reads. The time is saved only after
    // every value is stored, so a failed read is retried on the next update.
    long now = System.currentTimeMillis();
    long lastUpdateTime = state.getPrimaryValuesUpdateTime();
    if (now - lastUpdateTime < PRIMARY_VALUES_UPDATE_INTERVAL) {
      return;
    }

    // Page 0 maps in order to voltage, current, voltageA and voltageB.
    double[] values = readXSensorValuePage((byte) 0);
    assert (values != null && values.length >= 4);
    state.setVoltage(values[0]);
    state.setCurrent(values[1]);
    state.setVoltageA(values[2]);
    state.setVoltageB(values[3]);
    state.setPrimaryValuesUpdateTime(now);
  }

  private void tryUpdateDetailValues() throws MitDspException {
    long now = System.currentTimeMillis();
    long lastUpdateTime = state.getDetailValuesUpdateTime();
    if (now - lastUpdateTime < DETAIL_VALUES_UPDATE_INTERVAL) {
      return;
    }

    // Page 1 is read as five groups of three: duration, checkpoints and kwh, then avg, max and min
    // for voltage, current, voltageA and voltageB.
    double[] values = readXSensorValuePage((byte) 1);
    assert (values != null && values.length >= 15);

    state.setDuration(values[0]);
    state.setCheckpoints(values[1]);
    state.setKwh(values[2]);

    state.setVoltageAvg(values[3]);
    state.setVoltageMax(values[4]);
    state.setVoltageMin(values[5]);

    state.setCurrentAvg(values[6]);
    state.setCurrentMax(values[7]);
    state.setCurrentMin(values[8]);

    state.setVoltageAAvg(values[9]);
    state.setVoltageAMax(values[10]);
    state.setVoltageAMin(values[11]);

    state.setVoltageBAvg(values[12]);
    state.setVoltageBMax(values[13]);
    state.setVoltageBMin(values[14]);

    state.setDetailValuesUpdateTime(now);
  }

  public void powerReset() throws MitDspException {
    // Sends a single zero argument and waits up to the channel's packet timeout for the reply.
    doFunction(DspFunctionCodes.HARD_RESTART, new int[]{0x00}, driver().channel().getPacketTimeout());
  }

  public void resetCalc() throws MitDspException {
    doFunction(DspFunctionCodes.RESET_CALC, new int[]{0x00}, driver().channel().getPacketTimeout());
  }

  private void tryDiagnose() throws MitDspException {
    PacketCounter channelPacketCounter = driver().channel().getPacketCounter();
    // When the counter does not report offline, no command is sent; otherwise the hub's power is
    // force-restarted.
    if (!channelPacketCounter.isOffline(FORCE_RESTART_CONTINUE_ERRORS)) {
      return;
    }

    // Force RESTART Device Power
    powerReset();
  }

  @Override
  public DspDiagnosisHubState state() {
    return state;
  }

}
