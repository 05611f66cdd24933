package com.network.message.service;

import android.content.Context;
import android.util.Log;

/**
 * Backs up the messaging module's data once a day. This build keeps the messages in the app's own database and makes no backup of it.
 */
public class LocalBackupListener extends PersistentAlarmListener {

    public static void schedule(Context context) {
        schedule(context, LocalBackupListener.class, AlarmIntervals.DAY);
    }

    @Override
    protected void onAlarm(Context context) {
        Log.i("LocalBackupListener", "nothing to do");
    }
}
