// Stand-in for the host platform's DAU connection detector: derives each device's online flag from
// its packet counter and reports a change with DEVICE_CONNECTION_STATE, like the devices themselves.
package com.torneria.dsxp.util;

import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.state.DeviceWorkerState;
import com.torneria.dsxp.event.DsxpEventIds;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DAUConnectionDetector {
    private final List<DsxpDeviceWorker> devices = new CopyOnWriteArrayList<>();

    /** The DAU is still being constructed here, so it is not called. */
    public DAUConnectionDetector(DsxpDauWorker dau) {
    }

    public void addDevice(DsxpDeviceWorker device) {
        devices.add(device);
    }

    public void addDevices(Collection<? extends DsxpDeviceWorker> devices) {
        this.devices.addAll(devices);
    }

    public void detect() {
        for (DsxpDeviceWorker device : devices) {
            DeviceWorkerState state = device.state();
            if (state == null || state.getPacketCounter() == null) {
                continue;
            }
            boolean online = !state.getPacketCounter().isOffline(10);
            if (online != state.isOnline()) {
                state.setOnline(online);
                device.node().tree().getEventContext().emitAsync(device.node(), DsxpEventIds.DEVICE_CONNECTION_STATE, online);
            }
        }
    }
}
