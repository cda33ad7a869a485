// Stand-in for the host platform's connection node.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.define.DsxpConnectionDefinition;
import com.torneria.dsxp.driver.DsxpConnectionWorker;

public class DsxpConnectionNode extends DsxpDeviceTreeNode {
    public DsxpConnectionNode(DsxpConnectionDefinition def, DsxpDriverGroupNode parent) {
        super(def, parent, parent.tree());
    }

    public DsxpConnectionDefinition getConnDef() {
        return (DsxpConnectionDefinition) getDef();
    }

    public DsxpConnectionWorker getConnectionWorker() {
        return (DsxpConnectionWorker) getWorker();
    }
}
