/*
 * Drives a weight unit built from child device workers. After the device tree is built, each child
 * is registered with the ESL controller, the weight sensor manager or the connection detector,
 * according to its type. On each tick it starts forwarding on data-forward ESL devices, copies the
 * stored tare weight and the SKU's apw into the sensor settings, updates the sensors and refreshes
 * the ESLs, and then runs connection detection. Calibration runs the other way: the sensor manager
 * calibrates against a reference inventory, and the resulting tare is copied into state and saved.
 */
package com.torneria.mit.dsp.worker.dau.wt.simple;

import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.storage.DsxpStorageException;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.utils.ComponentConfUtils;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.weight.WeightSensor;
import com.torneria.mit.dsp.weight.sensor.WeightSensorManager;
import com.torneria.mit.dsp.weight.sensor.WeightSensorSettings;
import com.torneria.mit.dsp.worker.dau.wt.SimpleWtDauWorker;
import com.torneria.mit.dsp.worker.dau.wt.WeightESLController;
import com.torneria.mit.dsp.worker.dau.wt.state.WtDauState;
import com.torneria.mit.dsp.worker.device.esl.EslDevice;
import com.torneria.mit.dsp.worker.device.forward.DataForwardDevice;
import com.torneria.mit.dsp.worker.device.sensor.SimpleWeightSensor;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

public class DspWTSimpleDauWorker extends SimpleWtDauWorker {
	public static final String TYPE = "WT";

	public DspWTSimpleDauWorker(DsxpDauNode node) {
		super(node);
	}

	@Override
	public void onBuildComplete() throws Exception {
		super.onBuildComplete();
		// The base build step runs first; then every worker found under this node is routed by
		// saveWorker.
		List<DsxpWorker> workers = DeviceTreeUtils.findAllChildrenWorkers(node());
		for (DsxpWorker worker : workers) {
			saveWorker(worker);
		}
	}

	/**
	 * The checks are independent ifs rather than else-ifs, so a worker that matches several types,
	 * such as an EslDevice that is also a DsxpDeviceWorker, is registered with each matching
	 * component.
	 */
	private void saveWorker(DsxpWorker worker) {
		if (worker instanceof EslDevice) {
			getEslController().addDevice((EslDevice) worker);
		}
		if (worker instanceof SimpleWeightSensor) {
			getWeightSensorManager().addSensor((WeightSensor) worker, true);
		}
		if (worker instanceof DsxpDeviceWorker) {
			getConnectionDetector().addDevice((DsxpDeviceWorker) worker);
		}
	}

	/**
	 * The finally block makes connection detection run even when a device update throws; the
	 * exception still propagates after detection.
	 */
	public void onTick() throws Exception {
		try {
			updateDevices();
		} finally {
			getConnectionDetector().detect();
		}
	}

	/**
	 * If forwarding setup throws for one device, the remaining devices, the sensor update and the
	 * ESL refresh are all skipped for this tick.
	 */
	private void updateDevices() throws MitDspException {
		initDataForward();
		updateSensor();
		getEslController().updateESLs();
	}

	private void initDataForward() throws MitDspException {
		WeightESLController eslController = getEslController();
		Collection<? extends EslDevice> devices = eslController.getDevices();
		for (EslDevice device : devices) {
			if (device instanceof DataForwardDevice) {
				((DataForwardDevice) device).initForward();
			}
		}
	}

	private void updateSensor() {
		WtDauState state = state();

		// The SKU configuration supplies the apw value passed to the sensor settings below.
		WarehouseSku sku = ComponentConfUtils.getConf(node(), 2, WarehouseSku.class);

		WeightSensorManager sensorManager = getWeightSensorManager();
		{
			// Tare is re-applied from state on every tick, so the state value overrides whatever
			// the settings held since the last tick.
			double tareWeight = state.getTareWeight();
			WeightSensorSettings settings = sensorManager.getSensorSettings();
			settings.setTareWeight(tareWeight);
			settings.setApw(sku.getApw());
		}

		sensorManager.update(false);
	}

	@Override
	public void onWorksheetStart(WorksheetItemPerformTask itemTask) {
		super.onWorksheetStart(itemTask);
	}

	@Override
	public void calibrateInventory(BigDecimal inventoryRef) throws WarehouseException {
		// A single timestamp is taken and passed to calibrate.
		long now = System.currentTimeMillis();
		WeightSensorManager sensorManager = getWeightSensorManager();
		sensorManager.calibrate(inventoryRef, now);

		// Calibration leaves its tare in the sensor settings; copying it into state keeps the next
		// tick's updateSensor from overwriting it with the old state value.
		WeightSensorSettings settings = sensorManager.getSensorSettings();
		double tareWeight = settings.getTareWeight();
		state().setTareWeight(tareWeight);

		// State is updated in memory before the save, so a storage failure leaves the new tare in
		// state but not in storage; the failure is rethrown as the method's declared
		// WarehouseException.
		try {
			saveTareWeight();
		} catch (DsxpStorageException e) {
			throw new WarehouseException(ExceptionUtils.getMessage(e), e);
		}
	}
}
