// Stand-in for the host platform's interaction DAU: lights a component and follows its worksheet items.
package com.torneria.dsxp.warehouse.worker;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.warehouse.WarehouseException;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;

public interface InteractionDau extends WarehouseComponentDau {
    void lightCtlViaTag(String tag, int delay, int duration) throws WarehouseException;

    void lightCtlViaColor(int color, int delay, int duration) throws WarehouseException;

    void onWorksheetStart(WorksheetItemPerformTask itemTask) throws DsxpException;

    void onWorksheetStop(WorksheetItemPerformTask itemTask) throws DsxpException;
}
