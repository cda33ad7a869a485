// Stand-in for the host platform's event shorthand.
package com.torneria.dsxp.util;

import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;

public final class DsxpEventUtils {
    private DsxpEventUtils() {
    }

    public static void emit(DsxpDeviceTreeNode node, int eventId, Object data, boolean async) {
        DsxpEventContext context = node.tree().getEventContext();
        if (async) {
            context.emitAsync(node, eventId, data);
        } else {
            context.emit(node, eventId, data);
        }
    }
}
