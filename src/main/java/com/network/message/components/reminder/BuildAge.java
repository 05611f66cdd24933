package com.network.message.components.reminder;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selrorex.onemms.BugleApplication;

/**
 * How long this build has been installed: a build expires 90 days after it was installed.
 */
final class BuildAge {
    static final int EXPIRES_AFTER_DAYS = 90;
    static final int WARN_DAYS_BEFORE = 10;

    static int getDaysTillExpiry() {
        Context context = BugleApplication.getAppContext();
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            if (installed <= 0) {
                // The install time is unknown: the build counts as new.
                return EXPIRES_AFTER_DAYS;
            }
            long ageDays = (System.currentTimeMillis() - installed) / (24L * 60 * 60 * 1000);
            return (int) (EXPIRES_AFTER_DAYS - ageDays);
        } catch (PackageManager.NameNotFoundException e) {
            return EXPIRES_AFTER_DAYS;
        }
    }
}
