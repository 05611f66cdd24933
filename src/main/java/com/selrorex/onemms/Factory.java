package com.selrorex.onemms;

import android.content.Context;

import com.selrorex.onemms.datamodel.SyncManager;

/**
 * Hands out the app-wide objects; set up by BugleApplication.
 */
public class Factory {
    private static Factory sInstance;
    private final BugleApplication mApplication;

    Factory(BugleApplication application) {
        mApplication = application;
    }

    static void setInstance(Factory factory) {
        sInstance = factory;
    }

    public static Factory get() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplication;
    }

    /**
     * Called once the SMS and contacts permissions are granted: the phone's SMS are imported.
     */
    public void onRequiredPermissionsAcquired() {
        SyncManager.startFirstSync(mApplication);
    }
}
