/*
 * Tells whether a package is installed by delegating to SuggestInfoUtils.isApkInstalled with the
 * given context.
 */
package com.selrorex.onemms.util;

import android.content.Context;

import com.lantavel.common.utilsmodule.SuggestInfoUtils;

public class ResUtils {
    public static boolean isPkgInstalled(Context context, String pkgName) {
        return SuggestInfoUtils.isApkInstalled(context, pkgName);
    }
}
