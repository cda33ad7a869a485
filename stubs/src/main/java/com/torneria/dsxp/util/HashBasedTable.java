// Stand-in for the host platform's HashBasedTable: only the members this plug-in calls.
package com.torneria.dsxp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A two-key map: row, then column. Not thread-safe.
 */
public class HashBasedTable<R, C, V> {
    private final Map<R, Map<C, V>> rows = new HashMap<>();

    public V get(R row, C column) {
        Map<C, V> cells = rows.get(row);
        return cells == null ? null : cells.get(column);
    }

    /** Returns the value replaced, or null. */
    public V put(R row, C column, V value) {
        return rows.computeIfAbsent(row, r -> new HashMap<>()).put(column, value);
    }

    /** Removes the whole row and returns its cells (empty when absent). */
    public Map<C, V> removeRow(R row) {
        Map<C, V> cells = rows.remove(row);
        return cells == null ? new HashMap<>() : cells;
    }
}
