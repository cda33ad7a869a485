/*
 * Runs a light DAU that drives the discrete I/O boards, plain lights and tri-colour lights found
 * under its node at build. Each tick updates the boards and then the lights, and the connection
 * detector runs after every tick even when an update throws. Lights are switched by tag, either
 * directly or through the warehouse interaction hooks. Worksheet start switches the configured
 * worksheet light on with duration -1, and worksheet stop switches it off. The warehouse manager
 * and component arrive through onComponentBind.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DAUConnectionDetector;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.WarehouseManager;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.worker.InteractionDau;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.device.io.AbstractChildIoDevice;
import com.torneria.mit.dsp.worker.device.io.DspDiscreteIoDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.light.DspLightDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.light.DspTriColourLightDeviceWorker;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspLightDauWorker extends AbstractDspDauWorker implements InteractionDau {

  public static final String DAU_TYPE = "LIGHT";

  public static final String DAU_TYPE_SIMPLE = "LT";

  private static final Logger log = LoggerFactory.getLogger(DspLightDauWorker.class);

  private final DspLightDauConf conf;

  private final DspLightDauState state;

  private final List<DspDiscreteIoDeviceWorker> ioBoards = ListUtils.newArrayList();

  private final List<DspLightDeviceWorker> lightDevices = ListUtils.newArrayList();

  private final List<DspTriColourLightDeviceWorker> triLights = ListUtils.newArrayList();

  private final DAUConnectionDetector connectionDetector = new DAUConnectionDetector(this);

  private WarehouseManager warehouseManager;

  private WarehouseComponent component;

  public DspLightDauWorker(DsxpDauNode node) {
    super(node);
    this.conf = new DspLightDauConf(node);
    this.state = new DspLightDauState();
  }

  @Override
  public void onBuildComplete() throws Exception {
    super.onBuildComplete();
    // load devices
    List<DsxpWorker> workers = DeviceTreeUtils.findAllChildrenWorkers(node());
    for (DsxpWorker worker : workers) {
      saveWorker(worker);
    }
    // The device lists feed the connection detector, which runs at the end of every tick.
    this.connectionDetector.addDevices(ioBoards);
    this.connectionDetector.addDevices(lightDevices);
    this.connectionDetector.addDevices(triLights);
  }

  /**
   * The checks are independent, so a worker matching more than one type is stored in each matching
   * list.
   */
  private void saveWorker(DsxpWorker worker) {
    if (worker instanceof DspDiscreteIoDeviceWorker) {
      this.ioBoards.add((DspDiscreteIoDeviceWorker) worker);
    }
    if (worker instanceof DspLightDeviceWorker) {
      this.lightDevices.add((DspLightDeviceWorker) worker);
    }
    if (worker instanceof DspTriColourLightDeviceWorker) {
      this.triLights.add((DspTriColourLightDeviceWorker) worker);
    }
  }

  @Override
  public void convertProps() {
    super.convertProps();
    conf.load();
  }

  @Override
  public DauWorkerState state() {
    return this.state;
  }

  public void onTick() throws Exception {
    // An exception from a board leaves the loop and skips the light updates, but the finally block
    // still runs connection detection.
    try {
      for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
        ioBoard.update();
      }
      updateLightDevices();
    } finally {
      this.connectionDetector.detect();
    }
  }

  /**
   * Errors from one light are logged and skipped, so the remaining lights still update. The
   * tri-colour lights follow the io_leds.
   */
  private void updateLightDevices() {
    // A fresh combined list, plain lights first, so the stored lists are not changed.
    List<AbstractChildIoDevice> lights = ListUtils.newArrayList(lightDevices);
    lights.addAll(triLights);
    for (AbstractChildIoDevice light : lights) {
      try {
        light.update();
      } catch (DsxpException e) {
        log.error("{}: Error on update light device!", light.node(), e);
      }
    }
  }

  @Override
  public void onCycleEnd() throws Exception {
    // Clears every board's data-ready flag at the end of each cycle.
    for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
      ioBoard.state().setDataReady(false);
    }
  }

  /**
   * Tags are compared with Objects.equals, so a null tag matches only lights with a null tag.
   * Every light with the tag is set; when none matches, nothing happens. Tri-colour lights are
   * never switched here.
   */
  public void turnLight(String tag, boolean active, int duration) {
    for (DspLightDeviceWorker light : lightDevices) {
      if (!Objects.equals(light.getTag(), tag)) {
        continue;
      }
      light.state().active(active, duration);
    }
  }

  /**
   * Switches on every plain light with the tag for the given duration through turnLight.
   */
  public void lightCtlViaTag(String tag, int delay, int duration) throws WarehouseException {
    turnLight(tag, true, duration);
  }

  /**
   * Colour control is not offered for this DAU; every call fails with WarehouseException.
   */
  public void lightCtlViaColor(int color, int delay, int duration) throws WarehouseException {
    throw new WarehouseException("Unsupported lightCtlViaColor for a io light!");
  }

  public void onWorksheetStart(WorksheetItemPerformTask itemTask) throws DsxpException {
    // The tag comes from convertProps, so it is "red" when ws_light is not configured.
    String worksheetLightTag = this.conf.getWorksheetLightTag();
    //turn the light on
    turnLight(worksheetLightTag, true, -1);
  }

  public void onWorksheetStop(WorksheetItemPerformTask itemTask) throws DsxpException {
    String worksheetLightTag = this.conf.getWorksheetLightTag();
    //turn the light off
    turnLight(worksheetLightTag, false, -1);
  }

  public void onWarehousePropsUpdate(List<String> propNames) {

  }

  /**
   * Stores the binding; getComponent returns null until this is called.
   */
  public void onComponentBind(WarehouseManager warehouseManager, WarehouseComponent component) {
    this.component = component;
    this.warehouseManager = warehouseManager;
  }

  public WarehouseComponent getComponent() {
    return this.component;
  }
}
