/*
 * Parses decimal long strings, returning null or a caller-supplied default instead of throwing.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongUtils {
    private static final Logger log = LoggerFactory.getLogger(LongUtils.class);

    public static Long parse(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            log.error("Can not parse[{}] as int:{}", str, ExceptionUtils.getMessage(e), e);
            return null;
        }
    }

    /**
     * Blank or unparsable input yields defVal; the unparsable case is also logged at error level
     * by parse(String).
     */
    public static long parse(String str, long defVal) {
        Long val = parse(str);
        return val == null ? defVal : val;
    }
}
