// Stand-in for the host platform's cycled DAU: onCycleStart for all, onTick each, onCycleEnd for all.
package com.torneria.dsxp.driver.simple.dau;

import com.torneria.dsxp.driver.DsxpDauWorker;

public interface LifecycleDauWorker extends DsxpDauWorker {
    void onTick() throws Exception;

    default void onCycleStart() throws Exception {
    }

    default void onCycleEnd() throws Exception {
    }
}
