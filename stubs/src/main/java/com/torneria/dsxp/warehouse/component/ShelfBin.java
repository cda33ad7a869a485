// Stand-in for the host platform's shelf bin: code, name, confs, inventories and worksheet state.
package com.torneria.dsxp.warehouse.component;

import com.torneria.dsxp.warehouse.bin.BinControlNodes;
import com.torneria.dsxp.warehouse.bin.DsxpBin;
import com.torneria.dsxp.warehouse.component.conf.ComponentConfContainer;
import com.torneria.dsxp.warehouse.component.conf.ComponentName;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.worksheet.state.ComponentWorksheetStateValue;

import java.math.BigDecimal;

public class ShelfBin implements WarehouseComponent, DsxpBin {
    private final String code;
    private final String name;
    private final ComponentConfContainer confContainer = new ComponentConfContainer();
    private final BinControlNodes controlNodes = new BinControlNodes();
    private volatile Inventory inventory;
    private volatile Inventory measuredInventory;
    private volatile ComponentWorksheetStateValue worksheetState;

    public ShelfBin(String code, String name) {
        this.code = code;
        this.name = name;
        confContainer.put(new ComponentName(name));
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public ComponentConfContainer getConfContainer() {
        return confContainer;
    }

    @Override
    public BinControlNodes getControlNodes() {
        return controlNodes;
    }

    /** Puts the SKU into the conf container; null removes it. */
    public void setSku(WarehouseSku sku) {
        if (sku == null) {
            confContainer.remove(WarehouseSku.class);
        } else {
            confContainer.put(sku);
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getMeasuredInventory() {
        return measuredInventory;
    }

    public void setMeasuredInventory(Inventory measuredInventory) {
        this.measuredInventory = measuredInventory;
    }

    public ComponentWorksheetStateValue getWorksheetState() {
        return worksheetState;
    }

    public void setWorksheetState(ComponentWorksheetStateValue worksheetState) {
        this.worksheetState = worksheetState;
    }

    @Override
    public String toString() {
        return code + "(" + name + ")";
    }

    /** One inventory reading of the bin. */
    public static class Inventory {
        private final BigDecimal value;

        public Inventory(BigDecimal value) {
            this.value = value;
        }

        public BigDecimal getValue() {
            return value;
        }
    }
}
