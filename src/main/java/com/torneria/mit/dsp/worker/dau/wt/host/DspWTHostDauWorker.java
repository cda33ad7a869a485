/*
 * Runs a weighing DAU that is driven through a host ESL. After the device tree is built, it sorts
 * each child worker into the sensor manager, the ESL controller and the connection detector, and
 * it keeps the single host ESL. On each tick, a DAU not yet hosted tries to enter host mode by
 * reading the tare and writing counting parameters to the host ESL. Once hosted, it keeps
 * refreshing its sensors and ESLs instead. The tare kept in state() and the hosted flag in
 * WtDauState are the state these paths share.
 */
package com.torneria.mit.dsp.worker.dau.wt.host;

import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DAUConnectionDetector;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.utils.ComponentConfUtils;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTaskState;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetPerformError;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.HostModeCodes;
import com.torneria.mit.dsp.protocol.packet.content.type.DspDecimal;
import com.torneria.mit.dsp.util.WeightTrackerUtils;
import com.torneria.mit.dsp.weight.sensor.WeightSensorManager;
import com.torneria.mit.dsp.weight.sensor.WeightSensorSettings;
import com.torneria.mit.dsp.worker.dau.wt.SimpleWtDauWorker;
import com.torneria.mit.dsp.worker.dau.wt.WeightESLController;
import com.torneria.mit.dsp.worker.dau.wt.conf.WtDauConf;
import com.torneria.mit.dsp.worker.dau.wt.state.WtDauState;
import com.torneria.mit.dsp.worker.device.esl.DspHostEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.EslDevice;
import com.torneria.mit.dsp.worker.device.esl.PickupModes;
import com.torneria.mit.dsp.worker.device.esl.state.HostESLState;
import com.torneria.mit.dsp.worker.device.sensor.SimpleWeightSensor;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspWTHostDauWorker extends SimpleWtDauWorker {
    public static final String TYPE = "HWT";

    private static final Logger log = LoggerFactory.getLogger(DspWTHostDauWorker.class);

    /**
     * This is set by saveDevice. When more than one host ESL is found, a warning is logged and the
     * last one seen is kept. It stays null when the DAU has none.
     */
    private DspHostEslDeviceWorker hostEsl;

    public DspWTHostDauWorker(DsxpDauNode node) {
        super(node);
    }

    @Override
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();
        // Child workers are registered only once, after the parent build step has run.
        saveDevices();
    }

    private void saveDevices() {
        List<DsxpWorker> childrenWorkers = DeviceTreeUtils.findAllChildrenWorkers(node());
        DAUConnectionDetector connectionDetector = getConnectionDetector();
        for (DsxpWorker worker : childrenWorkers) {
            saveDevice(worker);

            // Every child goes through saveDevice, but only device workers are handed to the
            // connection detector.
            if (worker instanceof DsxpDeviceWorker) {
                connectionDetector.addDevice((DsxpDeviceWorker) worker);
            }
        }
    }

    private void saveDevice(DsxpWorker worker) {
        WeightSensorManager sensorManager = getWeightSensorManager();
        WeightESLController eslController = getEslController();

        if (worker instanceof SimpleWeightSensor) {
            SimpleWeightSensor sensor = (SimpleWeightSensor) worker;
            boolean hostedSensor = WeightTrackerUtils.isHostedSensor(sensor.node());
            // A sensor the tree marks as hosted is added with false as the second argument, and
            // any other sensor is added with true.
            sensorManager.addSensor(sensor, !hostedSensor);
        }

        // The three checks are not exclusive, so one worker can be registered in more than one
        // role.
        if (worker instanceof EslDevice) {
            eslController.addDevice((EslDevice) worker);
        }

        if (worker instanceof DspHostEslDeviceWorker) {
            if (hostEsl != null) {
                log.warn("{}:Too many host esl in dau", node());
            }
            hostEsl = (DspHostEslDeviceWorker) worker;
            // The host ESL is also registered as a sensor, always with false.
            sensorManager.addSensor(hostEsl, false);
        }
    }

    public void onTick() throws Exception {
        try {
            updateHostState();
        } finally {
            // reportOnline runs on every tick, even when updateHostState throws, and any exception
            // still propagates after it.
            reportOnline();
        }
    }

    private void updateHostState() throws MitDspException {
        WtDauState state = getWtDauState();

        // While not hosted, every tick calls enterHost again until it completes and sets the
        // hosted flag.
        if (state.isHosted()) {
            updateSensor();

            getEslController().updateESLs();
        } else {
            enterHost();
        }
    }

    private void updateSensor() {
        WeightSensorManager sensorManager = getWeightSensorManager();

        WarehouseSku sku = ComponentConfUtils.getConf(node(), 2, WarehouseSku.class);
        // Without a WarehouseSku conf, the tare and apw settings keep their previous values, but
        // the sensors are still updated without forcing.
        if (sku != null) {
            WeightSensorSettings settings = sensorManager.getSensorSettings();
            settings.setTareWeight(state().getTareWeight());
            settings.setApw(sku.getApw());
        }

        sensorManager.update(false);
    }

    private void enterHost() throws MitDspException {
        // With no host ESL the DAU never becomes hosted, so each tick returns here without doing
        // anything.
        if (hostEsl == null) {
            return;
        }

        hostEsl.update();
        // The tare is read into state before the sensor settings copy it, so the forced update
        // below uses the fresh value.
        updateTare();

        // Host mode is written as NONE first. The state then gets WEIGHT_COUNTING before the
        // hosting params are written.
        hostEsl.writeHostMode(HostModeCodes.NONE, false);

        WeightSensorManager sensorManager = getWeightSensorManager();
        WtDauConf conf = getDauConf();
        WarehouseSku sku = ComponentConfUtils.getConf(node(), 2, WarehouseSku.class);
        // The forced update writes the apw to every sensor, so the settings get it first.
        if (sku != null) {
            sensorManager.getSensorSettings().setTareWeight(state().getTareWeight());
            sensorManager.getSensorSettings().setApw(sku.getApw());
        }
        sensorManager.update(true);

        // The state fields are filled first and then sent in a single writeHostingParams call.
        // When there is no SKU, cntApw keeps its earlier value.
        HostESLState hostESLState = hostEsl.state();

        if (sku != null) {
            hostESLState.setCntApw(DspDecimal.valueOf(sku.getApw()));
        }

        hostESLState.setCntUnit(conf.getCntUnit());
        hostESLState.setCntInc(DspDecimal.valueOf(conf.getCntInc()));
        hostESLState.setWeightInc(DspDecimal.valueOf(conf.getWeightInc()));
        // The capacity is read after the forced sensor update has run.
        hostESLState.setWeightCap(DspDecimal.valueOf(sensorManager.getCapacity()));
        hostESLState.setHostMode(HostModeCodes.WEIGHT_COUNTING);

        hostEsl.writeHostingParams();

        // hosted becomes true only after every step above succeeds. A MitDspException from any
        // step leaves it false, so the next tick repeats the whole sequence.
        getWtDauState().setHosted(true);
    }

    private void updateTare() throws MitDspException {
        state().setTareWeight(hostEsl.readTare());
    }

    @Override
    public void onWorksheetStart(WorksheetItemPerformTask itemTask) {
        super.onWorksheetStart(itemTask);

        WorksheetItemPerformTaskState state = itemTask.getState();
        BigDecimal planQty = state.getPlanQty();
        BigDecimal completeQty = state.getCompleteQty();
        int flowDir = state.getFlowDir();

        try {
            // Any exception from this write is logged and recorded on the task through markError,
            // so onWorksheetStart itself does not throw.
            hostEsl.writePickupParams(PickupModes.WORKSHEET, planQty, completeQty, flowDir, true);
        } catch (Exception e) {
            log.error("{}:Error on start worksheet on HostESL", node(), e);
            itemTask.markError(WorksheetPerformError.of(e));
        }
    }

    @Override
    public void calibrateInventory(BigDecimal invRef) throws WarehouseException {
        try {
            // The host ESL, when there is one, is calibrated and its tare re-read first. A failure
            // here is wrapped and stops before the local sensor calibration and the parent call.
            if (hostEsl != null) {
                hostEsl.calibrateInventory(invRef);
                updateTare();
            }
        } catch (MitDspException e) {
            throw new WarehouseException(ExceptionUtils.getMessage(e), e);
        }

        // One timestamp is taken here for the sensor calibration. Local sensors are calibrated
        // even when there is no host ESL, and the parent calibration always runs last.
        long now = System.currentTimeMillis();
        getWeightSensorManager().calibrate(invRef, now);

        super.calibrateInventory(invRef);
    }
}
