/*
 * Switches the DSP label devices into and out of worksheet pick-up mode. Each hook walks every
 * connection node under the group node and skips those without a connection worker. For each
 * remaining connection it writes the pick-up mode parameters to the broadcast device and then
 * switches the lights off. Start uses worksheet mode with an init parameter taken from the
 * worksheet's assist mode, and stop writes mode 0. A failure on one connection is logged and
 * recorded on the task, and the other connections are still processed.
 */
package com.torneria.mit.dsp.worksheet;

import com.torneria.dsxp.driver.DsxpConnectionWorker;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.warehouse.worksheet.WorksheetDriver;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetPerformError;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetPerformTask;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspDeviceParams;
import com.torneria.mit.dsp.protocol.constants.DspParamGroups;
import com.torneria.mit.dsp.protocol.constants.PickupModeInitParams;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteFloatParamsOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteIntParamsOperation;
import com.torneria.mit.dsp.worker.device.broadcast.DspBroadcastDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.DspHostEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.PickupModes;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspWorksheetDriver implements WorksheetDriver {

	private static final Logger log = LoggerFactory.getLogger(DspWorksheetDriver.class);
	private final DsxpDriverGroupNode driverGroupNode;

	public DspWorksheetDriver(DsxpDriverGroupNode driverGroupNode) {
		this.driverGroupNode = driverGroupNode;
	}

	@Override
	public void onWorksheetStart(WorksheetPerformTask task) {
		List<DsxpConnectionNode> connectionNodes = DeviceTreeUtils.findAllConnectionNodes(driverGroupNode);
		// Computed once before the loop, so every connection receives the same init parameter.
		int pickupInitParam = getPickupInitParamForWorksheet(task);
		for (DsxpConnectionNode connNode : connectionNodes) {
			DsxpConnectionWorker conn = connNode.getConnectionWorker();
			if (conn == null) {
				continue;
			}
			// The catch sits inside the loop, so one failing connection does not stop the rest,
			// and the task may receive several markError calls.
			try {
				startWorksheet(conn, pickupInitParam);
			} catch (MitDspException e) {
				log.error("Error on start worksheet", e);
				task.markError(WorksheetPerformError.of(e));
			}
		}
	}

	/**
	 * Only assist mode 2 passes true as the second flag; any other value, such as 0 or 1, gets
	 * getParam(false, false).
	 */
	private int getPickupInitParamForWorksheet(WorksheetPerformTask task) {
		int assistMode = task.getWorksheet().getAssistMode();
		if (assistMode == 2) {
			return PickupModeInitParams.getParam(false, true);
		}
		return PickupModeInitParams.getParam(false, false);
	}

	//Стартуем и гасим свет
	private void startWorksheet(DsxpConnectionWorker conn, int pickupInitParam) throws MitDspException {
		// The cast assumes a DspBroadcastDeviceWorker; any other type throws ClassCastException,
		// which the MitDspException handler in the caller does not catch.
		DspBroadcastDeviceWorker broadcastDevice = (DspBroadcastDeviceWorker)conn.getBroadcastDevice();
		// Planned and completed counts are reset to zero before the lights go off.
		setPickupModeParam(broadcastDevice, PickupModes.WORKSHEET, pickupInitParam, 0.0f, 0.0f);
		turnOffLights(broadcastDevice);
	}

	/**
	 * The same all-zero light command is sent through both the V33 and the V21 call, one after the
	 * other.
	 */
	public void turnOffLights(DspBroadcastDeviceWorker broadcastDevice) throws MitDspException {
		broadcastDevice.setLightV33(-1, 0x00, 0x00, 0x00, 0x00);
		broadcastDevice.setLightV21(-1, 0x00, 0x00, 0x00, 0x00);
	}

	/**
	 * Mode and init parameter always go out together in one int batch to the E_LABEL group at the
	 * broadcast address, and the float counts are written afterwards.
	 */
	public void setPickupModeParam(DspBroadcastDeviceWorker broadcastDevice, int mode, int initParam,
								   float planned, float completed) throws MitDspException {
		List<V3xBroadcastWriteIntParamsOperation.Param> intParams = ListUtils.newArrayList();
		intParams.add(new V3xBroadcastWriteIntParamsOperation.Param(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspDeviceParams.V3x.PICKUP_MODE, mode));
		intParams.add(new V3xBroadcastWriteIntParamsOperation.Param(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspDeviceParams.V3x.PICKUP_MODE_INIT_PARAM, initParam));
		broadcastDevice.writeIntParamsV33(DspParamGroups.E_LABEL, intParams);

		// The highest sub-version among ESL devices chooses the float write path: at 3 or above
		// both counts go in one batch with completed first, while at 2 or below they go as two
		// separate writes with planned first.
		int subVer = broadcastDevice.getMaxSubVersion(DspHostEslDeviceWorker.class);
		if (subVer >= 3) {
			List<V3xBroadcastWriteFloatParamsOperation.Param> floatParams = ListUtils.newArrayList();
			floatParams.add(new V3xBroadcastWriteFloatParamsOperation.Param(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspDeviceParams.V3x.PICKED_COUNT_NUM, completed));
			floatParams.add(new V3xBroadcastWriteFloatParamsOperation.Param(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspDeviceParams.V3x.TARGET_COUNT_NUM, planned));
			broadcastDevice.writeFloatParamsV33(DspParamGroups.E_LABEL, floatParams);
		} else {
			broadcastDevice.writeFloatParamsV33(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspParamGroups.E_LABEL, DspDeviceParams.V3x.TARGET_COUNT_NUM, planned);
			broadcastDevice.writeFloatParamsV33(DspBroadcastDeviceWorker.BROADCAST_ADDRESS, DspParamGroups.E_LABEL, DspDeviceParams.V3x.PICKED_COUNT_NUM, completed);
		}
	}

	/**
	 * Same per-connection loop and error handling as onWorksheetStart, but no init parameter is
	 * read from the task.
	 */
	@Override
	public void onWorksheetStop(WorksheetPerformTask task) {
		List<DsxpConnectionNode> connectionNodes = DeviceTreeUtils.findAllConnectionNodes(driverGroupNode);
		for (DsxpConnectionNode connNode : connectionNodes) {
			DsxpConnectionWorker conn = connNode.getConnectionWorker();
			if (conn == null) {
				continue;
			}
			try {
				stopWorksheet(conn);
			} catch (MitDspException e) {
				log.error("Error on stop worksheet", e);
				task.markError(WorksheetPerformError.of(e));
			}
		}
	}

	//Останавливаем и гасим свет
	private void stopWorksheet(DsxpConnectionWorker conn) throws MitDspException {
		DspBroadcastDeviceWorker broadcastDevice = (DspBroadcastDeviceWorker)conn.getBroadcastDevice();
		// Stop always uses the init parameter that assist mode 2 gets on start, whatever the
		// worksheet's assist mode, together with mode 0 instead of WORKSHEET.
		int param = PickupModeInitParams.getParam(false, true);
		setPickupModeParam(broadcastDevice, 0, param, 0.0f, 0.0f);
		turnOffLights(broadcastDevice);
	}
}
