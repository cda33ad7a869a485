// Stand-in for the host platform's device worker type.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.driver.state.DeviceWorkerState;

public interface DsxpDeviceWorker extends DsxpWorker {
    DeviceWorkerState state();

    void update() throws DsxpException;
}
