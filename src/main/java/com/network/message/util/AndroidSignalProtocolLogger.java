/*
 * Passes each libsignal log message to Android's log, keeping its priority, tag and text
 * unchanged.
 */
package com.network.message.util;

import android.util.Log;

import org.whispersystems.libsignal.logging.SignalProtocolLogger;

public class AndroidSignalProtocolLogger implements SignalProtocolLogger {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
