// Stand-in for the host platform's worksheet inventory event payload: a bin's inventory at the start
// of a worksheet item and now.
package com.torneria.dsxp.warehouse.worksheet.event;

import java.math.BigDecimal;

public class WorksheetInventoryEventData {
    private final String binCode;
    private final String itemTaskId;
    private BigDecimal inventoryStart;
    private long inventoryStartTime;
    private BigDecimal inventoryEnd;
    private long inventoryEndTime;

    public WorksheetInventoryEventData(String binCode, String itemTaskId) {
        this.binCode = binCode;
        this.itemTaskId = itemTaskId;
    }

    public String getBinCode() {
        return binCode;
    }

    public String getItemTaskId() {
        return itemTaskId;
    }

    public BigDecimal getInventoryStart() {
        return inventoryStart;
    }

    public void setInventoryStart(BigDecimal inventoryStart) {
        this.inventoryStart = inventoryStart;
    }

    public long getInventoryStartTime() {
        return inventoryStartTime;
    }

    public void setInventoryStartTime(long inventoryStartTime) {
        this.inventoryStartTime = inventoryStartTime;
    }

    public BigDecimal getInventoryEnd() {
        return inventoryEnd;
    }

    public void setInventoryEnd(BigDecimal inventoryEnd) {
        this.inventoryEnd = inventoryEnd;
    }

    public long getInventoryEndTime() {
        return inventoryEndTime;
    }

    public void setInventoryEndTime(long inventoryEndTime) {
        this.inventoryEndTime = inventoryEndTime;
    }
}
