package com.torneria.mit.dsp.weight.tracker;

import com.torneria.mit.dsp.weight.WeightInventoryListener;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightUpdateRecord;

/**
 * weight tracker抽象回调
 */
public interface WeightTrackerListener extends WeightInventoryListener{
    /**
     * 当tracker有重量更新记录时回调
     * @param record   重量更新记录
     */
    void onTrackerRecord(DspWeightUpdateRecord record);
}
