// Stand-in for the host platform's broadcast device base: bound to its connection node.
package com.torneria.dsxp.driver.simple.device;

import com.torneria.dsxp.driver.DsxpBroadcastDeviceWorker;
import com.torneria.dsxp.tree.DsxpConnectionNode;

public class SimpleBroadcastDeviceWorker implements DsxpBroadcastDeviceWorker {
    private final DsxpConnectionNode connectionNode;

    public SimpleBroadcastDeviceWorker(DsxpConnectionNode connectionNode) {
        this.connectionNode = connectionNode;
    }

    @Override
    public DsxpConnectionNode node() {
        return connectionNode;
    }

    @Override
    public void convertProps() {
    }
}
