/*
 * State of a temperature-humidity DAU: the latest temperature and humidity as BigDecimal, each
 * with an int state code, plus the time of the last read.
 */
package com.torneria.mit.dsp.worker.dau.th;

import com.torneria.dsxp.driver.state.DauWorkerState;

import java.math.BigDecimal;

public class DspTempHumiDauState extends DauWorkerState {
    private BigDecimal tempValue;
    private int tempValueState;

    private BigDecimal humiValue;
    private int humiValueState;

    /**
     * Starts at -1, so on the first tick now minus this value exceeds the read interval and a read
     * happens at once. The worker then stores System.currentTimeMillis() here after each sensor
     * update that does not throw.
     */
    private long lastReadTime = -1;

    public BigDecimal getTempValue() {
        return tempValue;
    }

    public void setTempValue(BigDecimal tempValue) {
        this.tempValue = tempValue;
    }

    public int getTempValueState() {
        return tempValueState;
    }

    public void setTempValueState(int tempValueState) {
        this.tempValueState = tempValueState;
    }

    public BigDecimal getHumiValue() {
        return humiValue;
    }

    public void setHumiValue(BigDecimal humiValue) {
        this.humiValue = humiValue;
    }

    public int getHumiValueState() {
        return humiValueState;
    }

    public void setHumiValueState(int humiValueState) {
        this.humiValueState = humiValueState;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
