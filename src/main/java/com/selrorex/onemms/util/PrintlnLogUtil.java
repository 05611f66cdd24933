package com.selrorex.onemms.util;

import android.util.Log;

/**
 * Info logs of the screens and the ad flow.
 */
public class PrintlnLogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
