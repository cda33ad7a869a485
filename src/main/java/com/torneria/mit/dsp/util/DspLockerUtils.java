/*
 * Reports whether every locker controlling a bin is locked, judged through the DspLockerDauWorker
 * of each "LK" control node.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.warehouse.bin.DsxpBin;
import com.torneria.mit.dsp.worker.dau.io.DspLockerDauWorker;

import java.util.List;

public class DspLockerUtils {
    public static boolean isAllLocked(DsxpBin bin){
        List<DsxpDauNode> lockerNodes = bin.getControlNodes().getNodes("LK");
        // A missing "LK" list, like an empty one, counts as all locked.
        if(lockerNodes == null){
            return true;
        }
        for(DsxpDauNode node : lockerNodes){
            DsxpDauWorker dauWorker = node.getDauWorker();
            // Nodes with any other kind of worker are skipped rather than counted as unlocked; the
            // loop stops at the first unlocked locker.
            if(!(dauWorker instanceof DspLockerDauWorker)){
                continue;
            }
            DspLockerDauWorker lockerDauWorker = (DspLockerDauWorker) dauWorker;
            if(!lockerDauWorker.isLocked()){
                return false;
            }
        }
        return true;
    }
}
