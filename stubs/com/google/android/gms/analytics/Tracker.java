// Stand-in for the Google Analytics Tracker (not served): logs each hit with the screen name set on it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        if (mScreenName != null) {
            params.put("&cd", mScreenName);
        }
        Log.i("GATracker", mTrackingId + " " + params);
    }
}
