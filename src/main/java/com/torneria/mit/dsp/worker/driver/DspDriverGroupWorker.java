/*
 * Builds the workers for the "mit_dsp" driver group. Each build method reads a type string from
 * the node's definition, picks the worker class with an exact string switch and throws
 * DsxpException for an unknown value: connections by sub protocol, DAUs by DAU type and devices by
 * device type. Discrete IO devices are the one case with shared state. Workers built for the same
 * connection and address reuse one DiscreteIoDevice held in discreteIoCache, and building a
 * connection clears that connection's row. One worksheet driver is made per group and handed out
 * by getWorksheetDriver.
 */
package com.torneria.mit.dsp.worker.driver;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.define.DsxpConnectionDefinition;
import com.torneria.dsxp.define.DsxpDauDefinition;
import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.driver.DsxpConnectionWorker;
import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.SimpleDsxpDriverGroupWorker;
import com.torneria.dsxp.driver.serial.SerialFactory;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;
import com.torneria.dsxp.util.DeviceIdUtils;
import com.torneria.dsxp.util.HashBasedTable;
import com.torneria.dsxp.util.StringUtils;
import com.torneria.dsxp.warehouse.worker.WarehouseSupportedDriver;
import com.torneria.dsxp.warehouse.worksheet.WorksheetDriver;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.util.DspDriverUtils;
import com.torneria.mit.dsp.worker.conn.DspTCPConnectionWorker;
import com.torneria.mit.dsp.worker.conn.DspUartConnectionWorker;
import com.torneria.mit.dsp.worker.dau.hub.DspDiagnosisHubDau;
import com.torneria.mit.dsp.worker.dau.io.DspGateDauWorker;
import com.torneria.mit.dsp.worker.dau.io.DspLightDauWorker;
import com.torneria.mit.dsp.worker.dau.io.DspLockerDauWorker;
import com.torneria.mit.dsp.worker.dau.scan.DspScanDauWorker;
import com.torneria.mit.dsp.worker.dau.th.DspTempHumiDauWorker;
import com.torneria.mit.dsp.worker.dau.wt.host.DspWTHostDauWorker;
import com.torneria.mit.dsp.worker.dau.wt.simple.DspWTSimpleDauWorker;
import com.torneria.mit.dsp.worker.device.esl.DspHostEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.DspPriceEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.DspSimpleEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.DspWeightEslDeviceWorker;
import com.torneria.mit.dsp.worker.device.hub.DspDiagnosisHubDevice;
import com.torneria.mit.dsp.worker.device.io.DiscreteIoDevice;
import com.torneria.mit.dsp.worker.device.io.DspDiscreteIoDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.light.DspLightDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.light.DspTriColourLightDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.locker.DspGateDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.locker.DspHoldOnLockerDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.locker.DspPulseLockerDeviceWorker;
import com.torneria.mit.dsp.worker.device.scan.DspScanDeviceWorker;
import com.torneria.mit.dsp.worker.device.sensor.DspWeightSensorDeviceWorker;
import com.torneria.mit.dsp.worker.device.sensor.DspWeightTrackerDeviceWorker;
import com.torneria.mit.dsp.worker.device.th.DspTempHumiSensorWorker;
import com.torneria.mit.dsp.worksheet.DspWorksheetDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspDriverGroupWorker extends SimpleDsxpDriverGroupWorker implements WarehouseSupportedDriver {

    private static final Logger log = LoggerFactory.getLogger(DspDriverGroupWorker.class);

    public static final String NAME = "mit_dsp";

    /**
     * In every build method below, the name node refers to the method's parameter, which shadows
     * this field.
     */
    private final DsxpDriverGroupNode node;
    /**
     * Used only when building UART connection workers.
     */
    private final SerialFactory serialFactory;

    /**
     * The row key is a connection definition's identifier and the column key is the int address
     * parsed from a device id's tail. Each cell holds the controller shared by every discrete IO
     * device worker with that pair of keys.
     */
    private final HashBasedTable<String, Integer, DiscreteIoDevice> discreteIoCache = new HashBasedTable<>();

    private final DspWorksheetDriver worksheetDriver;

    public DspDriverGroupWorker(DsxpDriverGroupNode node, SerialFactory serialFactory) {
        super(node);
        this.node = node;
        this.serialFactory = serialFactory;

        // Created once here, so getWorksheetDriver returns the same instance to every caller.
        this.worksheetDriver = new DspWorksheetDriver(node);
    }


    @Override
    public String name() {
        return NAME;
    }

    @Override
    public DsxpConnectionWorker buildConnection(DsxpConnectionNode node) throws Exception {
        DsxpConnectionDefinition def = node.getConnDef();

        String subProtocol = def.getSubProtocol();

        DsxpConnectionWorker connWorker;
        // Matching is exact and case-sensitive, so "TCP" is rejected. A null sub protocol makes
        // the string switch throw NullPointerException.
        switch (subProtocol) {
            case "tcp":
                connWorker = new DspTCPConnectionWorker(node);
                break;
            case "uart":
                connWorker = new DspUartConnectionWorker(node, serialFactory);
                break;
            default: throw new DsxpException("Invalid sub protocol:"+subProtocol);
        }

        // clean
        discreteIoCache.removeRow(node.getDef().identifier());

        return connWorker;
    }

    @Override
    public DsxpDauWorker buildDau(DsxpDauNode node) throws Exception {
        DsxpDauDefinition def = node.getDauDef();

        String dauType = def.getDauType();

        DsxpDauWorker dauWorker;
        // "LIGHT" and "LT" are aliases for the same light DAU. "HWT" always gives the host worker,
        // while "WT" is resolved by buildWTDAU.
        switch (dauType) {
            case "HWT":
                dauWorker = new DspWTHostDauWorker(node);
                break;
            case "WT":
                dauWorker = buildWTDAU(node);
                break;
            case "LK": // 锁控
                dauWorker = new DspLockerDauWorker(node);
                break;
            case "HUB":
                dauWorker = new DspDiagnosisHubDau(node);
                break;
            case "SCAN":
                dauWorker = new DspScanDauWorker(node);
                break;
            case "TH": // 温度与湿度传感器IC
                dauWorker = new DspTempHumiDauWorker(node);
                break;
            case "GATE":
                dauWorker = new DspGateDauWorker(node);
                break;
            case "LIGHT":
            case "LT":
                dauWorker = new DspLightDauWorker(node);
                break;
            default:throw new DsxpException("Invalid DAU type:"+dauType);
        }

        return dauWorker;
    }

    private DsxpDauWorker buildWTDAU(DsxpDauNode node) {
        String hostMode = node.getDauDef().props().get("host_mode");
        // The property is compared ignoring case, so "weight_count" or "WEIGHT_COUNT" gives the
        // same host worker as "HWT". Any other value gives the simple worker.
        if (StringUtils.equalsIgnoreCase(hostMode,"weight_count")) {
            // 重量计数模式
            return new DspWTHostDauWorker(node);
        } else {
            return new DspWTSimpleDauWorker(node);
        }
    }

    @Override
    public DsxpDeviceWorker buildDevice(DsxpDeviceNode node) throws Exception {
        DsxpDeviceDefinition def = node.getDeviceDef();

        String deviceType = def.getDeviceType();

        // A blank type is rejected before the switch, so it fails with a message naming the
        // required attribute instead of reaching the default branch.
        if (StringUtils.isBlank(deviceType)) {
            // deviceType是一个很特殊的dsxp协议结点属性（device）
            throw new DsxpException("device type(device) is required!");
        }

        DsxpDeviceWorker deviceWorker;
        // "th_sensor" here matches DspTempHumiSensorWorker.DEVICE_TYPE. "discrete_io" and
        // "io_board" are aliases that both take the shared-controller path.
        switch (deviceType) {
            case "weight_sensor":
                deviceWorker = new DspWeightSensorDeviceWorker(node);
                break;
            case "esl":
                deviceWorker = new DspSimpleEslDeviceWorker(node);
                break;
            case "weight_esl":
                deviceWorker = new DspWeightEslDeviceWorker(node);
                break;
            case "weight_tracker":
                deviceWorker = new DspWeightTrackerDeviceWorker(node);
                break;
            case "discrete_io":
            case "io_board":
                deviceWorker = buildDiscreteIoDevice(node);
                break;
            case "locker_pulse":
                deviceWorker = new DspPulseLockerDeviceWorker(node);
                break;
            case "locker_hold_on":
                deviceWorker = new DspHoldOnLockerDeviceWorker(node);
                break;
            case "host_esl":
                deviceWorker = new DspHostEslDeviceWorker(node);
                break;
            case "diagnosis_hub":
                deviceWorker = new DspDiagnosisHubDevice(node);
                break;
            case "epl":
                deviceWorker = new DspPriceEslDeviceWorker(node);
                break;
            case "scan":
                deviceWorker = new DspScanDeviceWorker(node);
                break;
            case "th_sensor":
                deviceWorker = new DspTempHumiSensorWorker(node);
                break;
            case "gate":
                deviceWorker = new DspGateDeviceWorker(node);
                break;
            case "tri_light":
                deviceWorker = new DspTriColourLightDeviceWorker(node);
                break;
            case "io_led":
                deviceWorker = new DspLightDeviceWorker(node);
                break;
            default:throw new DsxpException("Invalid device type:"+deviceType);
        }

        return deviceWorker;
    }

    // 主要为了共享dev通道
    private DspDiscreteIoDeviceWorker buildDiscreteIoDevice(DsxpDeviceNode node) {
        DsxpConnectionNode connNode = node.getParentDauNode().getConnNode();
        String connNodeUri = connNode.getDef().identifier();
        String deviceId = node.getDeviceDef().getDeviceId();
        // The address comes from the tail of the device id, with -1 given as the second argument
        // to getTailIdAsInt. Together with the identifier of the connection above this device's
        // DAU, it forms the cache key.
        int address = DeviceIdUtils.getTailIdAsInt(deviceId,-1);

        // Devices under one connection whose ids yield the same address share one
        // DiscreteIoDevice, built with a driver from the first such device's node. For example,
        // two io_board devices at address 3 on one connection share the controller made for
        // whichever was built first. Each device still gets its own DspDiscreteIoDeviceWorker
        // wrapping it.
        DiscreteIoDevice ioController = discreteIoCache.get(connNodeUri, address);
        if (ioController == null) {
            DspDriver dspDriver = DspDriverUtils.buildFromNode(node);

            ioController = new DiscreteIoDevice(dspDriver);
            discreteIoCache.put(connNodeUri, address, ioController);
        }

        return new DspDiscreteIoDeviceWorker(node, ioController);
    }


    @Override
    public void convertProps() {

    }

    @Override
    public WorksheetDriver getWorksheetDriver() {
        return worksheetDriver;
    }
}
