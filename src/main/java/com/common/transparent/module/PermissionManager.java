/*
 * Static helpers that check and request runtime permissions. Below API 23 permissions are granted
 * at install, so the check reports true there without asking the system.
 */
package com.common.transparent.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionManager {
    public static boolean checkPermission(Context context, String permission) {
        boolean isGrant = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGrant = (PermissionChecker.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED);
        }

        return isGrant;
    }

    /**
     * 6.0以后动态申请权限
     *
     * @param context     context
     * @param requestCode 请求权限code
     */
    public static void requestCameraPermission(Activity context, int requestCode) {
        // The user's answer arrives in the activity's onRequestPermissionsResult, tagged with this
        // requestCode.
        ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.CAMERA}, requestCode);
    }
}
