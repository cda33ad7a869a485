/*
 * Controls a locker DAU. At build it collects the child discrete I/O boards and locker devices and
 * registers both with the connection detector. Each tick updates the boards and then each locker,
 * records every locker's lock state by device URI, and runs detection afterwards. A ReentrantLock
 * guards the tick and is only tried, so a busy tick is skipped. When the lockers go from not all
 * locked to all locked, it emits a worksheet finish event for the bound component's pending tasks.
 * Worksheet start unlocks all lockers and worksheet stop locks them; both wait for the same lock,
 * so they never overlap with a tick.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DAUConnectionDetector;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.WarehouseManager;
import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.utils.WorksheetUtils;
import com.torneria.dsxp.warehouse.worker.AccessControlDau;
import com.torneria.dsxp.warehouse.worker.ComponentWorksheetResult;
import com.torneria.dsxp.warehouse.worksheet.state.ComponentWorksheetStateValue;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.device.io.AbstractDspLockerWorker;
import com.torneria.mit.dsp.worker.device.io.DspDiscreteIoDeviceWorker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspLockerDauWorker extends AbstractDspDauWorker implements AccessControlDau {

  private static final Logger log = LoggerFactory.getLogger(DspLockerDauWorker.class);

  public static final String DAU_TYPE = "LK";

  private final DspLockerDauWorkerState dauState = new DspLockerDauWorkerState();

  private final List<AbstractDspLockerWorker> lockers = ListUtils.newArrayList();

  private final List<DspDiscreteIoDeviceWorker> ioBoards = ListUtils.newArrayList();

  /**
   * Shared by onTick, lock and unlock, so device updates and lock commands never run at the same
   * time. Ticks only try it, while commands wait for it.
   */
  private final ReentrantLock threadLocker = new ReentrantLock();

  private final DAUConnectionDetector connectionDetector = new DAUConnectionDetector(this);

  /**
   * All locked at the end of the last tick that updated every locker; a tick that throws leaves it.
   */
  private boolean lastAllLocked = true;

  private WarehouseComponent component;

  private WarehouseManager warehouseManager;

  public DspLockerDauWorker(DsxpDauNode node) {
    super(node);
  }

  @Override
  public void onBuildComplete() throws Exception {
    super.onBuildComplete();
    findDevices();
  }

  private void findDevices() {
    List<DsxpWorker> childrenWorkers = DeviceTreeUtils.findAllChildrenWorkers(node());
    for (DsxpWorker worker : childrenWorkers) {
      saveWorker(worker);
    }
    this.connectionDetector.addDevices(ioBoards);
    this.connectionDetector.addDevices(lockers);
  }

  /**
   * The checks are exclusive and boards are checked first, so a worker that is both a board and a
   * locker is kept only as a board.
   */
  private void saveWorker(DsxpWorker worker) {
    if (worker == null) {
      log.warn("{}:Ignore null worker!", node().getDef());
      return;
    }
    if (worker instanceof DspDiscreteIoDeviceWorker) {
      DspDiscreteIoDeviceWorker ioBoard = (DspDiscreteIoDeviceWorker) worker;
      this.ioBoards.add(ioBoard);
      log.info("{}:load IOBoard [{}]", node().getDef(), ioBoard.node().getDef());
    } else if (worker instanceof AbstractDspLockerWorker) {
      AbstractDspLockerWorker locker = (AbstractDspLockerWorker) worker;
      this.lockers.add(locker);
      log.info("{}:load Locker [{}]", node().getDef(), locker.node().getDef());
    } else {
      log.warn("{}:Ignore [{}]", node().getDef(), worker.getClass());
    }
  }

  public void onTick() throws Exception {
    // A lock or unlock command holding the lock makes this tick return at once instead of waiting.
    if (!threadLocker.tryLock()) {
      return;
    }
    try {
      // update ioboards
      try {
        updateIoBoards();
        // update locker
        updateLockers();
      } finally {
        this.connectionDetector.detect();
      }
    } finally {
      threadLocker.unlock();
    }
  }

  /**
   * update all io board
   */
  private void updateIoBoards() throws DsxpException {
    for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
      ioBoard.update();
    }
  }

  /**
   * update all locker
   */
  private void updateLockers() throws DsxpException {
    // The previous aggregate is kept apart from the map, so the event fires only on the change to
    // all-locked, not on every tick while locked, nor after a tick that left the map part-filled.
    boolean lastLocked = this.lastAllLocked;
    // Clearing first means a locker that throws during update leaves only the earlier lockers in
    // the map, and lastAllLocked is not updated for that tick.
    this.dauState.cleanLockerStates();
    for (AbstractDspLockerWorker locker : lockers) {
      locker.update();
      boolean deviceLocked = locker.isLocked();
      String deviceUri = locker.node().getDeviceDef().identifier();
      this.dauState.setLockerState(deviceUri, deviceLocked);
    }
    // emit an event if dau locked
    boolean dauLocked = this.dauState.isAllLocked();
    this.lastAllLocked = dauLocked;
    // Example with two lockers: one was open last tick, so lastLocked is false. Both report locked
    // now, dauLocked is true and the event fires. On the next tick lastLocked is true, so it does
    // not fire again.
    if (dauLocked && !lastLocked) {
      emitLockerStateEvents();
    }
  }

  private void emitLockerStateEvents() {
    // A null list (no worksheet state) or an empty one means there is nothing to submit, so no
    // event is sent.
    List<String> submitTasks = getNextSubmitTasks();
    if (ListUtils.isEmpty(submitTasks)) {
      return;
    }
    // emit worksheet finish event
    log.debug("{}:Submit worksheet[{}]!", node(), submitTasks);
    WorksheetUtils.emitWorksheetFinishEvent(node(), submitTasks, 1);
  }

  /**
   * Returns null without worksheet state. For a ShelfBin it returns the first running task, or an
   * empty list when no task is running. Otherwise it returns every item task whose state is not
   * finished.
   */
  private List<String> getNextSubmitTasks() {
    ComponentWorksheetStateValue worksheetStateValue = WorksheetUtils.obtainWorksheetState(component);
    if (worksheetStateValue == null) {
      return null;
    }
    if (component instanceof ShelfBin) {
      return getBinTasks(worksheetStateValue);
    }
    List<String> tasks = ListUtils.newArrayList();
    List<WorksheetItemPerformTask> itemTasks = worksheetStateValue.getItemTasks();
    for (WorksheetItemPerformTask task : itemTasks) {
      if (task.getState().isFinish()) {
        continue;
      }
      tasks.add(task.id());
    }
    return tasks;
  }

  private List<String> getBinTasks(ComponentWorksheetStateValue worksheetStateValue) {
    WorksheetItemPerformTask firstRunningTask = worksheetStateValue.getFirstRunningTask();
    if (firstRunningTask == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(firstRunningTask.id());
  }

  @Override
  public void onCycleEnd() throws Exception {
    // Clears every board's data-ready flag at the end of each cycle.
    for (DspDiscreteIoDeviceWorker ioBoard : ioBoards) {
      ioBoard.state().setDataReady(false);
    }
  }

  @Override
  public DspLockerDauWorkerState state() {
    return this.dauState;
  }

  /**
   * Waits for the lock, so a running tick finishes first. An exception from one locker ends the
   * loop, leaving later lockers untouched.
   */
  public void unlock() throws DsxpException {
    threadLocker.lock();
    try {
      for (AbstractDspLockerWorker locker : lockers) {
        locker.unlock();
      }
    } finally {
      threadLocker.unlock();
    }
  }

  /**
   * Same locking as unlock. A failure on one locker leaves the later ones unlocked.
   */
  public void lock() throws DsxpException {
    threadLocker.lock();
    try {
      for (AbstractDspLockerWorker locker : lockers) {
        locker.lock();
      }
    } finally {
      threadLocker.unlock();
    }
  }

  /**
   * Reads the map from the latest tick rather than the devices. It is true when no locker state
   * has been recorded.
   */
  public boolean isLocked() {
    return this.dauState.isAllLocked();
  }

  public void onWarehousePropsUpdate(List<String> propNames) {

  }

  /**
   * Stores the binding; getNextSubmitTasks reads this component when deciding what to submit.
   */
  public void onComponentBind(WarehouseManager warehouseManager, WarehouseComponent component) {
    this.warehouseManager = warehouseManager;
    this.component = component;
  }

  public WarehouseComponent getComponent() {
    return this.component;
  }

  /**
   * Any exception from unlock is wrapped as WarehouseException, and the result is marked
   * synchronous.
   */
  public ComponentWorksheetResult onWorksheetStart(WorksheetItemPerformTask itemTask) throws WarehouseException {
    //un-lock
    try {
      unlock();
    } catch (Exception e) {
      throw new WarehouseException(ExceptionUtils.getMessage(e), e);
    }
    ComponentWorksheetResult result = new ComponentWorksheetResult();
    result.setAsync(false);
    return result;
  }

  /**
   * Only DsxpException is wrapped here; a runtime exception from lock propagates unchanged.
   */
  public void onWorksheetStop(WorksheetItemPerformTask itemTask) throws WarehouseException {
    try {
      lock();
    } catch (DsxpException e) {
      throw new WarehouseException(ExceptionUtils.getMessage(e), e);
    }
  }
}
