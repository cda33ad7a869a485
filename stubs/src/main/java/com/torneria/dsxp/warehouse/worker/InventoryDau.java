// Stand-in for the host platform's inventory DAU: measures the inventory of its component.
package com.torneria.dsxp.warehouse.worker;

import com.torneria.dsxp.warehouse.WarehouseException;

import java.math.BigDecimal;

public interface InventoryDau extends WarehouseComponentDau {
    String getChannelCategory();

    void calibrateInventory(BigDecimal inventoryRef) throws WarehouseException;
}
