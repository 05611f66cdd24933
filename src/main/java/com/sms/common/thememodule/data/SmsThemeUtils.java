/*
 * Scans every installed package and keeps the names that start with any prefix in
 * ThemeElement.PKG_PREFIX_LIST, in the package manager's order.
 */
package com.sms.common.thememodule.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.selrorex.onemms.theme.data.ThemeElement;

import java.util.ArrayList;

public class SmsThemeUtils {
    /**
     * The installed packages whose name starts with a theme package prefix.
     */
    public static ArrayList<String> getThemePluginPkgList(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            for (String prefix : ThemeElement.PKG_PREFIX_LIST) {
                // The break adds a package only once even when several prefixes match it.
                if (info.packageName.startsWith(prefix)) {
                    result.add(info.packageName);
                    break;
                }
            }
        }
        return result;
    }
}
