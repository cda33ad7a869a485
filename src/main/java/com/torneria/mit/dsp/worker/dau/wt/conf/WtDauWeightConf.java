/*
 * Plain holder for a weight channel's decimals, unit, increment, tare and filter settings, with no
 * loading or validation; each field keeps its initializer until its setter is called.
 */
package com.torneria.mit.dsp.worker.dau.wt.conf;

public class WtDauWeightConf {

  private int weightDecimals;

  private String weightUnit;

  private double weightInc = 0.001;

  /**
   * Tare starts at 0.0 and is only stored here.
   */
  private double weightTare = 0.0;

  private boolean filterEnable;

  /**
   * Unlike WtDauConf, filterDelta and filterTTL start at 0 and filterEnable at false, so an unset
   * filter here has zero delta and TTL.
   */
  private double filterDelta;

  private int filterTTL;

  public int getWeightDecimals() {
    return weightDecimals;
  }

  public void setWeightDecimals(int weightDecimals) {
    this.weightDecimals = weightDecimals;
  }

  public String getWeightUnit() {
    return weightUnit;
  }

  public void setWeightUnit(String weightUnit) {
    this.weightUnit = weightUnit;
  }

  public double getWeightInc() {
    return weightInc;
  }

  public void setWeightInc(double weightInc) {
    this.weightInc = weightInc;
  }

  public double getWeightTare() {
    return weightTare;
  }

  public void setWeightTare(double weightTare) {
    this.weightTare = weightTare;
  }

  public boolean isFilterEnable() {
    return filterEnable;
  }

  public void setFilterEnable(boolean filterEnable) {
    this.filterEnable = filterEnable;
  }

  public double getFilterDelta() {
    return filterDelta;
  }

  public void setFilterDelta(double filterDelta) {
    this.filterDelta = filterDelta;
  }

  public int getFilterTTL() {
    return filterTTL;
  }

  public void setFilterTTL(int filterTTL) {
    this.filterTTL = filterTTL;
  }
}
