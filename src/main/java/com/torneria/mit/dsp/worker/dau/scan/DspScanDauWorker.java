/*
 * Drives the barcode scanner device workers that sit under one DAU node. After the tree is built,
 * it gathers the child workers that are scanner device workers. On each tick it updates each of
 * them, then emits one event that lists every scanner's URL, bus address, detection flag, code
 * string and type. The lowest driver address seen so far is cached in a field and used as this
 * worker's order number.
 */
package com.torneria.mit.dsp.worker.dau.scan;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.driver.state.DauWorkerState;
import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceTreeUtils;
import com.torneria.dsxp.util.ListUtils;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.worker.dau.AbstractDspDauWorker;
import com.torneria.mit.dsp.worker.dau.scan.event.DauScanEventData;
import com.torneria.mit.dsp.worker.device.scan.DspScanDeviceState;
import com.torneria.mit.dsp.worker.device.scan.DspScanDeviceWorker;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SCAN_DAU 工作器
 */
public class DspScanDauWorker extends AbstractDspDauWorker {

    private static final Logger log = LoggerFactory.getLogger(DspScanDauWorker.class);

    public static final String TYPE = "SCAN";
    /**
     * 状态
     */
    private final DspScanDauState dauState = new DspScanDauState();

    /**
     * 最小的地址
     */
    private int minAddr = 0xffff;

    /**
     * 设备列表
     */
    private final List<DspScanDeviceWorker> devices = ListUtils.newArrayList();

    public DspScanDauWorker(DsxpDauNode node) {
        super(node);
    }

    /**
     * The superclass step runs first, then the devices list is filled from all child workers of
     * this node. Workers of any other type are logged and skipped. An empty result is only logged,
     * so later ticks emit events that have no items.
     */
    public void onBuildComplete() throws Exception {
        super.onBuildComplete();

        List<DsxpWorker> deviceWorkers = DeviceTreeUtils.findAllChildrenWorkers(node());
        for (DsxpWorker worker : deviceWorkers) {
            if (!(worker instanceof DspScanDeviceWorker)) {
                log.error("{}:Can not resolve device in SCAN_DAU:{}", node(), worker);
                continue;
            }
            devices.add((DspScanDeviceWorker) worker);
        }

        if (devices.isEmpty()) {
            log.error("{}:Can not find any SCAN_device in SCAN_DAU", node());
        }
    }

    public DauWorkerState state() {
        return dauState;
    }

    /**
     * Each scanner update is wrapped on its own. A failing device is logged and does not stop the
     * other devices or the event, which then carries whatever state that device last held.
     */
    public void onTick() throws Exception {
        for (DspScanDeviceWorker device : devices) {
            try {
                device.update();
            } catch (Exception e) {
                log.error("{}:Error on update scan device:{}", node(), device, e);
            }
        }

        emitScanEvent();
    }

    /**
     * 触发 SCAN_DAU 下所有扫码枪的事件
     */
    private void emitScanEvent() {
        // The DAU identifier becomes the event's URL. Items are added straight into the list that
        // the event data owns, because it exposes that list and has no setter for it.
        String dauUrl = node().getDauDef().identifier();

        DauScanEventData eventData = new DauScanEventData();
        eventData.setDauUrl(dauUrl);
        List<DauScanEventData.DeviceItem> items = eventData.getItems();
        for (DspScanDeviceWorker device : devices) {
            DspScanDeviceState state = device.state();
            DauScanEventData.DeviceItem item = new DauScanEventData.DeviceItem();
            item.deviceUrl = device.node().getDeviceDef().identifier();
            // This reads the address through device.driver() with no null check, unlike
            // getMinAddr, so it assumes every device already has a driver when a tick runs.
            item.deviceAddress = device.driver().address();
            item.detected = state.isDetected();
            item.deviceSn = state.getDeviceSn();
            item.deviceType = state.getDeviceType();

            items.add(item);
        }

        DsxpEventContext eventContext = node().tree().getEventContext();
        eventContext.emit(node(), MitDspEvents.SCAN_DAU_DEVICE_DETECTED, eventData);
    }

    /**
     * 获取下面最小的地址
     *
     * @return 最小的地址
     */
    private int getMinAddr() {
        // minAddr starts at 0xffff and is only ever lowered, never reset, so the result is the
        // smallest address seen across all calls. The loop stops at the first device whose driver
        // is null and returns the value found so far. For example, addresses 5, null, 2 give 5 on
        // a first call. With no devices the result is the initial 0xffff.
        for (DspScanDeviceWorker device : devices) {
            if (device.driver() == null) {
                return minAddr;
            }
            if (minAddr > device.driver().address()) {
                minAddr = device.driver().address();
            }
        }
        return minAddr;
    }

    /**
     * 获取排序号，一般是总线地址
     *
     * @return 排序号
     */
    public int getOrderNo() {
        return getMinAddr();
    }

}
