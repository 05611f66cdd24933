// Stand-in for the ads base module's load policy (the ad SDK modules are not served). It keeps the
// real bookkeeping: the time of the last recorded load per key, stored in the default preferences,
// and whether the interval has passed since then.
package com.adsbase.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdLoadPolicy {
    private static final String KEY_LOAD_TIME = "pref_key_ad_load_policy_time";

    private final SharedPreferences mPrefs;
    private final String mKey;
    private long mLoadInterval;

    public AdLoadPolicy(Context context, String keySuffix, long loadInterval) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mKey = KEY_LOAD_TIME + keySuffix;
        mLoadInterval = loadInterval;
    }

    public void setLoadInterval(long loadInterval) {
        mLoadInterval = loadInterval;
    }

    /**
     * True when no load was recorded yet, when the interval has passed since the last one, or when
     * the stored time lies in the future (the clock was set back).
     */
    public boolean isNeedLoadAds() {
        long last = mPrefs.getLong(mKey, 0);
        long now = System.currentTimeMillis();
        return last == 0 || now < last || now - last >= mLoadInterval;
    }

    public void setNewLoadTime() {
        mPrefs.edit().putLong(mKey, System.currentTimeMillis()).apply();
    }
}
