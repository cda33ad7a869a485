// Stand-in for the host platform's bin inventory event payload: the bin's traced and measured inventory.
package com.torneria.dsxp.warehouse.event;

import java.math.BigDecimal;

public class BinInventoryEventData {
    private final String binCode;
    private final BigDecimal inventory;
    private final BigDecimal measuredInventory;

    public BinInventoryEventData(String binCode, BigDecimal inventory, BigDecimal measuredInventory) {
        this.binCode = binCode;
        this.inventory = inventory;
        this.measuredInventory = measuredInventory;
    }

    public String getBinCode() {
        return binCode;
    }

    public BigDecimal getInventory() {
        return inventory;
    }

    public BigDecimal getMeasuredInventory() {
        return measuredInventory;
    }
}
