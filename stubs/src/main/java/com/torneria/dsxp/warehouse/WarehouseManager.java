// Stand-in for the host platform's warehouse manager: binds components to warehouse DAUs and passes
// on props updates.
package com.torneria.dsxp.warehouse;

import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.warehouse.bin.DsxpBin;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.worker.WarehouseComponentDau;

import java.util.Arrays;

public class WarehouseManager {

    /** Binds the component to the DAU; a bin also records the DAU node among its control nodes. */
    public void bind(WarehouseComponentDau dau, WarehouseComponent component) {
        if (component instanceof DsxpBin) {
            DsxpDauNode node = (DsxpDauNode) dau.node();
            ((DsxpBin) component).getControlNodes().add(node.getDauDef().getDauType(), node);
        }
        dau.onComponentBind(this, component);
    }

    /** Tells the DAU which warehouse props of its component changed, e.g. "sku_apw". */
    public void propsUpdated(WarehouseComponentDau dau, String... names) {
        dau.onWarehousePropsUpdate(Arrays.asList(names));
    }
}
