// Stand-in for the host platform's component conf lookups.
package com.torneria.dsxp.warehouse.utils;

import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.component.conf.ComponentConfContainer;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.worker.WarehouseComponentDau;

public final class ComponentConfUtils {
    private ComponentConfUtils() {
    }

    /**
     * The conf of that type of the component bound to the DAU, or null. level names the conf asked for
     * (1 the component's own conf such as its name, 2 the SKU conf it holds); here both sit in the one
     * conf container of the component.
     */
    public static <T> T getConf(DsxpDauNode node, int level, Class<T> type) {
        DsxpDauWorker worker = node.getDauWorker();
        if (!(worker instanceof WarehouseComponentDau)) {
            return null;
        }
        WarehouseComponent component = ((WarehouseComponentDau) worker).getComponent();
        return component == null ? null : component.getConfContainer().get(type);
    }

    public static WarehouseSku getSkuConf(ComponentConfContainer container) {
        return container == null ? null : container.get(WarehouseSku.class);
    }
}
