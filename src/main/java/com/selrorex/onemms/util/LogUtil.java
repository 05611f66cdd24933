/*
 * Thin static wrappers that pass tag and message straight to android.util.Log; isLoggable asks
 * Log.isLoggable whether the tag logs at that level.
 */
package com.selrorex.onemms.util;

import android.util.Log;

/**
 * The app's log calls over android.util.Log.
 */
public class LogUtil {
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
