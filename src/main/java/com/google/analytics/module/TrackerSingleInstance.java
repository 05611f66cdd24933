/*
 * Lazily builds one Analytics tracker per process from the TRACKING_ID entry in the application's
 * manifest meta-data. get hands the application context to the shared instance. Its getTracker
 * rereads the meta-data on each call, creates the tracker the first time an id is found and
 * returns null whenever the id is missing or empty.
 */
package com.google.analytics.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TrackerSingleInstance {

    private Tracker mTracker;

    private TrackerSingleInstance() {
    }

    /**
     * JVM class loading creates INSTANCE on the first get call and runs that initialisation once.
     */
    private static class TrackerSingleInstanceImpl {
        private static final TrackerSingleInstance INSTANCE = new TrackerSingleInstance();
    }

    public static Tracker get(Context context) {
        // The application context is used rather than the caller's, so the tracker does not hold
        // an activity.
        return TrackerSingleInstanceImpl.INSTANCE.getTracker(context.getApplicationContext());
    }

    private Tracker getTracker(Context context) {
        // The id is checked on every call, even after a tracker exists, so an empty id still
        // yields null.
        String trackingId = getMetaValue(context, "TRACKING_ID");
        if (!TextUtils.isEmpty(trackingId)) {
            if (mTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                mTracker = analytics.newTracker(trackingId);
            }
            return mTracker;
        }
        return null;
    }

    private String getMetaValue(Context context, String key) {
        // Null when the package lookup fails, there is no meta-data or the key is missing.
        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }
}
