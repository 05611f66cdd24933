// Stand-in for the theme module's analytics events over the outside analytics SDK: logs each event.
package com.theme.common.thememodule.network;

import android.content.Context;
import android.util.Log;

public class NoInstallThemeEventUtils {
    private static final String TAG = "NoInstallThemeEvent";

    public static void onEventNoInstallApkThemeClickInstall(Context context, String event, String pkg) {
        Log.i(TAG, event + " " + pkg);
    }

    public static void onEventNoInstallApkThemeClickApply(Context context, String event, String pkg) {
        Log.i(TAG, event + " " + pkg);
    }
}
