/*
 * DAU state that carries the hub device's state. The field stays null until the hub DAU stores a
 * device state at build.
 */
package com.torneria.mit.dsp.worker.dau.hub;

import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.mit.dsp.worker.device.hub.DspDiagnosisHubState;

public class DspDiagnosisHubDauState extends DauWorkerState {

  private DspDiagnosisHubState deviceState;

  public DspDiagnosisHubState getDeviceState() {
    return deviceState;
  }

  public void setDeviceState(DspDiagnosisHubState deviceState) {
    this.deviceState = deviceState;
  }
}
