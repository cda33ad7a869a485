// Stand-in for the host platform's device tree runtime: the event context and storage of one tree.
package com.torneria.dsxp.tree;

import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.storage.DsxpStorage;

public class DsxpDeviceTree {
    private final DsxpEventContext eventContext;
    private final DsxpStorage storage;

    public DsxpDeviceTree(DsxpEventContext eventContext, DsxpStorage storage) {
        this.eventContext = eventContext;
        this.storage = storage;
    }

    public DsxpEventContext getEventContext() {
        return eventContext;
    }

    public DsxpStorage getStorage() {
        return storage;
    }
}
