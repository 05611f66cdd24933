package com.network.message.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the list offers the way into network messages: while the user is not registered and has
 * not waved the offer away.
 */
public class RegisterUtil {
    private static final String KEY_ENTRANCE_DISMISSED = "pref_register_entrance_dismissed";

    public static boolean isNeedShowRegisterEntrance(Context context) {
        return !TextSecurePreferences.isPushRegistered(context)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENTRANCE_DISMISSED, false);
    }

    public static void setRegisterEntranceDismissed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ENTRANCE_DISMISSED, true).apply();
    }
}
