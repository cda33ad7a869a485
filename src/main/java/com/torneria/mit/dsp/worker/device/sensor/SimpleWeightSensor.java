/*
 * Base for DSP weight sensors. Subclasses supply the state, zeroing and conf, and this class
 * writes APW through the driver and fills WeightSensorValues from the state's DspWeightState.
 */
package com.torneria.mit.dsp.worker.device.sensor;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.util.WeightTrackerUtils;
import com.torneria.mit.dsp.weight.WeightSensor;
import com.torneria.mit.dsp.weight.WeightSensorValues;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;
import com.torneria.mit.dsp.worker.device.sensor.conf.DspWeightSensorConf;
import com.torneria.mit.dsp.worker.device.sensor.state.DspWeightState;
import com.torneria.mit.dsp.worker.device.sensor.state.SimpleWeightDeviceState;

import java.math.BigDecimal;

public abstract class SimpleWeightSensor extends AbstractDspDeviceWorker implements WeightSensor {

    public SimpleWeightSensor(DsxpDeviceNode node) {
        super(node);
    }

    /**
     * The return type is narrowed so that dumpWeightSensorValues can reach weightState() and the
     * capacity.
     */
    @Override
    public abstract SimpleWeightDeviceState state();

    public abstract void doZero() throws DsxpException;

    public abstract DspWeightSensorConf getConf();

    @Override
    public void setApw(BigDecimal apw) throws DsxpException {
        // Always writes param SENSOR_CNT_APW of this node, the same id DspWeightTracker.writeApw uses.
        WeightTrackerUtils.writeApw(driver(), node().identifier(), DspDeviceParams.V3x.SENSOR_CNT_APW, apw);
    }

    @Override
    public DsxpDeviceNode sensorDeviceNode() {
        return node();
    }


    /**
     * Values come from the subclass state, which each update refreshes. Records are cleared rather
     * than filled, so this base version never reports trace records.
     */
    @Override
    public void dumpWeightSensorValues(WeightSensorValues values) {
        SimpleWeightDeviceState state = state();
        values.setOnline(state.isOnline());
        DspWeightState weightState = state.weightState();
        values.setMeasuredWeight(weightState.getHighWeight());
        values.setMeasuredWeightConfidence(weightState.getWeightConfidence());
        values.setMeasuredWeightTime(weightState.getWeightTime());
        values.setCapacity(state.getCapacity());
        values.setSuccess(true);
        values.getRecords().clear();
    }
}
