/*
 * Parses decimal int strings, returning null or a caller-supplied default instead of throwing.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.util.ExceptionUtils;
import com.torneria.dsxp.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegerUtils {
    private static final Logger log = LoggerFactory.getLogger(IntegerUtils.class);

    /**
     * Blank input returns null quietly; text that cannot be parsed, such as "12a", a leading space
     * or a value beyond int range, is logged as an error and also returns null.
     */
    public static Integer parse(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            log.error("Can not parse[{}] as int:{}", str, ExceptionUtils.getMessage(e), e);
            return null;
        }
    }

    public static int parse(String str, int defVal) {
        Integer val = parse(str);
        return val == null ? defVal : val;
    }


}
