// Stand-in for the host platform's worksheet driver: a driver group's part in starting and stopping
// a worksheet.
package com.torneria.dsxp.warehouse.worksheet;

import com.torneria.dsxp.warehouse.worksheet.task.WorksheetPerformTask;

public interface WorksheetDriver {
    void onWorksheetStart(WorksheetPerformTask task);

    void onWorksheetStop(WorksheetPerformTask task);
}
