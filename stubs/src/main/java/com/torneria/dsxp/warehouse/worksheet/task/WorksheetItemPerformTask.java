// Stand-in for the host platform's worksheet item task: one item of a worksheet on one component.
package com.torneria.dsxp.warehouse.worksheet.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorksheetItemPerformTask {
    private final String id;
    private final WorksheetItemPerformTaskState state;
    private final List<WorksheetPerformError> errors = new CopyOnWriteArrayList<>();

    public WorksheetItemPerformTask(String id, WorksheetItemPerformTaskState state) {
        this.id = id;
        this.state = state;
    }

    public String id() {
        return id;
    }

    public WorksheetItemPerformTaskState getState() {
        return state;
    }

    public void markError(WorksheetPerformError error) {
        errors.add(error);
    }

    public List<WorksheetPerformError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return id;
    }
}
