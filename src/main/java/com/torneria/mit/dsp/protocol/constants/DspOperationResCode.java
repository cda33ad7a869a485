package com.torneria.mit.dsp.protocol.constants;

import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;

import java.util.Map;

public class DspOperationResCode {

    public static final int OK = 0;

    public static final int ERR_INDEX = 1;

    /**
     * A null code counts as failure.
     */
    public static boolean isSuccess(Integer resCode) {
        return resCode != null && resCode == OK;
    }

    public static boolean isSuccess(int resCode) {
        return resCode == OK;
    }

    public static boolean isErrorIndex(int resCode) {
        return resCode == ERR_INDEX;
    }

    /**
     * Passes when every code is OK or ERR_INDEX, and also for an empty map. Otherwise all failing
     * params, a missing code among them, go into one message and are thrown together.
     */
    public static void checkParamCodes(Map<Integer, Integer> resp) throws MitDspException {
        StringBuilder errors = null;
        for (Integer paramId : resp.keySet()) {
            Integer resCode = resp.get(paramId);
            if (resCode != null && (isErrorIndex(resCode) || isSuccess(resCode))) {
                continue;
            }
            if (errors == null) {
                errors = new StringBuilder();
            }
            errors.append("Param[").append(SmallEndianByteUtils.intHex(paramId))
                    .append("] operate failed, respCode=").append(resCode).append(";");
        }
        if (errors != null) {
            throw new MitDspException(errors.toString());
        }
    }
}
