// Stand-in for the host platform's common part of the warehouse DAUs: a DAU bound to one component.
package com.torneria.dsxp.warehouse.worker;

import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.warehouse.WarehouseManager;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;

import java.util.List;

public interface WarehouseComponentDau extends DsxpDauWorker {
    void onWarehousePropsUpdate(List<String> propNames);

    void onComponentBind(WarehouseManager warehouseManager, WarehouseComponent component);

    WarehouseComponent getComponent();
}
