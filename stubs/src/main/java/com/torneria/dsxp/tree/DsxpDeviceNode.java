// Stand-in for the host platform's device node; devices sit under a DAU or under another device.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.driver.DsxpDeviceWorker;

import java.util.LinkedHashMap;
import java.util.Map;

public class DsxpDeviceNode extends DsxpDeviceTreeNode {
    public DsxpDeviceNode(DsxpDeviceDefinition def, DsxpDeviceTreeNode parent) {
        super(def, parent, parent.tree());
    }

    public DsxpDeviceDefinition getDeviceDef() {
        return (DsxpDeviceDefinition) getDef();
    }

    public DsxpDeviceNode getParentDeviceNode() {
        return getParent() instanceof DsxpDeviceNode ? (DsxpDeviceNode) getParent() : null;
    }

    public DsxpDauNode getParentDauNode() {
        DsxpDeviceTreeNode node = getParent();
        while (node != null && !(node instanceof DsxpDauNode)) {
            node = node.getParent();
        }
        return (DsxpDauNode) node;
    }

    public DsxpDeviceWorker getDeviceWorker() {
        return (DsxpDeviceWorker) getWorker();
    }

    public Map<DsxpDeviceDefinition, DsxpDeviceNode> getChildrenDeviceNodes() {
        Map<DsxpDeviceDefinition, DsxpDeviceNode> nodes = new LinkedHashMap<>();
        for (DsxpDeviceTreeNode child : getChildren()) {
            nodes.put(((DsxpDeviceNode) child).getDeviceDef(), (DsxpDeviceNode) child);
        }
        return nodes;
    }
}
