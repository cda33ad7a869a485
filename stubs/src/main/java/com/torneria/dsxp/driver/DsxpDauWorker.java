// Stand-in for the host platform's DAU worker type.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.driver.state.DauWorkerState;

public interface DsxpDauWorker extends DsxpWorker {
    DauWorkerState state();
}
