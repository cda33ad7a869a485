/*
 * Mutable snapshot of one sensor read: success and online flags, measured weight with its
 * confidence and time, capacity, and a list of update records. WeightSensor.dumpWeightSensorValues
 * fills an instance passed in by the caller, and reset lets that same instance be refilled for the
 * next read.
 */
package com.torneria.mit.dsp.weight;

import com.torneria.dsxp.util.ListUtils;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightUpdateRecord;

import java.math.BigDecimal;
import java.util.List;

public class WeightSensorValues {

    /**
     * Starts false and goes back to false on reset, so a read counts as successful only if
     * something sets it.
     */
    private boolean success = false;

    private boolean online;

    private double measuredWeight;

    private double measuredWeightConfidence;

    private long measuredWeightTime;

    /**
     * Null on a new instance and after reset.
     */
    private BigDecimal capacity;

    /**
     * Final and created once. reset clears it in place, so any reference taken from getRecords
     * sees the clearing.
     */
    private final List<DspWeightUpdateRecord> records = ListUtils.newArrayList();

    /**
     * Returns every field to its empty state. measuredWeightTime becomes -1, whereas a new
     * instance starts it at 0.
     */
    public void reset() {
        success = false;
        online = false;
        measuredWeight = 0;
        measuredWeightConfidence = 0;
        measuredWeightTime = -1;
        capacity = null;
        records.clear();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public double getMeasuredWeight() {
        return measuredWeight;
    }

    public void setMeasuredWeight(double measuredWeight) {
        this.measuredWeight = measuredWeight;
    }

    public double getMeasuredWeightConfidence() {
        return measuredWeightConfidence;
    }

    public void setMeasuredWeightConfidence(double measuredWeightConfidence) {
        this.measuredWeightConfidence = measuredWeightConfidence;
    }

    public long getMeasuredWeightTime() {
        return measuredWeightTime;
    }

    public void setMeasuredWeightTime(long measuredWeightTime) {
        this.measuredWeightTime = measuredWeightTime;
    }

    /**
     * Returns the live list, not a copy, so records are added to it directly.
     */
    public List<DspWeightUpdateRecord> getRecords() {
        return records;
    }

    public BigDecimal getCapacity() {
        return capacity;
    }

    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity;
    }
}
