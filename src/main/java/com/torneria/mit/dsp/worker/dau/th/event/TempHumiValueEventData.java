/*
 * Payload of the TH_DAU_VALUE event: temperature and humidity as BigDecimal, each with an int
 * state code. The worker builds a new instance from the DAU state just before each emit and never
 * changes it afterwards, so each instance holds one reading.
 */
package com.torneria.mit.dsp.worker.dau.th.event;

import java.math.BigDecimal;

public class TempHumiValueEventData {
    private BigDecimal tempValue;
    private int tempValueState;

    private BigDecimal humiValue;
    private int humiValueState;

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
}
