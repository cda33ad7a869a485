/*
 * Runs a gate DAU. It reads its gate role from the io_gate_role property, then at build collects
 * the child gate devices and discrete I/O boards. Each tick updates the I/O boards before the
 * gates. It then turns every marked gate into an asynchronous GATE_CHECK event carrying the role,
 * gate URI and DAU URI, and clears the mark so one mark yields one event. Open requests go to all
 * gates, and at cycle end each I/O board's data-ready flag is cleared.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.dau.io.event.GateCheckEventData;
import com.torneria.mit.dsp.worker.device.io.DspDiscreteIoDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.locker.DspGateDeviceState;
import com.torneria.mit.dsp.worker.device.io.locker.DspGateDeviceWorker;

import java.util.List;

public class DspGateDauWorker extends AbstractDspDauWorker {

  public static final String DAU_TYPE = "GATE";

  private final DspGateDauState state = new DspGateDauState();

  private final List<DspGateDeviceWorker> gates = ListUtils.newArrayList();

  private final List<DspDiscreteIoDeviceWorker> ioBoards = ListUtils.newArrayList();

  private final DspGateDauConf conf = new DspGateDauConf();

  public DspGateDauWorker(DsxpDauNode node) {
    super(node);
  }

  @Override
  public void convertProps() {
    super.convertProps();
    DsxpDauNode node = node();
    //load props info
    DsxpNodeDefinitionProps props = node.getDef().props();
    String gateRoleStr = props.get("io_gate_role");
    // A missing or unknown value is logged by parseRole and becomes check-in.
    conf.setGateRole(DspGateRoles.parseRole(gateRoleStr));
  }

  @Override
  public void onBuildComplete() throws Exception {
    super.onBuildComplete();
    //load gates resource
    List<DsxpWorker> workers = DeviceTreeUtils.findAllChildrenWorkers(node());
    for (DsxpWorker worker : workers) {
      saveWorker(worker);
    }
  }

  /**
   * The two type checks are independent, so a worker of both types lands in both lists.
   * emitCheckEvents runs after every saved worker, so marks already set on collected gates are
   * emitted during the build.
   */
  private void saveWorker(DsxpWorker worker) {
    if (worker instanceof DspGateDeviceWorker) {
      gates.add((DspGateDeviceWorker) worker);
    }
    if (worker instanceof DspDiscreteIoDeviceWorker) {
      ioBoards.add((DspDiscreteIoDeviceWorker) worker);
    }
    emitCheckEvents();
  }

  private void emitCheckEvents() {
    for (DspGateDeviceWorker gate : gates) {
      DspGateDeviceState deviceState = gate.state();
      // Clearing the mark after emitting means a gate marked again later produces a fresh event,
      // not a repeat on every tick.
      if (deviceState.isCheckMarked()) {
        //emit check event
        emitCheckEvent(gate);
        //reset
        deviceState.setCheckMarked(false);
      }
    }
  }

  private void emitCheckEvent(DspGateDeviceWorker gateDevice) {
    DsxpDauNode node = node();
    GateCheckEventData eventData = new GateCheckEventData();
    eventData.setGateRole(this.conf.getGateRole());
    eventData.setGateDeviceUri(gateDevice.node().getDeviceDef().identifier());
    eventData.setDauUri(node.getDef().identifier());
    node.tree().getEventContext().emitAsync(node, MitDspEvents.GATE_CHECK, eventData);
  }

  @Override
  public DspGateDauState state() {
    return state;
  }

  /**
   * Boards update before gates, and check events are sent only after every gate has updated in
   * this tick. An exception from any update skips the rest, including the emission.
   */
  public void onTick() throws Exception {
    //update io boards
    for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
      ioBoard.update();
    }
    //update gates
    for (DspGateDeviceWorker gate : gates) {
      gate.update();
    }
    //emit checks,if marked
    emitCheckEvents();
  }

  /**
   * Passes the same delay, duration and timeout to every gate. With no gates it does nothing.
   */
  public void requestOpen(int delay, int duration, int timeout) {
    for (DspGateDeviceWorker gate : gates) {
      gate.requestOpen(delay, duration, timeout);
    }
  }

  @Override
  public void onCycleEnd() throws Exception {
    // Resets every board's data-ready flag, so each cycle starts with it false.
    for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
      ioBoard.state().setDataReady(false);
    }
  }

}
