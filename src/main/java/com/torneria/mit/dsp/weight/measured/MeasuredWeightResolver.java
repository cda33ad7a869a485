/*
 * Turns a net weight reading into an inventory figure and tells a listener about changes. Each
 * resolve call writes the weight into a result object that is kept across calls, so the
 * before-values come from earlier calls. If a calculator is set and the filter accepts the new
 * weight, the resolver reports the weight and computes inventory and its change. The listener
 * hears about inventory only when that change is nonzero. Calibration moves the tare in the passed
 * settings so the last net weight matches the calculator's weight for a reference inventory.
 */
package com.torneria.mit.dsp.weight.measured;

import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.mit.dsp.weight.InventoryCalculator;
import com.torneria.mit.dsp.weight.WeightInventoryListener;
import com.torneria.mit.dsp.weight.WeightInventoryResolver;
import com.torneria.mit.dsp.weight.WeightInventoryResult;
import com.torneria.mit.dsp.weight.sensor.WeightSensorSettings;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasuredWeightResolver implements WeightInventoryResolver {

    private static final Logger log = LoggerFactory.getLogger(MeasuredWeightResolver.class);

    private final String tag;
    private final MeasuredWeightFilter weightFilter = new MeasuredWeightFilter();
    private final WeightInventoryResult result = new WeightInventoryResult();
    private WeightInventoryListener inventoryListener;

    private InventoryCalculator inventoryCalculator;

    public MeasuredWeightResolver(String tag) {
        this.tag = tag;
    }

    /**
     * Order matters: updateInventory reads the weight written by updateWeight, and reportInventory
     * reads the delta written by updateInventory.
     */
    public void resolve(double weight,
            double confidence,
            long time
    ) {
        updateWeight(weight, confidence, time);
        updateInventory();
        reportInventory();
    }

    private void updateInventory() {
        // Without a calculator, only the weight fields are refreshed and the inventory fields keep
        // their earlier values.
        if (inventoryCalculator == null) {
            return;
        }
        double weightAfter = result.getWeightAfter();
        // When the filter does not accept this weight, the inventory fields are left untouched and
        // no weight report is sent.
        boolean updated = weightFilter.update(weightAfter);
        if (!updated) {
            return;
        }
        log.debug("{}:Weight measured update:{}", tag, weightAfter);
        reportWeight();
        InventoryCalculator.InventoryResult invAfter = inventoryCalculator.calcInventory(result.getWeightAfter(), result.getWeightAfterConfidence());
        result.setInventoryAfter(invAfter.getInventory());
        result.setInventoryAfterConfidence(invAfter.getConfidence());
        result.setInventoryAfterTime(result.getWeightAfterTime());

        BigDecimal invDelta;
        // With no earlier inventory, the whole new inventory counts as the delta, e.g. an after
        // value of 40 gives a delta of 40.
        if (result.getInventoryBefore() == null) {
            invDelta = result.getInventoryAfter();
        } else {
            invDelta = DecimalUtils.subtract(
                    result.getInventoryAfter(),
                    result.getInventoryBefore()
            );
        }
        result.setInventoryDelta(invDelta);
    }

    private void updateWeight(
            double weight,
            double confidence,
            long time
    ) {
        result.setWeightAfter(weight);
        result.setWeightAfterConfidence(confidence);
        result.setWeightAfterTime(time);

        // Weight delta is measured against the before weight held in the result, e.g. 12.5 after
        // and 10.0 before gives 2.5.
        result.setWeightDelta(result.getWeightAfter() - result.getWeightBefore());
    }

    private void reportWeight() {
        if (inventoryListener != null) {
            inventoryListener.onWeightUpdate(this);
        }
    }

    private void reportInventory() {
        BigDecimal inventoryDelta = result.getInventoryDelta();
        // A null or zero delta skips both the listener call and setBeforeToAfter.
        if (DecimalUtils.isNullOrZero(inventoryDelta)) {
            return;
        }
        if (inventoryListener != null) {
            inventoryListener.onInventoryUpdate(this);
        }
        result.setBeforeToAfter();
    }

    @Override
    public void setInventoryCalculator(InventoryCalculator inventoryCalculator) {
        this.inventoryCalculator = inventoryCalculator;
    }

    @Override
    public void setupWeightFilter(boolean enable, double delta, int ttl) {
        weightFilter.setEnable(enable);
        weightFilter.setMinDelta(delta);
        weightFilter.setTtl(ttl);
    }

    @Override
    public void calibrate(BigDecimal invRef, long time, WeightSensorSettings settings) {
        // The tare is the gross weight (the stored net weight plus the tare it was taken with)
        // minus the expected weight, e.g. 12.5 stored with tare 0 and 10.0 expected gives 2.5.
        double expectedWeight = inventoryCalculator.calcWeight(invRef);
        // Reads the net weight from the last resolve call, so resolve should have run before
        // calibrating.
        double weight = result.getWeightAfter() + settings.getTareWeight();
        double tare = weight - expectedWeight;
        settings.setTareWeight(tare);
    }

    @Override
    public WeightInventoryResult getResult() {
        return result;
    }

    @Override
    public void setListener(WeightInventoryListener listener) {
        this.inventoryListener = listener;
    }

    @Override
    public int resolverId() {
        return MEASURED;
    }
}
