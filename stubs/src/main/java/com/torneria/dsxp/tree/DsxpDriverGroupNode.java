// Stand-in for the host platform's driver group node, the root of a device tree.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.define.DsxpNodeDefinition;

public class DsxpDriverGroupNode extends DsxpDeviceTreeNode {
    public DsxpDriverGroupNode(DsxpNodeDefinition def, DsxpDeviceTree tree) {
        super(def, null, tree);
    }
}
