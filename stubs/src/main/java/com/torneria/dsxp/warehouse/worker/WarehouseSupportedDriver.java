// Stand-in for the host platform's driver group with warehouse support: it offers a worksheet driver.
package com.torneria.dsxp.warehouse.worker;

import com.torneria.dsxp.warehouse.worksheet.WorksheetDriver;

public interface WarehouseSupportedDriver {
    WorksheetDriver getWorksheetDriver();
}
