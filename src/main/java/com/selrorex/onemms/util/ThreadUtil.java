/*
 * Shares one Handler bound to the main looper, for posting work onto the UI thread.
 */
package com.selrorex.onemms.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private final static Handler sHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainThreadHandler() {
        return sHandler;
    }
}
