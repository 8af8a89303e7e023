package com.cyrarex.game.framework.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * LogUtil: log4j loggers and stack traces as text
 *
 */
public final class LogUtil {

    private LogUtil() {

    }

    /**
     * get the log4j logger of a class
     *
     * @param cls the class that logs
     * @return log4j logger named after the class
     */
    public static Logger getLogger(final Class<?> cls) {
        return Logger.getLogger(cls);
    }

    /**
     * get the full stack trace of an exception, causes included
     *
     * @param ex the exception
     * @return stack trace text
     */
    public static String stackTrace(final Throwable ex) {
        StringWriter out = new StringWriter();
        ex.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }
}
