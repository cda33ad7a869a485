/*
 * Keeps the last reported lock state of each locker, keyed by device URI, in a concurrent map that
 * the locker DAU clears and refills on each tick.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.dsxp.util.MapUtils;

import java.util.Map;

public class DspLockerDauWorkerState extends DauWorkerState {

  private final Map<String, Boolean> lockerStates = MapUtils.newConcurrentHashMap();

  public Map<String, Boolean> getLockerStates() {
    return this.lockerStates;
  }

  /**
   * A URI with no recorded state counts as unlocked.
   */
  public boolean isLocked(String lockerUri) {
    return this.lockerStates.getOrDefault(lockerUri, Boolean.FALSE);
  }

  public void cleanLockerStates() {
    this.lockerStates.clear();
  }

  public void setLockerState(String deviceUri, boolean locked) {
    this.lockerStates.put(deviceUri, locked);
  }

  /**
   * True unless some value is false. For example, {a:true, b:false} gives false, and an empty map
   * gives true.
   */
  public boolean isAllLocked() {
    boolean locked = true;
    for (Boolean deviceLocked : this.lockerStates.values()) {
      if (!deviceLocked) {
        locked = false;
        break;
      }
    }
    return locked;
  }
}
