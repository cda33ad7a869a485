// Stand-in for the host platform's warehouse event ids, on a group of their own.
package com.torneria.dsxp.warehouse.event;

import com.torneria.dsxp.event.DsxpEventIds;

public final class WarehouseEventIds {
    private static final int GROUP = 0x2000000;

    /** Payload: WorksheetInventoryEventData. */
    public static final int WORKSHEET_INVENTORY_UPDATE = DsxpEventIds.eventId(GROUP, 0x1);
    /** Payload: WorksheetItemFinishEventData. */
    public static final int WORKSHEET_ITEM_FINISH = DsxpEventIds.eventId(GROUP, 0x2);
    /** Payload: BinInventoryEventData. */
    public static final int BIN_INVENTORY_UPDATE = DsxpEventIds.eventId(GROUP, 0x3);

    private WarehouseEventIds() {
    }
}
