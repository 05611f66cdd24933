package com.selrorex.onemms.ui;

import android.content.Context;

/**
 * The ways from one screen of the app to another.
 */
public abstract class UIIntents {
    private static UIIntents sInstance;

    public static synchronized UIIntents get() {
        if (sInstance == null) {
            sInstance = new UIIntentsImpl();
        }
        return sInstance;
    }

    public abstract void launchThemeActivity(Context context);
}
