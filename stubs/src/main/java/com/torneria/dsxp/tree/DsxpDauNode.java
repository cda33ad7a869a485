// Stand-in for the host platform's DAU node.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.define.DsxpDauDefinition;
import com.torneria.dsxp.driver.DsxpDauWorker;

public class DsxpDauNode extends DsxpDeviceTreeNode {
    public DsxpDauNode(DsxpDauDefinition def, DsxpConnectionNode parent) {
        super(def, parent, parent.tree());
    }

    public DsxpDauDefinition getDauDef() {
        return (DsxpDauDefinition) getDef();
    }

    public DsxpConnectionNode getConnNode() {
        return (DsxpConnectionNode) getParent();
    }

    public DsxpDauWorker getDauWorker() {
        return (DsxpDauWorker) getWorker();
    }
}
