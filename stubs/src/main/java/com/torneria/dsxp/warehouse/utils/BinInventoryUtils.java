// Stand-in for the host platform's bin inventory helpers: store readings on the bin and emit the bin's
// inventory event when it changed.
package com.torneria.dsxp.warehouse.utils;

import com.torneria.dsxp.storage.DsxpStorageException;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.event.BinInventoryEventData;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class BinInventoryUtils {
    private static final Map<ShelfBin, DsxpDauNode> NODES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<ShelfBin, BinInventoryEventData> EMITTED = Collections.synchronizedMap(new WeakHashMap<>());

    private BinInventoryUtils() {
    }

    /** Stores the traced inventory on the bin; a null bin is ignored. */
    public static void updateInv(ShelfBin bin, DsxpDauNode node, BigDecimal inventory, double confidence, long time,
                                 Double weight) throws DsxpStorageException {
        if (bin != null) {
            bin.setInventory(new ShelfBin.Inventory(inventory));
            NODES.put(bin, node);
        }
    }

    /** Stores the measured inventory on the bin; a null bin is ignored. */
    public static void updateMeasuredInv(ShelfBin bin, DsxpDauNode node, BigDecimal inventory, double confidence,
                                         long time, Double weight) throws DsxpStorageException {
        if (bin != null) {
            bin.setMeasuredInventory(new ShelfBin.Inventory(inventory));
            NODES.put(bin, node);
        }
    }

    /** Emits BIN_INVENTORY_UPDATE through the last updating DAU node if either inventory value changed. */
    public static void tryEmitInvEvent(ShelfBin bin) {
        DsxpDauNode node = bin == null ? null : NODES.get(bin);
        if (node == null) {
            return;
        }
        BinInventoryEventData data = new BinInventoryEventData(bin.code(), valueOf(bin.getInventory()),
                valueOf(bin.getMeasuredInventory()));
        BinInventoryEventData last = EMITTED.put(bin, data);
        if (last == null || !same(last.getInventory(), data.getInventory())
                || !same(last.getMeasuredInventory(), data.getMeasuredInventory())) {
            node.tree().getEventContext().emitAsync(node, WarehouseEventIds.BIN_INVENTORY_UPDATE, data);
        }
    }

    private static BigDecimal valueOf(ShelfBin.Inventory inventory) {
        return inventory == null ? null : inventory.getValue();
    }

    private static boolean same(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
