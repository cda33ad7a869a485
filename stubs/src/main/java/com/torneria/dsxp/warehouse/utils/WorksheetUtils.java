// Stand-in for the host platform's worksheet helpers.
package com.torneria.dsxp.warehouse.utils;

import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;
import com.torneria.dsxp.warehouse.worksheet.event.WorksheetItemFinishEventData;
import com.torneria.dsxp.warehouse.worksheet.state.ComponentWorksheetStateValue;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTaskState;

import java.util.Collections;
import java.util.List;

public final class WorksheetUtils {
    private WorksheetUtils() {
    }

    /** Asks the host to finish these worksheet items, submitted by the DAU for the given reason. */
    public static void emitWorksheetFinishEvent(DsxpDauNode node, List<String> taskIds, int reason) {
        WorksheetItemFinishEventData data = new WorksheetItemFinishEventData(List.copyOf(taskIds), reason);
        node.tree().getEventContext().emitAsync(node, WarehouseEventIds.WORKSHEET_ITEM_FINISH, data);
    }

    public static void emitWorksheetFinishEvent(DsxpDauNode node, String taskId, int reason) {
        emitWorksheetFinishEvent(node, Collections.singletonList(taskId), reason);
    }

    /** The worksheet state of a shelf bin, or null. */
    public static ComponentWorksheetStateValue obtainWorksheetState(WarehouseComponent component) {
        return component instanceof ShelfBin ? ((ShelfBin) component).getWorksheetState() : null;
    }

    public static boolean isComplete(WorksheetItemPerformTaskState state) {
        return state.isFinish();
    }
}
