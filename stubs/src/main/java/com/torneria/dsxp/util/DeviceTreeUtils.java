// Stand-in for the host platform's tree walks.
package com.torneria.dsxp.util;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;

import java.util.ArrayList;
import java.util.List;

public final class DeviceTreeUtils {
    private DeviceTreeUtils() {
    }

    /** Every descendant's worker, depth first in definition order. */
    public static List<DsxpWorker> findAllChildrenWorkers(DsxpDeviceTreeNode node) {
        List<DsxpWorker> workers = new ArrayList<>();
        for (DsxpDeviceTreeNode child : node.getChildren()) {
            if (child.getWorker() != null) {
                workers.add(child.getWorker());
            }
            workers.addAll(findAllChildrenWorkers(child));
        }
        return workers;
    }

    public static List<DsxpConnectionNode> findAllConnectionNodes(DsxpDriverGroupNode node) {
        List<DsxpConnectionNode> nodes = new ArrayList<>();
        for (DsxpDeviceTreeNode child : node.getChildren()) {
            nodes.add((DsxpConnectionNode) child);
        }
        return nodes;
    }
}
