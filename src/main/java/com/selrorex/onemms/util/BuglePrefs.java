package com.selrorex.onemms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrorex.onemms.Factory;

/**
 * The app's settings, kept in the preferences file "bugle" that the settings screens bind to.
 */
public class BuglePrefs {
    public static final String SHARED_PREFERENCES_NAME = "bugle";
    private static final String DEFAULT_FONT_SIZE = "1.0";

    private static BuglePrefs sApplicationPrefs;

    public static synchronized BuglePrefs getApplicationPrefs() {
        if (sApplicationPrefs == null) {
            sApplicationPrefs = new BuglePrefs();
        }
        return sApplicationPrefs;
    }

    private SharedPreferences getPrefs() {
        return Factory.get().getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getKey(int keyResId) {
        return Factory.get().getApplicationContext().getString(keyResId);
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * A string setting by its key resource; only the font size is read this way, so its default
     * is a scale of 1.
     */
    public String getString(int keyResId) {
        return getPrefs().getString(getKey(keyResId), DEFAULT_FONT_SIZE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public boolean getBoolean(int keyResId) {
        return getPrefs().getBoolean(getKey(keyResId), false);
    }
}
