// Stand-in for the host platform's driver group worker: builds the worker of every tree node.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.tree.DsxpDeviceNode;

public interface DsxpDriverGroupWorker extends DsxpWorker {
    String name();

    DsxpConnectionWorker buildConnection(DsxpConnectionNode node) throws Exception;

    DsxpDauWorker buildDau(DsxpDauNode node) throws Exception;

    DsxpDeviceWorker buildDevice(DsxpDeviceNode node) throws Exception;
}
