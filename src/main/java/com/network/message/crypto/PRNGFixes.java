package com.network.message.crypto;

import android.os.Build;

/**
 * The fixes for the weak SecureRandom of Android 4.1 to 4.3. Later versions need none, and this
 * build has no fix of its own for the older ones, so it only checks the version.
 */
public final class PRNGFixes {
    public static void apply() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        android.util.Log.w("PRNGFixes", "no SecureRandom fix for API " + Build.VERSION.SDK_INT);
    }
}
