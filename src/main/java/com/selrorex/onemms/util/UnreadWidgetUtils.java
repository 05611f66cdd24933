/*
 * Starts an unread-message widget service in another package unless the activity manager already
 * lists it as running. startUnreadWidgetService asks isServiceRunning, then sends an explicit
 * intent naming both package and class. Any exception, including one from the lookup, is caught
 * and printed, so callers never see a failure.
 */
package com.selrorex.onemms.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class UnreadWidgetUtils {
    public static void startUnreadWidgetService(Context context) {

        try {
            boolean isServiceRunning = isServiceRunning(context,
                    "com.message.widget.custom.UnreadMessageWidgetService");
            if (!isServiceRunning) {
                Intent in = new Intent();
                in.setAction("com.message.widget.custom.UMWService");
                in.setClassName(
                        "com.message.widget.custom",
                        "com.message.widget.custom.UnreadMessageWidgetService");
                context.startService(in);
                Log.d("UnreadWidgetUtils", "isServiceRunning == false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isServiceRunning(Context context,
                                            String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);
        // Only the first 100 running services are scanned, and a match is on class name alone, so
        // a same-named service from any package counts as running.
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            String eachService = info.service.getClassName();
            if (eachService.equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
