package com.lantavel.common.hev.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lantavel.common.utilsmodule.SuggestInfoUtils;
import com.selrorex.onemms.theme.data.ThemeUtils;

/**
 * Resources of this app and of emoji plugin packages.
 */
public class ResUtils {
    public static boolean isPkgInstalled(Context context, String pkgName) {
        return SuggestInfoUtils.isApkInstalled(context, pkgName);
    }

    /** The plugin's context, or null when it can't be made. */
    public static Context getPkgContext(Context context, String pkgName) {
        try {
            return context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            return null;
        }
    }

    /** The drawable of that name in the context's package, or null. */
    public static Drawable getDrawable(Context context, Resources res, String name) {
        if (name == null) {
            return null;
        }
        try {
            int id = res.getIdentifier(name, "drawable", context.getPackageName());
            return id > 0 ? res.getDrawable(id) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Drawable cloneDrawableWithState(Context context, Drawable drawable) {
        return ThemeUtils.cloneDrawableWithState(context, drawable);
    }
}
