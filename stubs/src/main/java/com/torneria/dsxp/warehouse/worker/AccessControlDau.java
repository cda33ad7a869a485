// Stand-in for the host platform's access control DAU: locks and unlocks its component.
package com.torneria.dsxp.warehouse.worker;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;

public interface AccessControlDau extends WarehouseComponentDau {
    ComponentWorksheetResult onWorksheetStart(WorksheetItemPerformTask itemTask) throws WarehouseException;

    void onWorksheetStop(WorksheetItemPerformTask itemTask) throws WarehouseException;

    void lock() throws DsxpException;

    void unlock() throws DsxpException;

    boolean isLocked();
}
