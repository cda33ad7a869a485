/*
 * Device worker contract for a weight sensor. It exposes its device node, accepts an apw setting
 * that may throw DsxpException, and copies its current readings into a caller-supplied
 * WeightSensorValues.
 */
package com.torneria.mit.dsp.weight;

import com.torneria.dsxp.DsxpException;
import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.tree.DsxpDeviceNode;

import java.math.BigDecimal;

public interface WeightSensor extends DsxpDeviceWorker {

    /**
     * Both the algorithm-mode and object-type constant groups use -1 for none.
     */
    int ALGORITHM_MODE_NONE = -1;

    int ALGORITHM_MODE_AUTO = 0;

    int ALGORITHM_MODE_MANUAL = 1;

    int OBJ_TYPE_NONE = -1;

    int OBJ_TYPE_SOFT = 0;

    int OBJ_TYPE_SOLID = 1;

    DsxpDeviceNode sensorDeviceNode();

    void setApw(BigDecimal apw) throws DsxpException;

    void dumpWeightSensorValues(WeightSensorValues values);

}
