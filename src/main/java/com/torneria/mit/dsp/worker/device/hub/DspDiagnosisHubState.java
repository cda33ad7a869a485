/*
 * Holds the values the diagnosis hub device reads. There is one group for the four primary
 * readings and one for the fifteen detail readings, and each group has the timestamp of its last
 * successful read. The hub device writes this state and compares the timestamps with its polling
 * intervals.
 */
package com.torneria.mit.dsp.worker.device.hub;

import com.torneria.dsxp.driver.state.DeviceWorkerState;

public class DspDiagnosisHubState extends DeviceWorkerState {

  /**
   * Primary group, filled from value page 0 in this order. Until the first read every double is
   * 0.0.
   */
  private double voltage;
  private double current;
  private double voltageA;
  private double voltageB;
  /**
   * Milliseconds since the epoch. The -1 start makes now minus this value larger than any
   * interval, so the first poll always runs.
   */
  private long primaryValuesUpdateTime = -1;

  /**
   * Detail group, filled from value page 1, indexes 0 to 2.
   */
  private double duration;
  private double checkpoints;
  private double kwh;

  /**
   * Indexes 3 to 5 of page 1 hold the average, maximum and minimum of the same quantity. The
   * current, voltageA and voltageB triples that follow use indexes 6 to 14 in the same order.
   */
  private double voltageAvg;
  private double voltageMax;
  private double voltageMin;

  private double currentAvg;
  private double currentMax;
  private double currentMin;

  private double voltageAAvg;
  private double voltageAMax;
  private double voltageAMin;

  private double voltageBAvg;
  private double voltageBMax;
  private double voltageBMin;

  /**
   * Works like primaryValuesUpdateTime but is checked against the 60 second detail interval. It is
   * set only after all fifteen detail fields are written.
   */
  private long detailValuesUpdateTime = -1;

  public double getVoltage() {
    return voltage;
  }

  public void setVoltage(double voltage) {
    this.voltage = voltage;
  }

  public double getCurrent() {
    return current;
  }

  public void setCurrent(double current) {
    this.current = current;
  }

  public double getVoltageA() {
    return voltageA;
  }

  public void setVoltageA(double voltageA) {
    this.voltageA = voltageA;
  }

  public double getVoltageB() {
    return voltageB;
  }

  public void setVoltageB(double voltageB) {
    this.voltageB = voltageB;
  }

  public long getPrimaryValuesUpdateTime() {
    return primaryValuesUpdateTime;
  }

  public void setPrimaryValuesUpdateTime(long primaryValuesUpdateTime) {
    this.primaryValuesUpdateTime = primaryValuesUpdateTime;
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  public double getCheckpoints() {
    return checkpoints;
  }

  public void setCheckpoints(double checkpoints) {
    this.checkpoints = checkpoints;
  }

  public double getKwh() {
    return kwh;
  }

  public void setKwh(double kwh) {
    this.kwh = kwh;
  }

  public double getVoltageAvg() {
    return voltageAvg;
  }

  public void setVoltageAvg(double voltageAvg) {
    this.voltageAvg = voltageAvg;
  }

  public double getVoltageMax() {
    return voltageMax;
  }

  public void setVoltageMax(double voltageMax) {
    this.voltageMax = voltageMax;
  }

  public double getVoltageMin() {
    return voltageMin;
  }

  public void setVoltageMin(double voltageMin) {
    this.voltageMin = voltageMin;
  }

  public double getCurrentAvg() {
    return currentAvg;
  }

  public void setCurrentAvg(double currentAvg) {
    this.currentAvg = currentAvg;
  }

  public double getCurrentMax() {
    return currentMax;
  }

  public void setCurrentMax(double currentMax) {
    this.currentMax = currentMax;
  }

  public double getCurrentMin() {
    return currentMin;
  }

  public void setCurrentMin(double currentMin) {
    this.currentMin = currentMin;
  }

  public double getVoltageAAvg() {
    return voltageAAvg;
  }

  public void setVoltageAAvg(double voltageAAvg) {
    this.voltageAAvg = voltageAAvg;
  }

  public double getVoltageAMax() {
    return voltageAMax;
  }

  public void setVoltageAMax(double voltageAMax) {
    this.voltageAMax = voltageAMax;
  }

  public double getVoltageAMin() {
    return voltageAMin;
  }

  public void setVoltageAMin(double voltageAMin) {
    this.voltageAMin = voltageAMin;
  }

  public double getVoltageBAvg() {
    return voltageBAvg;
  }

  public void setVoltageBAvg(double voltageBAvg) {
    this.voltageBAvg = voltageBAvg;
  }

  public double getVoltageBMax() {
    return voltageBMax;
  }

  public void setVoltageBMax(double voltageBMax) {
    this.voltageBMax = voltageBMax;
  }

  public double getVoltageBMin() {
    return voltageBMin;
  }

  public void setVoltageBMin(double voltageBMin) {
    this.voltageBMin = voltageBMin;
  }

  public long getDetailValuesUpdateTime() {
    return detailValuesUpdateTime;
  }

  /**
   * No check is made here; a value later than the current time holds off detail reads until the
   * clock passes it by the interval.
   */
  public void setDetailValuesUpdateTime(long detailValuesUpdateTime) {
    this.detailValuesUpdateTime = detailValuesUpdateTime;
  }
}
