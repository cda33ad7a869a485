// Stand-in for the host platform's worksheet task: a worksheet being started or stopped.
package com.torneria.dsxp.warehouse.worksheet.task;

import com.torneria.dsxp.warehouse.worksheet.Worksheet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorksheetPerformTask {
    private final Worksheet worksheet;
    private final List<WorksheetPerformError> errors = new CopyOnWriteArrayList<>();

    public WorksheetPerformTask(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    public void markError(WorksheetPerformError error) {
        errors.add(error);
    }

    public List<WorksheetPerformError> getErrors() {
        return errors;
    }
}
