/*
 * Plain holder for an inventory value with its confidence and update time; the inventory is a
 * BigDecimal and stays null until set, while the other two start at zero.
 */
package com.torneria.mit.dsp.worker.device.sensor.state;

import java.math.BigDecimal;

public class DspWeightTrackerInventoryState {
    private BigDecimal inventory;
    private double confidence;
    private long updateTime;

    public BigDecimal getInventory() {
        return inventory;
    }

    public void setInventory(BigDecimal inventory) {
        this.inventory = inventory;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
