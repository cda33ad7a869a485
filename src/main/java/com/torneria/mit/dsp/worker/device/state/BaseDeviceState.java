/*
 * Mutable holder for a device's base identity and status values, on top of the worker state it
 * extends. The ready flag starts false and changes only when a caller sets it. Nothing here checks
 * the flag against the other fields, which stay at zero or null until set.
 */
package com.torneria.mit.dsp.worker.device.state;

import com.torneria.dsxp.driver.state.DeviceWorkerState;

public class BaseDeviceState extends DeviceWorkerState {

    //Read and ready all the base params
    private boolean baseParamsReady = false;

    /**
     * Versions and device type are kept as raw ints; no parsing or comparison happens here.
     */
    private int firmwareVersion;
    private int hardwareVersion;
    private int protocolVersion;
    private int deviceType;
    /**
     * Power-on and parameter-lock are ints, not booleans, so any value a caller sets passes
     * through unchanged.
     */
    private int powerOn;
    private int paramLock;

    private double coreVoltage;
    /**
     * The serial numbers and the model stay null until set.
     */
    private String pcbSn;
    private String deviceSn;
    private String deviceModel;

    /**
     * Reports only what a caller last set; nothing here sets the flag to true on its own.
     */
    public boolean isBaseParamsReady() {
        return baseParamsReady;
    }

    public void setBaseParamsReady(boolean baseParamsReady) {
        this.baseParamsReady = baseParamsReady;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getPowerOn() {
        return powerOn;
    }

    public void setPowerOn(int powerOn) {
        this.powerOn = powerOn;
    }

    public int getParamLock() {
        return paramLock;
    }

    public void setParamLock(int paramLock) {
        this.paramLock = paramLock;
    }

    public double getCoreVoltage() {
        return coreVoltage;
    }

    public void setCoreVoltage(double coreVoltage) {
        this.coreVoltage = coreVoltage;
    }

    public String getPcbSn() {
        return pcbSn;
    }

    public void setPcbSn(String pcbSn) {
        this.pcbSn = pcbSn;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

}
