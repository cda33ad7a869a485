/*
 * Turns a list of weight update records into weight and inventory figures held in one shared
 * result object, and notifies a listener as those figures change. resolve handles each record in
 * three steps: resolveRecord dispatches on the record type, updateInventory converts the tracked
 * before and after weights into inventory, and reportInventory notifies the listener of a non-zero
 * inventory change. Event-type records are only forwarded to a tracker listener, and weight update
 * records add their change onto the tracked after weight. calibrate sets a reference weight and
 * inventory, and it needs setInventoryCalculator to have been called first.
 */
package com.torneria.mit.dsp.weight.tracker;

import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.mit.dsp.protocol.constants.WeightFeatureTypes;
import com.torneria.mit.dsp.util.FloatValueFilter;
import com.torneria.mit.dsp.weight.InventoryCalculator;
import com.torneria.mit.dsp.weight.WeightInventoryListener;
import com.torneria.mit.dsp.weight.WeightInventoryResolver;
import com.torneria.mit.dsp.weight.WeightInventoryResult;
import com.torneria.mit.dsp.weight.sensor.WeightSensorSettings;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightUpdateRecord;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * weight tracker 库存解析器
 * */
public class WeightTrackerResolver implements WeightInventoryResolver {
    private static final Logger log = LoggerFactory.getLogger(WeightTrackerResolver.class);

    private final String tag;

    private InventoryCalculator inventoryCalculator;
    /**
     * This one object is returned by getResult and read by listeners through the resolver passed
     * to them; every record changes it in place, so listeners see the live values.
     */
    private final WeightInventoryResult result = new WeightInventoryResult();
    /**
     * Gates the inventory calculation in updateInventory; it is configured only through
     * setupWeightFilter.
     */
    private final FloatValueFilter weightFilter = new FloatValueFilter();
    private WeightInventoryListener inventoryListener;

    public WeightTrackerResolver(String tag) {
        this.tag = tag;
    }

    /**
     * {@inheritDoc}
     */
    public void resolve(List<DspWeightUpdateRecord> records) {
        // Each record is fully resolved and reported before the next one; an exception is logged
        // with the tag and the loop moves on, keeping whatever the failed steps already wrote into
        // result.
        for(DspWeightUpdateRecord record : records){
            try {
                this.resolveRecord(record);
                // The inventory steps run for every record type, including ignored and unknown
                // ones, so inventory is recomputed from the current result even when the record
                // changed no weight.
                this.updateInventory();
                this.reportInventory();
            }catch(Exception e){
                log.error("{}:Error on resolve weight!", tag, e);
            }
        }
    }

    /*
    处理单条weight record，并维护result
     */
    private void resolveRecord(DspWeightUpdateRecord record){
        switch(record.getType()){
            // These types change nothing in result; they are only passed on to a tracker listener.
            case WeightFeatureTypes.UNKNOWN:
            case WeightFeatureTypes.HIGH_RESOLUTION_PEAK:
            case WeightFeatureTypes.DISPLAY_WEIGHT_PEAK:
            case WeightFeatureTypes.BEFORE_STABILITY:
            case WeightFeatureTypes.AFTER_STABILITY:
            case WeightFeatureTypes.HALF_AFTER_STABILITY:
            case WeightFeatureTypes.DO_TARE:
            case WeightFeatureTypes.DO_ZERO:
                this.reportRecord(record);
                break;
            // Dynamic records are dropped without being forwarded.
            case WeightFeatureTypes.BEFORE_DYNAMIC:
            case WeightFeatureTypes.AFTER_DYNAMIC:
                break;
            case WeightFeatureTypes.WEIGHT_UPDATE_RECORD:
                this.resolveWeightUpdateRecord(record);
                break;
            default:
                log.error("{}:Can not resolve record:[{}]", tag, record.getType());
                break;
        }
    }

    /**
     * 根据popResult重量获取结果， 计算库存，并维护result
     */
    private void updateInventory(){
        // Without a calculator, placeholder inventory values are written and the filter is never
        // consulted.
        if(inventoryCalculator==null){
            this.setMockInventory();
            return;
        }

        double weightOffsetAfter = result.getWeightAfter();

        //注意：这里要先过一遍filter，未通过的不计算库存
        boolean updated = weightFilter.update(weightOffsetAfter);
        // A rejected weight leaves the inventory fields from the previous calculation in place.
        if(!updated)
            return;

        double traceWeightOffsetBefore = result.getWeightBefore();
        double traceWeightBeforeConfidence = result.getWeightBeforeConfidence();
        long traceWeightBeforeUpdateTime = result.getWeightBeforeTime();

        double traceWeightOffsetAfter = result.getWeightAfter();
        double traceWeightAfterConfidence = result.getWeightAfterConfidence();
        long traceWeightAfterUpdateTime = result.getWeightAfterTime();

        InventoryCalculator.InventoryResult beforeInv = inventoryCalculator.calcInventory(traceWeightOffsetBefore, traceWeightBeforeConfidence);
        result.setInventoryBefore(beforeInv.getInventory());
        result.setInventoryBeforeConfidence(beforeInv.getConfidence());
        result.setInventoryBeforeTime(traceWeightBeforeUpdateTime);

        InventoryCalculator.InventoryResult afterInv = inventoryCalculator.calcInventory(traceWeightOffsetAfter, traceWeightAfterConfidence);
        result.setInventoryAfter(afterInv.getInventory());
        result.setInventoryAfterConfidence(afterInv.getConfidence());
        result.setInventoryAfterTime(traceWeightAfterUpdateTime);

        BigDecimal invDelta;
        // A null before inventory makes the whole after inventory the delta: before null and after
        // 12 gives 12, while before 10 and after 12 gives 2.
        if(result.getInventoryBefore() == null){
            invDelta = result.getInventoryAfter();
        }else{
            invDelta = DecimalUtils.subtract(result.getInventoryAfter(), result.getInventoryBefore());
        }
        result.setInventoryDelta(invDelta);
    }

    /**
     * Sets mock inventory.
     */
    private void setMockInventory(){
        // Inventories become null with confidence 1.0, and their times copy the weight times; the
        // zero delta means reportInventory never notifies in this mode.
        long weightBeforeUpdateTime = result.getWeightBeforeTime();
        long weightAfterUpdateTime = result.getWeightAfterTime();

        //mock inv before
        result.setInventoryBefore(null);
        result.setInventoryBeforeConfidence(1.0f);
        result.setInventoryBeforeTime(weightBeforeUpdateTime);

        //mock inv after
        result.setInventoryAfter(null);
        result.setInventoryAfterConfidence(1.0f);
        result.setInventoryAfterTime(weightAfterUpdateTime);

        //mock inv delta
        result.setInventoryDelta(BigDecimal.ZERO);
    }

    /*
    收到weightUpdate记录，更新pop result并计算出新的库存
     */
    private void resolveWeightUpdateRecord(DspWeightUpdateRecord record){
        int featureBefore = record.getFeatureBefore();
        int featureAfter = record.getFeatureAfter();
        double weightBefore = record.getWeightBefore();
        double weightAfter = record.getWeightAfter();
        double confidenceBefore = record.getConfidenceBefore();
        double confidenceAfter = record.getConfidenceAfter();
        long timestampBefore = record.getTimestampBefore();
        long timestampAfter = record.getTimestampAfter();

        log.debug("{}: {}:[{}({})]->{}[{}({})]", tag, featureBefore, weightBefore, confidenceBefore, featureAfter, weightAfter, confidenceAfter);

        // Only the difference between the record's two weights is used and added to the tracked
        // after weight: tracked 100 with a record going 40 to 55 becomes 115.
        double weightOffsetDelta = weightAfter - weightBefore;
        double traceWeightOffsetAfter = result.getWeightAfter();
        traceWeightOffsetAfter += weightOffsetDelta;
        result.setWeightAfter(traceWeightOffsetAfter);

        // The mean of the record's two confidences replaces the previous value, so 0.8 and 0.6
        // give 0.7.
        result.setWeightAfterConfidence((confidenceAfter + confidenceBefore) / 2);

        long beforeTime = result.getWeightBeforeTime();
        long afterTime = result.getWeightAfterTime();

        // The before time moves back to the earliest timestamp seen and the after time forward to
        // the latest; a stored time of 0 or less counts as unset, so stored 1000 and record 900
        // give 900.
        if(beforeTime <= 0 || timestampBefore < beforeTime)
            beforeTime = timestampBefore;

        if(afterTime <= 0 || timestampAfter > afterTime)
            afterTime = timestampAfter;

        result.setWeightBeforeTime(beforeTime);
        result.setWeightAfterTime(afterTime);

        result.setWeightDelta(result.getWeightAfter() - result.getWeightBefore());

        // Weight listeners hear of every weight update record, before the inventory step for that
        // record runs.
        this.reportWeight();
    }

    /*
    向weight listener提交新的记录
     */
    private void reportRecord(DspWeightUpdateRecord record){
        // Only listeners that also implement the tracker interface receive raw records; other
        // listeners skip them silently.
        if(inventoryListener instanceof WeightTrackerListener){
            WeightTrackerListener listener = (WeightTrackerListener) inventoryListener;
            listener.onTrackerRecord(record);
        }
    }

    /*
    提交新增库存
     */
    private void reportInventory(){
        BigDecimal inventoryDelta = result.getInventoryDelta();

        // With a null or zero delta there is no notification and setBeforeToAfter is not called.
        if(DecimalUtils.isNullOrZero(inventoryDelta))
            return;

        if(inventoryListener != null){
            inventoryListener.onInventoryUpdate(this);
        }

        // Runs after the notification so the listener still sees the before and after values of
        // this change.
        result.setBeforeToAfter();
    }

    /*
    提交重量更新
     */
    private void reportWeight(){
        if(inventoryListener != null){
            inventoryListener.onWeightUpdate(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInventoryCalculator(InventoryCalculator inventoryCalculator) {
        this.inventoryCalculator = inventoryCalculator;
    }

    @Override
    public void setupWeightFilter(boolean enable, double delta, int ttl){
        // Passes the three settings straight to the filter consulted by updateInventory.
        weightFilter.setEnable(enable);
        weightFilter.setMinDelta(delta);
        weightFilter.setTtl(ttl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calibrate(BigDecimal invRef, long time, WeightSensorSettings settings) {
        // Calls the calculator directly, so a null calculator throws NullPointerException here.
        double weight = inventoryCalculator.calcWeight(invRef);

        // 设置参考位置重量，confidence=1.0f
        result.setWeightAfter(weight);
        result.setWeightAfterConfidence(1.0f);
        result.setWeightAfterTime(time);

        result.setWeightDelta(result.getWeightAfter() - result.getWeightBefore());

        // 初始化参考位置库存
        result.setInventoryAfter(invRef);
        result.setInventoryAfterTime(time);
        // The zero delta marks the reference point as no stock movement; only onWeightUpdate
        // fires, not onInventoryUpdate.
        result.setInventoryDelta(BigDecimal.ZERO);//入库量置为0

        //提交事件
        this.reportWeight();

        // Called after reporting so the listener sees the old before values next to the new
        // reference.
        result.setBeforeToAfter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WeightInventoryResult getResult() {
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(WeightInventoryListener listener) {
        inventoryListener = listener;
    }

    @Override
    public int resolverId() {
        // The constant comes from the resolver interface and identifies this resolver kind.
        return TRACKER;
    }
}
