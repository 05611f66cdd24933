/*
 * An abstract receiver for periodic work. schedule sets an inexact repeating alarm that broadcasts
 * to the given listener class, and each broadcast it receives is passed to the subclass's onAlarm.
 */
package com.network.message.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver woken by a repeating alarm to do one periodic task of the messaging module.
 */
public abstract class PersistentAlarmListener extends BroadcastReceiver {

    static void schedule(Context context, Class<? extends PersistentAlarmListener> listener, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent names the listener class, so each class has its own PendingIntent. Scheduling
        // the same class again therefore replaces its alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, listener),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first run comes one full interval after the call. RTC does not wake a sleeping
        // device, so runs can be delayed until it wakes.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onAlarm(context);
    }

    protected abstract void onAlarm(Context context);
}
