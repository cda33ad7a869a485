// Stand-in for the host platform's warehouse manager: binds components to warehouse DAUs and passes
// on props updates.
package com.torneria.dsxp.warehouse;

import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.worker.WarehouseComponentDau;

import java.util.Arrays;

public class WarehouseManager {

    /** Binds the component to the DAU. */
    public void bind(WarehouseComponentDau dau, WarehouseComponent component) {
        dau.onComponentBind(this, component);
    }

    /** Tells the DAU which warehouse props of its component changed, e.g. "sku_apw". */
    public void propsUpdated(WarehouseComponentDau dau, String... names) {
        dau.onWarehousePropsUpdate(Arrays.asList(names));
    }
}
