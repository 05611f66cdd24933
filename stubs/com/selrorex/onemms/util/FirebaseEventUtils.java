// Stand-in for the Firebase event wrapper (Firebase is not served): each event is logged with its values.
package com.selrorex.onemms.util;

import android.content.Context;
import android.util.Log;

public class FirebaseEventUtils {
    private static final String TAG = "FirebaseEvent";

    public static void postConvIdNullEvent(Context context, String conversationId, boolean isDestroy, int currentItemIndex, int count) {
        Log.i(TAG, "conv_id_null id=" + conversationId + " destroyed=" + isDestroy + " index=" + currentItemIndex + " count=" + count);
    }

    public static void postEmojiPluginClickEvent(String pkg, String jumpId, String showId) {
        Log.i(TAG, "emoji_plugin_click " + pkg + " " + jumpId + " " + showId);
    }

    public static void postOpenActivityEvent(Context context, String activity) {
        Log.i(TAG, "open_activity " + activity);
    }

    public static void postThemeListClickEvent(String themePackage, String dstPkg, String launchPkg) {
        Log.i(TAG, "theme_list_click " + themePackage + " " + dstPkg + " " + launchPkg);
    }

    public static void postWallpaperListClickEvent(String pkg) {
        Log.i(TAG, "wallpaper_list_click " + pkg);
    }
}
