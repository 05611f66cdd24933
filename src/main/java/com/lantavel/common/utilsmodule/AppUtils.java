/*
 * Static helpers for package names, for starting activities without throwing and for the days
 * since a package was installed.
 */
package com.lantavel.common.utilsmodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lantavel.common.remotemodule.core.utils.RemoteParamsUtils;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * The text after the last '.', e.g. "messenger" for "com.selrorex.net.messenger".
     */
    public static String getLastPkgName(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        // With no '.', lastIndexOf gives -1, so the whole name is returned.
        return pkgName.substring(pkgName.lastIndexOf('.') + 1);
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            // A context that isn't an Activity can't start one in its own task, so NEW_TASK is
            // added; this changes the caller's intent.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    public static String getCountry(Context context) {
        return RemoteParamsUtils.getCountry(context);
    }

    /**
     * The day of use since the package was first installed, counting the install day as day 1;
     * 0 when the package is unknown.
     */
    public static int getUserDay(Context context, String pkgName) {
        try {
            long installed = context.getPackageManager().getPackageInfo(pkgName, 0).firstInstallTime;
            // Counts full days elapsed plus one: a package installed 36 hours ago gives 1 + 1 =
            // day 2. The max keeps a clock set before the install time at day 1.
            return (int) (Math.max(0, System.currentTimeMillis() - installed) / DAY_MS) + 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
