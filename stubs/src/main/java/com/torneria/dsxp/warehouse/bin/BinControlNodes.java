// Stand-in for the host platform's control nodes of a bin, listed by DAU type.
package com.torneria.dsxp.warehouse.bin;

import com.torneria.dsxp.tree.DsxpDauNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinControlNodes {
    private final Map<String, List<DsxpDauNode>> nodes = new ConcurrentHashMap<>();

    /** The DAU nodes of that type, or null when none was added. */
    public List<DsxpDauNode> getNodes(String dauType) {
        return nodes.get(dauType);
    }
}
