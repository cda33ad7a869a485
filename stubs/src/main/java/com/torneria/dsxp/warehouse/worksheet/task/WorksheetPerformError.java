// Stand-in for the host platform's worksheet perform error: the message of a failure.
package com.torneria.dsxp.warehouse.worksheet.task;

import com.torneria.dsxp.util.ExceptionUtils;

public class WorksheetPerformError {
    private final String message;

    private WorksheetPerformError(String message) {
        this.message = message;
    }

    public static WorksheetPerformError of(Throwable e) {
        return new WorksheetPerformError(ExceptionUtils.getMessage(e));
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
