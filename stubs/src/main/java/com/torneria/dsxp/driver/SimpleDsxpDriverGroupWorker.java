// Stand-in for the host platform's driver group base and runtime: builds the worker of every node,
// runs the lifecycle (onCreate and convertProps while building, then onBuildComplete parent before
// child), and runs the DAU cycles of each connection.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.driver.simple.dau.LifecycleDauWorker;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleDsxpDriverGroupWorker implements DsxpDriverGroupWorker {
    private static final Logger log = LoggerFactory.getLogger(SimpleDsxpDriverGroupWorker.class);

    private final DsxpDriverGroupNode groupNode;
    private final List<DsxpWorker> workers = new ArrayList<>();

    public SimpleDsxpDriverGroupWorker(DsxpDriverGroupNode node) {
        this.groupNode = node;
    }

    @Override
    public DsxpDriverGroupNode node() {
        return groupNode;
    }

    @Override
    public void convertProps() {
    }

    /** Builds the whole tree, then completes it parent before child. */
    public void buildTree() throws Exception {
        for (DsxpDeviceTreeNode child : groupNode.getChildren()) {
            buildNode(child);
        }
        for (DsxpWorker worker : workers) {
            worker.onBuildComplete();
        }
    }

    private void buildNode(DsxpDeviceTreeNode node) throws Exception {
        DsxpWorker worker;
        if (node instanceof DsxpConnectionNode) {
            worker = buildConnection((DsxpConnectionNode) node);
        } else if (node instanceof DsxpDauNode) {
            worker = buildDau((DsxpDauNode) node);
        } else {
            worker = buildDevice((DsxpDeviceNode) node);
        }
        node.setWorker(worker);
        worker.onCreate();
        worker.convertProps();
        workers.add(worker);
        for (DsxpDeviceTreeNode child : node.getChildren()) {
            buildNode(child);
        }
    }

    /** One cycle per connection: onCycleStart for all its DAUs, onTick for each, onCycleEnd for all. */
    public void runCycle() {
        for (DsxpDeviceTreeNode conn : groupNode.getChildren()) {
            List<LifecycleDauWorker> daus = new ArrayList<>();
            for (DsxpDeviceTreeNode dau : conn.getChildren()) {
                if (dau.getWorker() instanceof LifecycleDauWorker) {
                    daus.add((LifecycleDauWorker) dau.getWorker());
                }
            }
            daus.forEach(dau -> call(dau, "onCycleStart", dau::onCycleStart));
            daus.forEach(dau -> call(dau, "onTick", dau::onTick));
            daus.forEach(dau -> call(dau, "onCycleEnd", dau::onCycleEnd));
        }
    }

    public void destroyTree() {
        for (int i = workers.size() - 1; i >= 0; i--) {
            DsxpWorker worker = workers.get(i);
            call(worker, "onDestroy", worker::onDestroy);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void call(DsxpWorker worker, String step, Step action) {
        try {
            action.run();
        } catch (Exception e) {
            log.warn("{}: {} failed", worker.node(), step, e);
        }
    }
}
