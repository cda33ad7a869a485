/*
 * Drives a diagnosis hub DAU that works through at most one hub device. After the tree is built,
 * the first child worker is kept if it is a DspDiagnosisHubDevice, and its state is stored in this
 * DAU's state. Extra children are logged and ignored. Ticks and power resets are forwarded to that
 * device.
 */
package com.torneria.mit.dsp.worker.dau.hub;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.device.hub.DspDiagnosisHubDevice;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnosis Hub
 */
public class DspDiagnosisHubDau extends AbstractDspDauWorker {

  public static final String TYPE = "HUB";

  private static final Logger log = LoggerFactory.getLogger(DspDiagnosisHubDau.class);

  private final DspDiagnosisHubDauState state = new DspDiagnosisHubDauState();

  private DspDiagnosisHubDevice hubDevice;

  public DspDiagnosisHubDau(DsxpDauNode node) {
    super(node);
  }

  @Override
  public DauWorkerState state() {
    return state;
  }

  @Override
  public void onBuildComplete() throws Exception {
    super.onBuildComplete();
    //load devices
    List<DsxpWorker> workers = DeviceTreeUtils.findAllChildrenWorkers(node());
    saveDevice(workers);
  }

  /**
   * Only the child at index 0 is considered. If it is not a hub device, hubDevice stays null even
   * when a later child would qualify, so ticks do nothing and powerReset throws. An empty list
   * leaves everything unset.
   */
  private void saveDevice(List<DsxpWorker> workers) {
    if (workers.isEmpty()) return;
    if (workers.size() > 1) {
      //ignore
      for (int i = 1; i < workers.size(); i++) {
        log.warn("Ignore DiagnosisHubDevice worker:{}", workers.get(i));
      }
    }
    DsxpWorker worker = workers.get(0);
    if (worker instanceof DspDiagnosisHubDevice) {
      this.hubDevice = (DspDiagnosisHubDevice) worker;
      // Puts the device's state into the DAU state, so state() exposes it.
      this.state.setDeviceState(hubDevice.state());
    } else {
      log.warn("Invalid worker:{}", worker);
    }
  }

  /**
   * Each tick hands polling to the single hub device found at build; without one it does nothing.
   */
  public void onTick() throws Exception {
    if (hubDevice == null) {
      return;
    }
    hubDevice.update();
  }

  /**
   * Throws MitDspException when the build found no usable hub device, so the caller learns the
   * request was not carried out.
   */
  public void powerReset() throws MitDspException {
    if (hubDevice == null) {
      throw new MitDspException("No hub device in " + node());
    }
    hubDevice.powerReset();
  }
}
