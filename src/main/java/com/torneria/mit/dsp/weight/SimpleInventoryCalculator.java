/*
 * Converts between net weight and item count using a per-item weight, apw. Weight divided by apw
 * and rounded to whole units gives the count, and count times apw gives back a weight.
 * buildCalculator or updateCalculator sets apw and derives tolerance and maxError from it.
 * calcInventory flags a count as inaccurate when the round trip misses the measured weight by
 * maxError or more. Results come from one shared object per thread, so each call overwrites the
 * previous result on that thread.
 */
package com.torneria.mit.dsp.weight;

import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleInventoryCalculator implements InventoryCalculator {

    private static final Logger log = LoggerFactory.getLogger(SimpleInventoryCalculator.class);

    /**
     * Static, so every calculator on a thread hands back the same InventoryResult. Read or copy it
     * before the next calcInventory call on that thread.
     */
    private static final ThreadLocal<InventoryResult> RESULT_CACHE = new ThreadLocal<>();

    private BigDecimal apw;

    private BigDecimal tolerance;

    private BigDecimal maxError;

    /**
     * A null rate falls back to the default constant. updateCalculator repeats that fallback, so
     * it can be called alone to recalibrate an existing calculator.
     */
    public static SimpleInventoryCalculator buildCalculator(BigDecimal apw, BigDecimal toleranceRate) {
        if (toleranceRate == null) {
            toleranceRate = MitDspConstants.DEFAULT_TOLERANCE_RATE;
        }
        SimpleInventoryCalculator calculator = new SimpleInventoryCalculator();
        updateCalculator(calculator, apw, toleranceRate);
        return calculator;
    }

    public static void updateCalculator(SimpleInventoryCalculator calculator, BigDecimal apw, BigDecimal toleranceRate) {
        calculator.setApw(apw);
        // With no apw, both derived limits are cleared, and calcInventory then treats every count
        // as accurate.
        if (apw == null) {
            calculator.setTolerance(null);
            calculator.setMaxError(null);
        } else {
            if (toleranceRate == null) {
                toleranceRate = MitDspConstants.DEFAULT_TOLERANCE_RATE;
            }
            BigDecimal tol = apw.multiply(toleranceRate);
            // divide keeps apw's scale, so apw 2.5 gives 1.25, rounded HALF_UP to 1.3. tolerance
            // is only null-checked by calcInventory.
            BigDecimal maxError = apw.divide(DecimalUtils.TWO, RoundingMode.HALF_UP);
            calculator.setTolerance(tol);
            calculator.setMaxError(maxError);
        }
    }

    // one reusable result per thread
    private static InventoryResult obtainResult() {
        InventoryResult result = RESULT_CACHE.get();
        if (result == null) {
            result = new InventoryResult();
            RESULT_CACHE.set(result);
        }
        return result;
    }

    @Override
    public InventoryResult calcInventory(double netWeight, double score) {
        InventoryResult sharedResult = obtainResult();
        // Handles a missing or zero apw before the division below: the count is 0, confidence 1.0
        // and accurate is true, whatever the inputs.
        if (apw == null || DecimalUtils.isZero(apw)) {
            sharedResult.setInventory(BigDecimal.ZERO);
            sharedResult.setConfidence(1.0D);
            sharedResult.setAccurate(true);
            return sharedResult;
        }
        BigDecimal weightInDecimal = BigDecimal.ZERO;
        // BigDecimal.valueOf rejects NaN and infinite doubles with NumberFormatException. The
        // weight then stays 0, giving a count of 0.
        try {
            weightInDecimal = BigDecimal.valueOf(netWeight);
        } catch (Exception e) {
            log.error("Error on resolve net weight:{}", netWeight, e);
        }
        // The quotient is rounded once, straight to whole units. Example: net weight 7.4, apw 2.5
        // gives 2.96, then 3; 4.9 with apw 2.0 gives 2.45, then 2.
        BigDecimal inventory = weightInDecimal.divide(apw, 0, RoundingMode.HALF_UP);
        sharedResult.setInventory(inventory);
        sharedResult.setConfidence(score);
        boolean accurate;
        if (tolerance == null || maxError == null) {
            accurate = true;
        } else {
            // Example: weight 7.4, apw 2.5, count 3. Expected weight is 7.5 and the error is 0.1,
            // below maxError 1.3, so the count is accurate.
            BigDecimal expectedWeight = inventory.multiply(apw);
            BigDecimal error = expectedWeight.subtract(weightInDecimal).abs();
            accurate = error.compareTo(maxError) < 0;
        }
        sharedResult.setAccurate(accurate);
        return sharedResult;
    }

    @Override
    public double calcWeight(BigDecimal inventory) {
        if (inventory == null) {
            return 0;
        }
        // A negative or zero apw returns 0 without multiplying.
        if (DecimalUtils.isNegative(apw) || DecimalUtils.isZero(apw)) {
            return 0;
        }
        // Example: count 4 at apw 2.5 gives 10.0. The exact BigDecimal product is narrowed to
        // double only here.
        return inventory.multiply(apw).doubleValue();
    }

    public BigDecimal getApw() {
        return apw;
    }

    public void setApw(BigDecimal apw) {
        this.apw = apw;
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

    public void setTolerance(BigDecimal tolerance) {
        this.tolerance = tolerance;
    }

    public BigDecimal getMaxError() {
        return maxError;
    }

    public void setMaxError(BigDecimal maxError) {
        this.maxError = maxError;
    }
}
