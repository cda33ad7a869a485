/*
 * Adds single-pin operations to the child IO device base for a locker. Each operation takes its
 * page, input pin or output pin from the locker configuration. Subclasses supply lock, unlock,
 * isLocked and getLockerState. The configuration is built from the node in the constructor but
 * filled only when the base class resolves it after the build.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.worker.device.io.locker.DspLockerDeviceWorkerConf;
import com.torneria.mit.dsp.worker.device.io.locker.DspLockerDeviceWorkerState;

public abstract class AbstractDspLockerWorker extends AbstractChildIoDevice {

  /**
   * This object is also what getConf returns, so the resolveProps call in onBuildComplete fills
   * the same instance these methods read from.
   */
  private final DspLockerDeviceWorkerConf conf;
  private final DspLockerDeviceWorkerState state = new DspLockerDeviceWorkerState();


  public AbstractDspLockerWorker(DsxpDeviceNode node) {
    super(node);
    this.conf = new DspLockerDeviceWorkerConf(node);
  }

  /**
   * 检查当前传感器是被触发
   *
   * @return true:被触发，false:未触发
   */
  public boolean isInputActive() {
    // The input and output pins both use the same pin page from the configuration.
    int page = conf.getPinPage();
    int pin = conf.getInputPin();
    return isInputActive(page, pin);
  }

  /**
   * 检查当前传感器是否被触发
   *
   * @return true:被触发，false:未触发
   */
  public boolean isOutputActive() {
    int page = conf.getPinPage();
    int pin = conf.getOutputPin();
    return isOutputActive(page, pin);
  }

  /**
   * 设置执行器发送脉冲
   */
  public void setPulse() throws MitDspException {
    int page = conf.getPinPage();
    int pin = conf.getOutputPin();
    // The pulse uses the configuration's output delay and pulse duration, and the base class sends
    // them with the delay-set-with-duration mode.
    int outputDelay = conf.getOutputDelay();
    int pulseDuration = conf.getPulseDuration();

    setPulse(page, pin, outputDelay, pulseDuration);
  }

  public void inactiveOutput() throws MitDspException {
    int page = conf.getPinPage();
    int pin = conf.getOutputPin();
    inactiveOutput(page, pin);
  }

  public void activeOutput() throws MitDspException {
    int page = conf.getPinPage();
    int pin = conf.getOutputPin();
    activeOutput(page, pin);
  }

  public void setOutputState(boolean active) throws MitDspException {
    int page = conf.getPinPage();
    int pin = conf.getOutputPin();
    setOutputState(page, pin, active);
  }

  /**
   * 执行锁定
   */
  public abstract void lock() throws DsxpException;

  /**
   * 执行解锁
   */
  public abstract void unlock() throws DsxpException;

  /**
   * 当前已经锁定
   */
  public abstract boolean isLocked();

  public abstract int getLockerState();

  @Override
  public DspLockerDeviceWorkerState state() {
    return state;
  }

  @Override
  public DspLockerDeviceWorkerConf getConf() {
    return conf;
  }
}
