/*
 * Holds one DAU node's weight, count, filter and inventory-source settings, which load() reads
 * from the node's DAU definition properties. Until load() runs, fields keep their initializers,
 * and these differ from load()'s defaults for weightDecimals (0 versus 3), weightUnit (null versus
 * "kg") and filterEnable (false versus true). Setters can override any value afterwards.
 */
package com.torneria.mit.dsp.worker.dau.wt.conf;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.dsxp.util.StringUtils;

import java.math.BigDecimal;

public class WtDauConf {

  /**
   * Text values of the inventory_from property; only the trace value is actually compared,
   * ignoring case.
   */
  public static final String INVENTORY_FROM_MEASURED_WEIGHT_STR = "measured";

  public static final String INVENTORY_FROM_TRACE_WEIGHT_STR = "trace";

  /**
   * Numeric codes stored in inventoryFrom and returned by getInventoryFrom().
   */
  public static final int INVENTORY_FROM_MEASURED_WEIGHT = 1;

  public static final int INVENTORY_FROM_TRACE_WEIGHT = 2;

  private final DsxpDauNode node;

  private int weightDecimals;

  private String weightUnit;

  /**
   * weightInc, cntUnit, cntInc, filterDelta and filterTTL start at the same values load() passes
   * as defaults.
   */
  private double weightInc = 0.001;

  private String cntUnit = "PCS";

  private BigDecimal cntInc = BigDecimal.ONE;

  private int inventoryFrom = INVENTORY_FROM_MEASURED_WEIGHT;

  private boolean filterEnable;

  private double filterDelta = 0.01;

  private int filterTTL = 10000;

  public WtDauConf(DsxpDauNode node) {
    this.node = node;
  }

  public void load() {

    DsxpNodeDefinitionProps props = node.getDauDef().props();
    weightDecimals = DeviceDefinitionUtils.getInt(props, "weight_decimals", 3);
    weightUnit = DeviceDefinitionUtils.getStr(props, "weight_unit", "kg");
    weightInc = DeviceDefinitionUtils.getDouble(props, "weight_inc", 0.001);

    filterEnable = DeviceDefinitionUtils.getBool(props, "f_enable", true);
    filterDelta = DeviceDefinitionUtils.getDouble(props, "f_delta", 0.01);
    filterTTL = DeviceDefinitionUtils.getInt(props, "f_ttl", 10000);

    cntInc = DeviceDefinitionUtils.getDecimal(props, "cnt_inc", BigDecimal.ONE);
    cntUnit = DeviceDefinitionUtils.getStr(props, "cnt_unit", "PCS");

    // Any value other than "trace" in any case selects measured weight: "TRACE" gives 2, while
    // "measured", "traced" or the default give 1.
    String inventoryFrom = DeviceDefinitionUtils.getStr(props, "inventory_from", INVENTORY_FROM_MEASURED_WEIGHT_STR);
    if(StringUtils.equalsIgnoreCase(inventoryFrom, INVENTORY_FROM_TRACE_WEIGHT_STR)) {
      this.inventoryFrom = INVENTORY_FROM_TRACE_WEIGHT;
    }else {
      this.inventoryFrom = INVENTORY_FROM_MEASURED_WEIGHT;
    }
  }

  public int getInventoryFrom() {
    return inventoryFrom;
  }

  /**
   * Accepts any int; nothing here checks it against the two codes.
   */
  public void setInventoryFrom(int inventoryFrom) {
    this.inventoryFrom = inventoryFrom;
  }

  public String getCntUnit() {
    return cntUnit;
  }

  public void setCntUnit(String cntUnit) {
    this.cntUnit = cntUnit;
  }

  public BigDecimal getCntInc() {
    return cntInc;
  }

  public void setCntInc(BigDecimal cntInc) {
    this.cntInc = cntInc;
  }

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
