/*
 * Static getters and setters over the app's default SharedPreferences, one key per setting.
 * Getters return fixed defaults when a key is absent. Setters use apply(), so a value is visible
 * to readers at once and written to disk later. The jobs use the registration flags and failure
 * counters to decide whether to run and to report how often they gave up.
 */
package com.network.message.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The messaging module's settings in the default preferences. A new user is not registered for
 * push and has no GCM id, local number or signed pre-key.
 */
public class TextSecurePreferences {
    /**
     * Public key for the push registration flag; this class only reads it.
     */
    public static final String REGISTERED_GCM_PREF = "pref_gcm_registered";
    private static final String GCM_REGISTRATION_ID_PREF = "pref_gcm_registration_id";
    /**
     * Holds the epoch time in milliseconds of the last setGcmRegistrationId call; 0 means it was
     * never set.
     */
    private static final String GCM_REGISTRATION_ID_TIME_PREF = "pref_gcm_registration_id_last_set_time";
    private static final String GCM_REFRESH_FAILURE_COUNT_PREF = "pref_gcm_refresh_failure_count";
    private static final String SIGNED_PREKEY_REGISTERED_PREF = "pref_signed_prekey_registered";
    private static final String SIGNED_PREKEY_FAILURE_COUNT_PREF = "pref_signed_prekey_failure_count";
    private static final String LOCAL_NUMBER_PREF = "pref_local_number";
    private static final String UNAUTHORIZED_RECEIVED_PREF = "pref_unauthorized_received";
    private static final String IDENTITY_KEY_PAIR_PREF = "pref_identity_key_pair";

    /**
     * Every accessor goes through this, so all keys share the default preferences file with the
     * rest of the app.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPushRegistered(Context context) {
        return prefs(context).getBoolean(REGISTERED_GCM_PREF, false);
    }

    public static String getGcmRegistrationId(Context context) {
        return prefs(context).getString(GCM_REGISTRATION_ID_PREF, null);
    }

    public static long getGcmRegistrationIdLastSetTime(Context context) {
        return prefs(context).getLong(GCM_REGISTRATION_ID_TIME_PREF, 0);
    }

    public static void setGcmRegistrationId(Context context, String registrationId) {
        // The id and its time are written in one editor, so they are updated together.
        prefs(context).edit().putString(GCM_REGISTRATION_ID_PREF, registrationId)
                .putLong(GCM_REGISTRATION_ID_TIME_PREF, System.currentTimeMillis()).apply();
    }

    public static int getGcmRefreshFailureCount(Context context) {
        // Defaults to 0 when no failure has been recorded.
        return prefs(context).getInt(GCM_REFRESH_FAILURE_COUNT_PREF, 0);
    }

    public static void setGcmRefreshFailureCount(Context context, int count) {
        prefs(context).edit().putInt(GCM_REFRESH_FAILURE_COUNT_PREF, count).apply();
    }

    public static boolean isSignedPreKeyRegistered(Context context) {
        // False until CreateSignedPreKeyJob uploads a key; the rotation listener sets it back to
        // false to force a new key.
        return prefs(context).getBoolean(SIGNED_PREKEY_REGISTERED_PREF, false);
    }

    public static void setSignedPreKeyRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean(SIGNED_PREKEY_REGISTERED_PREF, registered).apply();
    }

    public static int getSignedPreKeyFailureCount(Context context) {
        return prefs(context).getInt(SIGNED_PREKEY_FAILURE_COUNT_PREF, 0);
    }

    public static void setSignedPreKeyFailureCount(Context context, int count) {
        prefs(context).edit().putInt(SIGNED_PREKEY_FAILURE_COUNT_PREF, count).apply();
    }

    /** Whether the push server answered that this device is no longer registered. */
    public static boolean isUnauthorizedReceived(Context context) {
        // Defaults to false; this class has no setter for it.
        return prefs(context).getBoolean(UNAUTHORIZED_RECEIVED_PREF, false);
    }

    public static String getIdentityKeyPair(Context context) {
        // NO_WRAP Base64 of the serialized identity key pair, or null before the first one is
        // created.
        return prefs(context).getString(IDENTITY_KEY_PAIR_PREF, null);
    }

    public static void setIdentityKeyPair(Context context, String serialized) {
        prefs(context).edit().putString(IDENTITY_KEY_PAIR_PREF, serialized).apply();
    }

    public static String getLocalNumber(Context context) {
        // Null until some other code stores a number under this key.
        return prefs(context).getString(LOCAL_NUMBER_PREF, null);
    }

    /**
     * The SIM's country, else the locale's, as an upper-case region code.
     */
    public static String getLocalCountryCode(Context context) {
        // The telephony service may be unavailable, such as on devices without telephony, so a
        // null manager falls back to the locale.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        // An empty SIM country, for example with no SIM inserted, also falls back to the locale,
        // which may itself give an empty string.
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the user's language; for example, "us"
        // becomes "US" even under a Turkish locale.
        return country.toUpperCase(Locale.US);
    }
}
