// Stand-in for the host platform's worksheet item finish event payload: the item tasks a DAU submits,
// and why.
package com.torneria.dsxp.warehouse.worksheet.event;

import java.util.List;

public class WorksheetItemFinishEventData {
    private final List<String> taskIds;
    private final int reason;

    public WorksheetItemFinishEventData(List<String> taskIds, int reason) {
        this.taskIds = taskIds;
        this.reason = reason;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public int getReason() {
        return reason;
    }
}
