package com.selrorex.onemms.util;

import android.content.Context;

import com.lantavel.common.utilsmodule.SuggestInfoUtils;

/**
 * The "remove ads" licence. It is bought as a separate licence app, which this build cannot check,
 * so the licence is never taken as valid.
 */
public class LicenceUtils {
    public static final String LICENCE_PKG = "com.selrorex.net.messenger.licence";

    public static boolean isGobuyLicenceSuccess(Context context) {
        return false;
    }

    /**
     * Opens the licence app's store page; the licence stays unconfirmed, so this returns false.
     */
    public static boolean goToInstallLicenceApk(Context context) {
        SuggestInfoUtils.goToInstallApk(context, LICENCE_PKG, context.getPackageName(), "gobuy");
        return false;
    }
}
