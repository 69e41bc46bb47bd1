/*
 * A logging facade whose methods all do nothing. d, debug and log forward to logDebug, and
 * logDebug, logInfo, logWarning and logError have empty bodies, so no message is written anywhere.
 */
package com.lorvevia.ergedd.util;

public abstract class LogUtil {

    public static void logDebug(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
