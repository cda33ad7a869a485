/*
 * Keeps worksheet records keyed by task id, so adding a second record with the same id replaces
 * the first. Lookup walks the records in map order and picks the first one that is running and not
 * complete.
 */
package com.torneria.mit.dsp.worker.dau.wt.state;

import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.warehouse.utils.WorksheetUtils;

import java.util.Map;

public class WtDauWorksheetStateContainer {
	private final Map<String, WtDauWorksheetState> stateTable = MapUtils.newLinkedHashMap();

	public void addWorksheet(WtDauWorksheetState state) {
		String id = state.getTask().id();
		stateTable.put(id, state);
	}

	public void removeWorksheet(String id) {
		stateTable.remove(id);
	}

	// Falls back to the last registered state when none is running and incomplete.
	public WtDauWorksheetState getFirstActiveWorksheetState() {
		// lastState is assigned before the checks, so the fallback can be a stopped or completed
		// record; an empty table returns null.
		WtDauWorksheetState lastState = null;
		for (WtDauWorksheetState state : stateTable.values()) {
			lastState = state;
			if (!state.isRunning()) {
				continue;
			}
			if (WorksheetUtils.isComplete(state.getTask().getState())) {
				continue;
			}
			return state;
		}
		return lastState;
	}

	/**
	 * Only emptiness is checked; a table holding only stopped or completed records still returns
	 * true.
	 */
	public boolean isAnyWorksheetRunning() {
		return !stateTable.isEmpty();
	}
}
