// Stand-in for the host platform's worksheet state of a component: its worksheet item tasks.
package com.torneria.dsxp.warehouse.worksheet.state;

import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentWorksheetStateValue {
    private final List<WorksheetItemPerformTask> itemTasks = new CopyOnWriteArrayList<>();

    public List<WorksheetItemPerformTask> getItemTasks() {
        return itemTasks;
    }

    /** The first task not finished, or null. */
    public WorksheetItemPerformTask getFirstRunningTask() {
        for (WorksheetItemPerformTask task : itemTasks) {
            if (!task.getState().isFinish()) {
                return task;
            }
        }
        return null;
    }
}
