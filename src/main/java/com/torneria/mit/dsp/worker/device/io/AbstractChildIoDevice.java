/*
 * Base for devices that drive pins on a parent discrete IO device in the node tree.
 * onBuildComplete finds the parent worker, caches it, gives the state the parent driver's packet
 * counter and resolves the configuration. Every pin method then goes through the cached parent.
 * For this reason, onBuildComplete must run before any read or write, otherwise the parent
 * reference is still null. Input and output reverse flags from the configuration turn the logical
 * values active and inactive into HIGH and LOW pin states.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;
import com.torneria.mit.dsp.worker.AbstractDspWorker;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractChildIoDevice extends AbstractDspWorker implements DsxpDeviceWorker {

  private static final Logger log = LoggerFactory.getLogger(AbstractDspDeviceWorker.class);

  private final DsxpDeviceNode node;

  private DspDiscreteIoDeviceWorker discreteIoDevice;

  public AbstractChildIoDevice(DsxpDeviceNode node) {
    this.node = node;
  }

  @Override
  public void onBuildComplete() throws Exception {
    // The parent is looked up only after the framework build has finished, so the tree has been
    // linked and the parent's worker exists by then.
    super.onBuildComplete();

    discreteIoDevice = findDiscreteIoDevice();
    ChildIoDeviceState state = state();
    state.setPacketCounter(discreteIoDevice.driver().getPacketCounter());

    ChildIoDeviceConf conf = getConf();
    // Loads the pin page, reverse flags and other properties from the node definition. Before this
    // call the configuration holds only its defaults.
    conf.resolveProps();
  }

  private DspDiscreteIoDeviceWorker findDiscreteIoDevice() throws MitDspException {
    // A missing parent, or a parent whose worker is not a discrete IO worker, throws
    // MitDspException and fails the build.
    DsxpDeviceNode parentDeviceNode = node.getParentDeviceNode();
    if (parentDeviceNode == null || !(parentDeviceNode.getWorker() instanceof DspDiscreteIoDeviceWorker)) {
      throw new MitDspException("LockerDevice require a DiscreteIoDevice:" + node.getDeviceDef());
    }

    log.info("Build locker[{}] with DiscreteIoDevice[{}]", node.getDef(), parentDeviceNode.getDef());
    return (DspDiscreteIoDeviceWorker) parentDeviceNode.getDeviceWorker();
  }

  public int getParentDeviceAddress() {
    //noinspection DataFlowIssue
    return discreteIoDevice.driver().address();
  }

  public DspDiscreteIoDeviceWorker getDiscreteIoDevice() {
    return discreteIoDevice;
  }

  @Override
  public abstract ChildIoDeviceState state();

  public abstract ChildIoDeviceConf getConf();

  @Override
  public DsxpDeviceNode node() {
    return node;
  }

  /**
   * 反转输出
   */
  public boolean isOutputReverse() {
    return getConf().isOutputReverse();
  }

  /**
   * 反转输入
   */
  public boolean isInputReverse() {
    return getConf().isInputReverse();
  }

  /**
   * 检查当前传感器是被触发
   *
   * @param page 传感器所在IO引脚页
   * @param pin  所在IO引脚
   * @return true:已触发，false:未触发
   */
  public boolean isInputActive(int page, int pin) {
    // Both UNKNOWN cases return false whatever the reverse flag. Otherwise the result is XOR-ed
    // with the flag: a HIGH pin with reverse set gives false, and a LOW pin with reverse set gives
    // true.
    boolean reverse = isInputReverse();
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();
    int state = DiscreteIOMetadata.asPinState(discreteIoDevice.getInputState(page, pin));
    if (state == DiscreteIOMetadata.PIN_STATE_UNKNOWN) {
      return false;
    }

    boolean active = state == DiscreteIOMetadata.PIN_STATE_HIGH;
    return reverse != active;
  }

  /**
   * 检查当前传感器是被触发
   *
   * @param page 传感器所在IO引脚页
   * @param pin  所在IO引脚
   * @return true:已触发，false:未触发
   */
  public boolean isOutputActive(int page, int pin) {
    // This follows the same rule as isInputActive, but it reads the parent's cached output state
    // and uses the output reverse flag.
    boolean reverse = isOutputReverse();
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();
    int state = DiscreteIOMetadata.asPinState(discreteIoDevice.getOutputState(page, pin));
    if (state == DiscreteIOMetadata.PIN_STATE_UNKNOWN) {
      return false;
    }

    boolean active = state == DiscreteIOMetadata.PIN_STATE_HIGH;
    return reverse != active;
  }

  /**
   * 设置执行器发送脉冲
   *
   * @param page 执行器所在IO引脚页
   * @param pin  所在IO引脚
   */
  public void setPulse(int page, int pin, int delay, int duration) throws MitDspException {
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();

    // The active level depends on the reverse flag, so a reversed output pulses LOW. The parent's
    // setOutput builds the one-bit mask.
    int outputState = getOutputActiveState();
    discreteIoDevice.setOutput(page, pin, outputState, DiscreteIOMetadata.ACTION_MODE_DELAY_SET_WITH_DURATION, delay, duration);
  }

  /**
   * 设置执行器发送脉冲
   *
   * @param page 执行器所在IO引脚页
   * @param pins 所在IO引脚
   */
  public void setPulse(int page, Collection<Integer> pins, int delay, int duration) throws MitDspException {
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();

    int outputState = getOutputActiveState();
    // All pins share one level. With outputState HIGH, the states equal the mask; otherwise they
    // are zero. For example, pins {0, 3} give mask 9 and states 9 or 0.
    int pinMask = pinsToPinMask(pins);

    int pinStates = 0;
    if (outputState == DiscreteIOMetadata.PIN_STATE_HIGH) {
      pinStates = pinMask;
    }

    discreteIoDevice.setOutputs(page, pinMask, pinStates, DiscreteIOMetadata.ACTION_MODE_DELAY_SET_WITH_DURATION, delay, duration);
  }

  /**
   * 获取继电器激活脉冲状态
   *
   * @return [0,1]
   */
  public int getOutputActiveState() {
    boolean reverse = isOutputReverse();
    // When reverse is set this returns LOW; otherwise it returns HIGH.
    return reverse ? DiscreteIOMetadata.PIN_STATE_LOW : DiscreteIOMetadata.PIN_STATE_HIGH;
  }

  public void inactiveOutput(int page, int pin) throws MitDspException {
    setOutputState(page, pin, false);
  }

  public void activeOutput(int page, int pin) throws MitDspException {
    setOutputState(page, pin, true);
  }

  public void setOutputState(int page, int pin, boolean active) throws MitDspException {
    boolean reverse = isOutputReverse();
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();

    // The logical value is mapped to a level, then flipped when output reverse is set. The write
    // uses a zero delay and a zero duration.
    int pinState = active ? DiscreteIOMetadata.PIN_STATE_HIGH : DiscreteIOMetadata.PIN_STATE_LOW;
    if (reverse) {
      pinState = DiscreteIOMetadata.reversePinState(pinState);
    }

    discreteIoDevice.setOutput(page, pin, pinState, DiscreteIOMetadata.ACTION_MODE_DELAY_SET, 0, 0);
  }

  public void setOutputsState(int page, Collection<Integer> pins, boolean active) throws MitDspException {
    boolean reverse = isOutputReverse();
    DspDiscreteIoDeviceWorker discreteIoDevice = getDiscreteIoDevice();

    // Example: pins {1, 2} with active true and reverse set give a LOW level, mask 6 and states 0,
    // so both pins are driven LOW in one command.
    int pinState = active ? DiscreteIOMetadata.PIN_STATE_HIGH : DiscreteIOMetadata.PIN_STATE_LOW;
    if (reverse) {
      pinState = DiscreteIOMetadata.reversePinState(pinState);
    }
    int pinMask = pinsToPinMask(pins);
    // pin states are a bit field aligned with the mask
    int pinStates = pinState == DiscreteIOMetadata.PIN_STATE_HIGH ? pinMask : 0;

    discreteIoDevice.setOutputs(page, pinMask, pinStates, DiscreteIOMetadata.ACTION_MODE_DELAY_SET, 0, 0);
  }

  private int pinsToPinMask(Collection<Integer> pins) {
    int pinMask = 0;
    for (Integer pin : pins) {
      // Pins are expected to be 0 to 31. Java takes the shift count modulo 32, so larger values
      // set a low bit. Duplicate pins set the same bit once, and an empty collection gives mask 0.
      pinMask |= (1 << pin);
    }
    return pinMask;
  }

}
