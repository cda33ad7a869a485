// Stand-in for the host platform's worker root: the lifecycle the runtime calls on every worker.
package com.torneria.dsxp.driver;

import com.torneria.dsxp.tree.DsxpDeviceTreeNode;

public interface DsxpWorker {
    DsxpDeviceTreeNode node();

    void convertProps();

    default void onCreate() throws Exception {
    }

    default void onBuildComplete() throws Exception {
    }

    default void onDestroy() throws Exception {
    }
}
