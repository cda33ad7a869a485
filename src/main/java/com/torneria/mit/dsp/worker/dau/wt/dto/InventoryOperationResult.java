/*
 * Holds the outcome of an inventory operation: a status code, a message, three inventory
 * quantities and the tare that was applied. It is a plain mutable holder, and no setter checks its
 * input.
 */
package com.torneria.mit.dsp.worker.dau.wt.dto;

import java.math.BigDecimal;

public class InventoryOperationResult {
    /**
     * resultCode is not limited to these three values, and a fresh instance starts at 0, which
     * reads as CODE_OK until it is set.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_BUSY = 1;
    public static final int CODE_ERROR = 2;

    private int resultCode;
    private String resultMsg;

    /**
     * All three quantities stay null until set, while appliedTare starts at 0.0.
     */
    private BigDecimal lastInventory;
    private BigDecimal lastMeasuredInventory;
    private BigDecimal inventory;

    private double appliedTare;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public BigDecimal getLastInventory() {
        return lastInventory;
    }

    public void setLastInventory(BigDecimal lastInventory) {
        this.lastInventory = lastInventory;
    }

    public BigDecimal getLastMeasuredInventory() {
        return lastMeasuredInventory;
    }

    public void setLastMeasuredInventory(BigDecimal lastMeasuredInventory) {
        this.lastMeasuredInventory = lastMeasuredInventory;
    }

    public BigDecimal getInventory() {
        return inventory;
    }

    public void setInventory(BigDecimal inventory) {
        this.inventory = inventory;
    }

    public double getAppliedTare() {
        return appliedTare;
    }

    public void setAppliedTare(double appliedTare) {
        this.appliedTare = appliedTare;
    }
}
