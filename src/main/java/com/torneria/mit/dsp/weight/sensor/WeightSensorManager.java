/*
 * Collects readings from a list of weight sensors and feeds them to two resolvers: one works on
 * the summed measured weight and one on each sensor's records. Each update call refreshes sensors
 * (those marked to update on tick, or all of them when forced) and writes apw to sensors not yet
 * marked ready. It then dumps each sensor's values into its own holder and resolves measured
 * values before tracker values. Last, it clears the ready flag of tick-updated sensors that report
 * offline, so their params are written again on the next update. The settings, filter setup,
 * calculator and listener are shared by both resolvers.
 */
package com.torneria.mit.dsp.weight.sensor;

import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.mit.dsp.weight.InventoryCalculator;
import com.torneria.mit.dsp.weight.WeightInventoryListener;
import com.torneria.mit.dsp.weight.WeightSensor;
import com.torneria.mit.dsp.weight.WeightSensorValues;
import com.torneria.mit.dsp.weight.measured.MeasuredWeightResolver;
import com.torneria.mit.dsp.weight.tracker.WeightTrackerResolver;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理DAU内的托盘设备
 */

public class WeightSensorManager {

    private static final Logger log = LoggerFactory.getLogger(WeightSensorManager.class);

    private final WeightTrackerResolver trackerResolver;
    private final MeasuredWeightResolver weightResolver;
    private final DsxpDauNode dauNode;
    /**
     * Per-sensor state: a value holder reused on every update, whether apw has been written since
     * the flag was last cleared, and whether the sensor is refreshed on every update or only on
     * forced ones.
     */
    private static class SensorInfo {

        final WeightSensor sensor;
        final WeightSensorValues values = new WeightSensorValues();
        private boolean trackerParamsReady = false;
        private boolean updateOnTick = true;

        private SensorInfo(WeightSensor sensor) {
            this.sensor = sensor;
        }

        public WeightSensor getSensor() {
            return sensor;
        }

        public WeightSensorValues getValues() {
            return values;
        }

        public boolean isTrackerParamsReady() {
            return trackerParamsReady;
        }

        public void setTrackerParamsReady(boolean trackerParamsReady) {
            this.trackerParamsReady = trackerParamsReady;
        }

        public boolean isUpdateOnTick() {
            return updateOnTick;
        }

        public void setUpdateOnTick(boolean updateOnTick) {
            this.updateOnTick = updateOnTick;
        }

    }

    /**
     * The order in which addSensor adds sensors is the order in which they are updated and
     * resolved.
     */
    private final List<SensorInfo> sensors = ListUtils.newArrayList();

    private final WeightSensorSettings sensorSettings = new WeightSensorSettings();

    /**
     * Capacity summed by the last measured resolve that got through every sensor; it keeps its
     * earlier value when any sensor failed.
     */
    private BigDecimal capacity = BigDecimal.ZERO;

    public WeightSensorManager(DsxpDauNode dauNode) {
        this.dauNode = dauNode;
        String dauUrl = dauNode.identifier();
        trackerResolver = new WeightTrackerResolver(dauUrl);
        weightResolver = new MeasuredWeightResolver(dauUrl);
    }

    public void update(boolean force) {
        //更新采样数值
        for (SensorInfo sensorInfo : sensors) {
            updateSensor(sensorInfo, force);
        }

        writeSensorParam();

        //更新tracker
        resolveSensorValue();

        //离线传感器重置参数标志
        resolveSensorOnline();
    }

    //更新传感器数值
    private void updateSensor(SensorInfo sensorInfo, boolean force) {
        WeightSensor sensor = sensorInfo.getSensor();
        if (sensorInfo.isUpdateOnTick() || force) {
            try {
                // Errors are logged and swallowed, so one failing sensor does not stop the others
                // from updating.
                sensor.update();
            } catch (Exception e) {
                log.error("{}:Error on update sensor", sensor.sensorDeviceNode(), e);
            }
        }

    }

    private void dumpSensorValues(SensorInfo sensorInfo) {
        WeightSensorValues values = sensorInfo.getValues();
        // The holder is reused across updates, so it is reset before each dump, and isSuccess
        // afterwards reflects this dump.
        values.reset();
        WeightSensor sensor = sensorInfo.getSensor();
        sensor.dumpWeightSensorValues(values);
        if (!values.isSuccess()) {
            log.error("{}:Dump sensor values error", sensor.sensorDeviceNode());
        }
    }

    private void resolveSensorValue() {
        //Dump sensor values
        for (SensorInfo sensorInfo : sensors) {
            dumpSensorValues(sensorInfo);
        }

        //Resolve measured value
        resolveMeasuredValues();

        //Resolve tracker values
        resolveTrackerValues();
    }

    private void resolveTrackerValues() {
        //更新tracker数值
        for (SensorInfo sensorInfo : sensors) {
            WeightSensorValues values = sensorInfo.getValues();
            if (!values.isSuccess()) {
                // A failed sensor is skipped; the sensors after it still resolve their records.
                continue;
            }
            trackerResolver.resolve(values.getRecords());
        }
    }

    /**
     * Sums weight and capacity over all sensors, averages the confidence and keeps the newest
     * timestamp, e.g. sensors at 5.0 and 7.5 with confidence 0.8 and 0.6 and a tare of 2.0 give a
     * net weight of 10.5 with confidence 0.7.
     */
    private void resolveMeasuredValues() {
        double measuredWeight = 0;
        double measuredWeightConfidence = 0;
        long measuredWeightTime = -1;
        BigDecimal capacity = BigDecimal.ZERO;
        for (SensorInfo sensorInfo : sensors) {
            WeightSensorValues values = sensorInfo.getValues();
            // Unlike the tracker loop, one failed sensor aborts the whole measured resolve, so no
            // partial sum reaches the resolver and capacity is not updated.
            if (!values.isSuccess()) {
                return;
            }
            double highWeight = values.getMeasuredWeight();
            double weightConfidence = values.getMeasuredWeightConfidence();
            long weightTime = values.getMeasuredWeightTime();

            if (measuredWeightTime < weightTime) {
                measuredWeightTime = weightTime;
            }

            measuredWeight += highWeight;
            measuredWeightConfidence += weightConfidence;
            BigDecimal sensorCap = values.getCapacity();
            if (sensorCap != null) {
                capacity = DecimalUtils.add(capacity, sensorCap);
            }
        }
        // With no sensors, the loop does nothing and this divides 0.0 by 0, giving NaN.
        measuredWeightConfidence /= sensors.size();

        // The tare is taken once off the sum of all sensors, not off each sensor.
        double netWeight = measuredWeight - sensorSettings.getTareWeight();
        weightResolver.resolve(netWeight, measuredWeightConfidence, measuredWeightTime);

        this.capacity = capacity;
    }

    /**
     * Each sensor whose ready flag is false gets the current apw, and the flag is set only if the
     * write throws nothing, so a failed write is tried again on the next call.
     */
    public void writeSensorParam(){
        BigDecimal apw = sensorSettings.getApw();
        for (SensorInfo sensorInfo : sensors) {
            WeightSensor sensor = sensorInfo.sensor;
            log.trace("{}:paramReady={}",sensor.sensorDeviceNode(), sensorInfo.trackerParamsReady);
            if (sensorInfo.isTrackerParamsReady()) continue;
            try {
                sensor.setApw(apw);
                sensorInfo.setTrackerParamsReady(true);
                log.debug("{}:write param success, set paramReady=true",sensor.sensorDeviceNode());
            } catch (Exception e) {
                log.warn("{}:Error on write tracker[{}] params", dauNode.identifier(), sensor.sensorDeviceNode(),e);
            }
        }
    }

    /**
     * Only sensors updated on every tick are checked; an offline one has its flag cleared so the
     * next writeSensorParam writes apw to it again.
     */
    private void resolveSensorOnline(){
        for (SensorInfo sensorInfo : sensors) {
            WeightSensorValues values = sensorInfo.getValues();
            if (!sensorInfo.isUpdateOnTick()) continue;
            if (values.isOnline()) continue;
            sensorInfo.setTrackerParamsReady(false);
            log.debug("{}:Sensor offline,set paramReady=false",sensorInfo.getSensor().sensorDeviceNode());

        }
    }

    /**
     * With updateOnTick false, the sensor is refreshed only when update is called with force true,
     * and the offline check skips it.
     */
    public void addSensor(WeightSensor sensor, boolean updateOnTick) {
        SensorInfo sensorInfo = new SensorInfo(sensor);
        sensorInfo.setUpdateOnTick(updateOnTick);
        sensors.add(sensorInfo);
    }

    public WeightSensorSettings getSensorSettings() {
        return sensorSettings;
    }

    public void setListener(WeightInventoryListener listener){
        weightResolver.setListener(listener);
        trackerResolver.setListener(listener);
    }

    public BigDecimal getCapacity() {
        return capacity;
    }

    public void setupFilter(boolean enable, double delta, int ttl) {
        weightResolver.setupWeightFilter(enable, delta, ttl);
        trackerResolver.setupWeightFilter(enable, delta, ttl);
    }

    public void setupInventoryCalculator(InventoryCalculator calculator){
        trackerResolver.setInventoryCalculator(calculator);
        weightResolver.setInventoryCalculator(calculator);
    }

    /**
     * Clearing every flag makes the next writeSensorParam call write apw to all sensors again.
     */
    public void resetSensorParamsState(){
        for (SensorInfo sensorInfo : sensors) {
            sensorInfo.setTrackerParamsReady(false);
        }
    }

    /**
     * The tracker resolver calibrates first, and both get the same settings object, so if the
     * tracker calibration changes the tare, the measured one computes from the changed value.
     */
    public void calibrate(BigDecimal invRef,long time){
        trackerResolver.calibrate(invRef,time,sensorSettings);
        weightResolver.calibrate(invRef,time,sensorSettings);
    }

}
