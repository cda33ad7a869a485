/*
 * Holds the gate role of a gate DAU. It starts as check-in until convertProps parses the
 * configured role.
 */
package com.torneria.mit.dsp.worker.dau.io;

public class DspGateDauConf {

  private int gateRole = DspGateRoles.CHECKIN;

  public int getGateRole() {
    return gateRole;
  }

  public void setGateRole(int gateRole) {
    this.gateRole = gateRole;
  }
}
