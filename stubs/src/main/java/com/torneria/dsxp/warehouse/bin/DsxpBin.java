// Stand-in for the host platform's bin type: a bin knows the DAU nodes that control it.
package com.torneria.dsxp.warehouse.bin;

public interface DsxpBin {
    BinControlNodes getControlNodes();
}
