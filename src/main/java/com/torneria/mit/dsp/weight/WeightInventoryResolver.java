/*
 * Contract for a component that turns weight readings into a WeightInventoryResult. It takes a
 * pluggable calculator, an optional weight filter and an update listener, and is calibrated from
 * an apw value. Two int kind constants are also defined.
 */
package com.torneria.mit.dsp.weight;

import com.torneria.mit.dsp.weight.sensor.WeightSensorSettings;

import java.math.BigDecimal;

public interface WeightInventoryResolver {

    int TRACKER = 1;

    int MEASURED = 2;

    int resolverId();

    WeightInventoryResult getResult();

    void setListener(WeightInventoryListener listener);

    void setupWeightFilter(boolean filterEnabled, double filterFactor, int filterOrder);

    void setInventoryCalculator(InventoryCalculator calculator);

    void calibrate(BigDecimal apw, long interval, WeightSensorSettings settings);

}
