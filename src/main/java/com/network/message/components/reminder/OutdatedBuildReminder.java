/*
 * Warns while the build has 1 to WARN_DAYS_BEFORE days left; at 0 or fewer days the expired-build
 * reminder's check applies instead.
 */
package com.network.message.components.reminder;

import android.content.Context;

import com.selrorex.onemms.code.R;

/** This build expires within days: an update is due. */
public class OutdatedBuildReminder extends Reminder {
    public OutdatedBuildReminder(Context context) {
        super(context.getString(R.string.reminder_outdated_build_title),
                context.getResources().getQuantityString(R.plurals.reminder_outdated_build_text,
                        BuildAge.getDaysTillExpiry(), BuildAge.getDaysTillExpiry()));
    }

    public static boolean isEligible() {
        int days = BuildAge.getDaysTillExpiry();
        return days > 0 && days <= BuildAge.WARN_DAYS_BEFORE;
    }
}
