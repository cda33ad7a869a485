/*
 * Holds the apw value that the manager writes to sensors and the tare it subtracts from the summed
 * sensor weight; calibration overwrites the tare in place.
 */
package com.torneria.mit.dsp.weight.sensor;

import java.math.BigDecimal;

public class WeightSensorSettings {

    private BigDecimal apw;
    private double tareWeight;

    public double getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(double tareWeight) {
        this.tareWeight = tareWeight;
    }

    public BigDecimal getApw() {
        return apw;
    }

    public void setApw(BigDecimal apw) {
        this.apw = apw;
    }
}
