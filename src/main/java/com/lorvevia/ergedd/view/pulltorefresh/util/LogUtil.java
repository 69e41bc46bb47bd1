/*
 * Thin static wrappers over android.util.Log, gated by logLevel. Each method returns early when
 * logLevel exceeds its own threshold: 0 for verbose, 1 for debug, 2 for info and 4 for error.
 * Raising the level therefore silences the less severe calls.
 */
package com.lorvevia.ergedd.view.pulltorefresh.util;

import android.util.Log;

public abstract class LogUtil {

    /**
     * For example, a level of 2 suppresses verbose and debug but keeps info and error.
     */
    public static int logLevel = 0;

    public static void verboseFormat(String tag, String msg, Object... args) {
        if (logLevel > 0) {
            return;
        }
        // String.format runs only when arguments are passed, so a message containing a literal %
        // with no arguments is logged unchanged.
        String result = (args.length > 0 ? String.format(msg, args) : msg);
        Log.v(tag, result);
    }

    public static void debugFormat(String tag, String msg, Object... args) {
        if (logLevel > 1) {
            return;
        }
        String result = (args.length > 0 ? String.format(msg, args) : msg);
        Log.d(tag, result);
    }

    public static void debug(String tag, String msg) {
        if (logLevel > 1) {
            return;
        }
        Log.d(tag, msg);

    }

    public static void infoFormat(String tag, String msg, Object... args) {
        if (logLevel > 2) {
            return;
        }
        String result = (args.length > 0 ? String.format(msg, args) : msg);
        Log.i(tag, result);
    }

    public static void info(String tag, String msg) {
        if (logLevel > 2) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel > 4) {
            return;
        }
        Log.e(tag, msg);
    }

}
