package com.lantavel.common.remotemodule.core.utils;

import android.content.Context;

import com.lantavel.common.utilsmodule.AccessResUtils;

/**
 * Image URLs for resources of installed packages, in the form the image loader reads:
 * "drawable://package+id".
 */
public class LocalResUtils {
    public static String assembleInstalledResUrl(Context context, String resName, String resType, String pkgName) {
        return assembleInstalledResUrl(AccessResUtils.getResId(context, resName, resType, pkgName), resType, pkgName);
    }

    public static String assembleInstalledResUrl(int resId, String resType, String pkgName) {
        return "drawable://" + pkgName + "+" + resId;
    }
}
