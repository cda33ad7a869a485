/*
 * Runs a temperature-humidity DAU. After the tree is built, it collects the child sensor workers
 * and registers them with a connection detector. A tick that comes at least
 * TEMP_HUMI_READ_INTERVAL milliseconds after the last stored read does four things in order. It
 * updates every sensor, stamps the read time, copies the sensor values into the DAU state, and
 * emits a TH_DAU_VALUE event asynchronously. The detector runs on every tick that passes the
 * interval check, even when the update throws.
 */
package com.torneria.mit.dsp.worker.dau.th;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DAUConnectionDetector;
import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.dau.th.event.TempHumiValueEventData;
import com.torneria.mit.dsp.worker.device.th.DspTempHumiSensorState;
import com.torneria.mit.dsp.worker.device.th.DspTempHumiSensorWorker;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 温湿度仪 DAU 工作器
 */

public class DspTempHumiDauWorker extends AbstractDspDauWorker {
    public static final String TYPE = "TH";
    private final Logger log = LoggerFactory.getLogger(DspTempHumiDauWorker.class);

    private final DspTempHumiDauState dauState = new DspTempHumiDauState();

    private final DAUConnectionDetector connectionDetector = new DAUConnectionDetector(this);

    /**
     * 温湿度仪
     */
    private final List<DspTempHumiSensorWorker> sensorWorkers = new ArrayList<>();

    public DspTempHumiDauWorker(DsxpDauNode node) {
        super(node);
    }

    public void onBuildComplete() throws Exception {
        super.onBuildComplete();

        findDevices();
    }

    /**
     * The whole sensor list is registered with the detector once, after saveWorker has sorted
     * every child. Null children and non-sensor children are logged and left out.
     */
    private void findDevices() {
        List<DsxpWorker> devices = DeviceTreeUtils.findAllChildrenWorkers(node());
        for (DsxpWorker worker : devices) {
            saveWorker(worker);
        }

        connectionDetector.addDevices(sensorWorkers);
    }

    private void saveWorker(DsxpWorker worker) {
        if (worker == null) {
            log.warn("{}:Ignore null worker!", node().getDef());
            return;
        }
        if (worker instanceof DspTempHumiSensorWorker) {
            DspTempHumiSensorWorker tempHumiSensorWorker = (DspTempHumiSensorWorker) worker;
            sensorWorkers.add(tempHumiSensorWorker);
            log.info("{}:load tempHuiSensor [{}]", node().getDef(), tempHumiSensorWorker.node().getDef());
            return;
        }
        log.error("Unable to resolve device:[{}]", worker);
    }

    public DspTempHumiDauState state() {
        return dauState;
    }

    /**
     * Only lastReadTime is compared, so when updateSensors throws, the time stays unchanged and
     * the next tick retries at once. With an interval of 5000, a tick at 12000 after a read stored
     * at 10000 returns early, while a tick at 15000 proceeds.
     */
    public void onTick() throws Exception {
        long now = System.currentTimeMillis();
        long lastReadTime = state().getLastReadTime();
        //  每五秒更新一次
        if (now - lastReadTime < MitDspConstants.TEMP_HUMI_READ_INTERVAL) {
            return;
        }
        try {
            updateSensors();
            // The time is stamped after the sensors update but before the state copy and the emit.
            // A failure in updateDAUState or emitEvent therefore still counts as a read, and the
            // next attempt waits a full interval.
            state().setLastReadTime(now);
            updateDAUState();
            // 触发事件
            emitEvent();


        } finally {
            connectionDetector.detect();
        }
    }

    /**
     * The same four DAU fields are overwritten for each sensor in turn. With several sensors the
     * DAU state ends up holding the last sensor's values, and with none the previous values stay.
     * DecimalUtils.parse turns each sensor value into the BigDecimal the DAU state stores.
     */
    private void updateDAUState() throws DsxpException {
        for (DspTempHumiSensorWorker worker : sensorWorkers) {
            DspTempHumiSensorState sensorState = worker.state();
            DspTempHumiDauState dauState = state();
            dauState.setHumiValueState(sensorState.getHumiValueState());
            dauState.setTempValueState(sensorState.getTempValueState());
            dauState.setTempValue(DecimalUtils.parse(sensorState.getTempValue()));
            dauState.setHumiValue(DecimalUtils.parse(sensorState.getHumiValue()));
        }

    }

    private void updateSensors() throws DsxpException {
        for (DspTempHumiSensorWorker sensorWorker : sensorWorkers) {
            sensorWorker.update();
        }
    }

    /**
     * The four DAU state values are copied into a fresh event object, so listeners get that
     * reading rather than the live state. emitAsync then hands it to the tree's event context.
     */
    private void emitEvent() {
        TempHumiValueEventData tempHumiValueEventData = new TempHumiValueEventData();
        DspTempHumiDauState state = state();
        tempHumiValueEventData.setTempValue(state.getTempValue());
        tempHumiValueEventData.setHumiValue(state.getHumiValue());
        tempHumiValueEventData.setHumiValueState(state.getHumiValueState());
        tempHumiValueEventData.setTempValueState(state.getTempValueState());

        DsxpEventContext eventContext = node().tree().getEventContext();
        eventContext.emitAsync(node(), MitDspEvents.TH_DAU_VALUE, tempHumiValueEventData);
    }
}
