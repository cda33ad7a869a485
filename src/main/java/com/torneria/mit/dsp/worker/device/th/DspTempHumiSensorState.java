/*
 * Holds one temperature/humidity sensor reading and turns the temperature into an integer state
 * code by comparing it with two fixed pairs of limits. The worker stores the raw value with
 * setTempValue and then calls setTempState, which reads that value, so the value must be set
 * first. setInvalidState sets both codes to 5 and leaves the stored values as they were.
 */
package com.torneria.mit.dsp.worker.device.th;

import com.torneria.mit.dsp.worker.device.state.BaseDeviceState;

public class DspTempHumiSensorState extends BaseDeviceState {
    // 错误值
    public static final double INVALID_VALUE_MAX = 200.0;
    public static final double INVALID_VALUE_MIN = -273.15;

    // 熔断值
    public static final double FUSING_VALUE_MAX = 85.0;
    public static final double FUSING_VALUE_MIN = -30.15;


    private double tempValue;
    private double humiValue;

    private int tempValueState;
    private int humiValueState;

    public void setInvalidState() {
        setTempValueState(5);
        setHumiValueState(5);
    }

    /**
     * The tests run in order, so the outer limits win. For example, 250.0 gives 4 rather than 2,
     * 90.0 gives 2, -40.0 gives 3 and 20.0 gives 1. A value equal to a limit fails that strict
     * comparison and falls through, so exactly 85.0 gives 1. The humidity code is set to 5 here as
     * well.
     */
    public void setTempState() {
        if (tempValue > getTempInvalidMax()) {
            setTempValueState(4);
        } else if (tempValue < getTempInvalidMin()) {
            setTempValueState(4);
        } else if (tempValue > getTempFusingMax()) {
            setTempValueState(2);
        } else if (tempValue < getTempFusingMin()) {
            setTempValueState(3);
        } else {
            setTempValueState(1);
        }
        setHumiValueState(5);
    }

    public void setHumiState() {
        setHumiValueState(5);
    }

    public double getTempInvalidMax() {
        return INVALID_VALUE_MAX;
    }

    public double getTempInvalidMin() {
        return INVALID_VALUE_MIN;
    }

    public double getTempFusingMax() {
        return FUSING_VALUE_MAX;
    }

    public double getTempFusingMin() {
        return FUSING_VALUE_MIN;
    }


    public double getTempValue() {
        return tempValue;
    }

    public void setTempValue(double tempValue) {
        this.tempValue = tempValue;
    }

    public double getHumiValue() {
        return humiValue;
    }

    public void setHumiValue(double humiValue) {
        this.humiValue = humiValue;
    }

    public int getTempValueState() {
        return tempValueState;
    }

    public void setTempValueState(int tempValueState) {
        this.tempValueState = tempValueState;
    }

    public int getHumiValueState() {
        return humiValueState;
    }

    public void setHumiValueState(int humiValueState) {
        this.humiValueState = humiValueState;
    }
}
