/*
 * Registers the module's two notification channels with the system. It does nothing on devices
 * older than Android 8, where channels do not exist.
 */
package com.network.message.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The messaging module's notification channels (Android 8 and later).
 */
public class NotificationChannels {
    public static final String MESSAGES = "messages";
    public static final String OTHER = "other";

    public static void create(Context context) {
        // NotificationChannel needs API 26, so older versions must return before touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // calling this at every start is harmless.
        manager.createNotificationChannel(new NotificationChannel(MESSAGES, "Messages", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(OTHER, "Other", NotificationManager.IMPORTANCE_LOW));
    }
}
