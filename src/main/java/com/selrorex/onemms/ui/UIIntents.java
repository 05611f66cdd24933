/*
 * Every screen is reached through one lazily made, app-wide instance and its abstract launch
 * methods. get() is synchronized, so concurrent first calls still create a single UIIntentsImpl.
 */
package com.selrorex.onemms.ui;

import android.content.Context;
import android.graphics.Point;

import com.selrorex.onemms.datamodel.data.MessageData;

/**
 * The ways from one screen of the app to another.
 */
public abstract class UIIntents {
    private static UIIntents sInstance;

    /**
     * The instance is never replaced once made, so all callers share it.
     */
    public static synchronized UIIntents get() {
        if (sInstance == null) {
            sInstance = new UIIntentsImpl();
        }
        return sInstance;
    }

    public abstract void launchConversationListActivity(Context context);

    public abstract void launchPermissionCheckActivity(Context context);

    public abstract void launchConversationActivity(Context context, String conversationId, MessageData draft);

    public abstract void launchPhoneCallActivity(Context context, String phoneNumber, Point clickPosition);

    public abstract void launchThemeActivity(Context context);

    public abstract void launchSettingsActivity(Context context);

    public abstract void launchCustomizeActivity(Context context);
}
