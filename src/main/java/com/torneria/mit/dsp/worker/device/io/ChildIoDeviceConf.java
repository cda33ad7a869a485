/*
 * Holds the pin settings for a child IO device, read from the properties of its node definition.
 * Fields keep their defaults until resolveProps is called, which the child IO device base does
 * after the build. The setters can overwrite values later, and a second resolveProps call resets
 * every field from the properties.
 */
package com.torneria.mit.dsp.worker.device.io;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;

public class ChildIoDeviceConf {

  private final DsxpDeviceNode deviceNode;
  /**
   * IO引脚所在的页码
   */
  private int pinPage;

  /**
   * 设备输入的页面数
   */
  private int inputPages = 1;

  /**
   * 设备输出的页面数
   */
  private int outputPages = 1;

  /**
   * 脉冲延迟时间
   */
  private int pulseDelay = MitDspConstants.DEFAULT_IO_PULSE_DELAY;

  /**
   * 输入反转
   */
  private boolean inputReverse = false;

  /**
   * 输出反转
   */
  private boolean outputReverse = false;

  public ChildIoDeviceConf(DsxpDeviceNode deviceNode) {
    this.deviceNode = deviceNode;
  }

  public void resolveProps() {
    DsxpNodeDefinitionProps props = deviceNode.getDef().props();
    // Each key that is absent falls back to the same default as the field initializer, so a
    // definition with no IO properties gives page 0, one input page, one output page, the default
    // pulse delay and no reversal.
    this.pinPage = DeviceDefinitionUtils.getInt(props, "io_pin_page", 0);

    // 设备输入的页面数
    this.inputPages = DeviceDefinitionUtils.getInt(props, "io_input_pages", 1);
    this.outputPages = DeviceDefinitionUtils.getInt(props, "io_output_pages", 1);

    this.pulseDelay = DeviceDefinitionUtils.getInt(props, "io_pulse_delay", MitDspConstants.DEFAULT_IO_PULSE_DELAY);

    // These two flags are read by the child device's pin methods, which use them to swap HIGH and
    // LOW for the matching direction.
    this.inputReverse = DeviceDefinitionUtils.getBool(props, "io_input_reverse", false);
    this.outputReverse = DeviceDefinitionUtils.getBool(props, "io_output_reverse", false);
  }

  public int getPinPage() {
    return pinPage;
  }

  public void setPinPage(int pinPage) {
    this.pinPage = pinPage;
  }

  public DsxpDeviceNode getDeviceNode() {
    return deviceNode;
  }

  public int getInputPages() {
    return inputPages;
  }

  public void setInputPages(int inputPages) {
    this.inputPages = inputPages;
  }

  public int getOutputPages() {
    return outputPages;
  }

  public void setOutputPages(int outputPages) {
    this.outputPages = outputPages;
  }

  public int getPulseDelay() {
    return pulseDelay;
  }

  public void setPulseDelay(int pulseDelay) {
    this.pulseDelay = pulseDelay;
  }

  public boolean isInputReverse() {
    return inputReverse;
  }

  public void setInputReverse(boolean inputReverse) {
    this.inputReverse = inputReverse;
  }

  public boolean isOutputReverse() {
    return outputReverse;
  }

  public void setOutputReverse(boolean outputReverse) {
    this.outputReverse = outputReverse;
  }
}
