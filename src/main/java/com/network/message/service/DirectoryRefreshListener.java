package com.network.message.service;

import android.content.Context;
import android.util.Log;

/**
 * Refreshes which contacts use the messaging service, once a day. The directory lives on the push server, which this build can't reach, so there is nothing to refresh.
 */
public class DirectoryRefreshListener extends PersistentAlarmListener {

    public static void schedule(Context context) {
        schedule(context, DirectoryRefreshListener.class, AlarmIntervals.DAY);
    }

    @Override
    protected void onAlarm(Context context) {
        Log.i("DirectoryRefreshListener", "nothing to do");
    }
}
