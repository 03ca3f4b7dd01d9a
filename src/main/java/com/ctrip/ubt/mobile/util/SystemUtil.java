/*
 * Renders a throwable's full stack trace, including its causes, as one string by printing it into
 * an in-memory writer.
 */
package com.ctrip.ubt.mobile.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
