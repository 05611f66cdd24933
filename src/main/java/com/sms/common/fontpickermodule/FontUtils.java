package com.sms.common.fontpickermodule;

import android.text.TextUtils;

/**
 * A font is named by one string: its package and its asset path, "package|fonts/Name.ttf".
 * "default" and the picker's other special entries stay as they are.
 */
public class FontUtils {
    public static final String SEPARATOR = "|";

    public static String assembleFontPath(String pkgName, String path) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(path) || !path.contains(".")) {
            return path;
        }
        return pkgName + SEPARATOR + path;
    }
}
