/*
 * Gives the DSP layer its own exception type on top of DsxpException. Each constructor passes its
 * arguments unchanged to the matching superclass constructor, so callers can catch DSP failures on
 * their own.
 */
package com.torneria.mit.dsp;

import com.torneria.dsxp.DsxpException;

public class MitDspException extends DsxpException {

    public MitDspException() {
    }

    public MitDspException(String message) {
        super(message);
    }

    public MitDspException(String message, Throwable cause) {
        super(message, cause);
    }

    public MitDspException(Throwable cause) {
        super(cause);
    }

    public MitDspException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
