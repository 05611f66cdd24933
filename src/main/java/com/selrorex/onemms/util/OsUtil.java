/*
 * Answers Android version questions by comparing Build.VERSION.SDK_INT with KitKat, Lollipop and
 * N, and lists which of a fixed set of SMS, MMS, phone-state and contacts permissions the app
 * still lacks. hasRequiredPermissions is built on getMissingRequiredPermissions, so both read the
 * same list and follow the same API-level rule.
 */
package com.selrorex.onemms.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selrorex.onemms.Factory;

import java.util.ArrayList;

/**
 * Android version checks and the runtime permissions an SMS app needs.
 */
public class OsUtil {
    /**
     * The order here is the order of the returned missing list, so a permission request built from
     * it asks in this order.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
    };

    public static boolean isAtLeastKLP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The required permissions not granted yet; all of them count as granted before Android 6.
     */
    public static String[] getMissingRequiredPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        // checkSelfPermission exists only from Android 6 (M); below that the loop is skipped and
        // the result is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (Factory.get().getApplicationContext().checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // The result is an empty array, not null, when nothing is missing, which is exactly what
        // hasRequiredPermissions tests.
        return missing.toArray(new String[missing.size()]);
    }

    public static boolean hasRequiredPermissions() {
        return getMissingRequiredPermissions().length == 0;
    }
}
