// Stand-in for the host platform's ExceptionUtils: only the members this plug-in calls.
package com.torneria.dsxp.util;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The message, or the class name when there is none; never null. */
    public static String getMessage(Throwable e) {
        if (e == null) {
            return "null";
        }
        String message = e.getMessage();
        return message == null || message.isBlank() ? e.getClass().getName() : message;
    }
}
