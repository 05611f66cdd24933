package com.network.message.service;

import android.content.Context;

/**
 * Deletes disappearing messages when they expire. The app's messages don't expire, so it stays idle.
 */
public class ExpiringMessageManager {
    private final Context mContext;

    public ExpiringMessageManager(Context context) {
        mContext = context.getApplicationContext();
    }
}
