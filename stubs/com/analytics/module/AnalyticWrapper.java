// Stand-in for the maker's analytics and online-config SDK: events are logged, and no online
// value is ever known, so every caller keeps its built-in default.
package com.analytics.module;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class AnalyticWrapper {
    private static final String TAG = "AnalyticWrapper";

    public static void event(Context context, String eventName, HashMap<String, String> map) {
        Log.i(TAG, "event " + eventName + " " + map);
    }

    public static String getOnlineKeyValue(Context context, String key) {
        return null;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void resume(Context context) {
    }

    public static void pause(Context context) {
    }
}
