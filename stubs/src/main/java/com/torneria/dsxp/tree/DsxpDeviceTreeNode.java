// Stand-in for the host platform's tree node: definition, parent/children navigation, attached worker.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.define.DsxpNodeDefinition;
import com.torneria.dsxp.driver.DsxpWorker;

import java.util.ArrayList;
import java.util.List;

public abstract class DsxpDeviceTreeNode {
    private final DsxpNodeDefinition def;
    private final DsxpDeviceTreeNode parent;
    private final DsxpDeviceTree tree;
    private final List<DsxpDeviceTreeNode> children = new ArrayList<>();
    private DsxpWorker worker;

    protected DsxpDeviceTreeNode(DsxpNodeDefinition def, DsxpDeviceTreeNode parent, DsxpDeviceTree tree) {
        this.def = def;
        this.parent = parent;
        this.tree = tree;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public DsxpNodeDefinition getDef() {
        return def;
    }

    public String identifier() {
        return def.identifier();
    }

    public DsxpDeviceTree tree() {
        return tree;
    }

    public DsxpDeviceTreeNode getParent() {
        return parent;
    }

    public List<DsxpDeviceTreeNode> getChildren() {
        return children;
    }

    public DsxpWorker getWorker() {
        return worker;
    }

    public void setWorker(DsxpWorker worker) {
        this.worker = worker;
    }

    @Override
    public String toString() {
        return identifier();
    }
}
