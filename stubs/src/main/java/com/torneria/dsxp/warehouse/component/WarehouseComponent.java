// Stand-in for the host platform's warehouse component: a coded thing with its confs.
package com.torneria.dsxp.warehouse.component;

import com.torneria.dsxp.warehouse.component.conf.ComponentConfContainer;

public interface WarehouseComponent {
    String code();

    ComponentConfContainer getConfContainer();
}
