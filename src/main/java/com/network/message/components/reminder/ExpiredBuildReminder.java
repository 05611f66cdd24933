package com.network.message.components.reminder;

import android.content.Context;

import com.selrorex.onemms.code.R;

/** This build is too old to send network messages: it must be updated. */
public class ExpiredBuildReminder extends Reminder {
    public ExpiredBuildReminder(Context context) {
        super(context.getString(R.string.reminder_expired_build_title), context.getString(R.string.reminder_expired_build_text));
    }

    public static boolean isEligible() {
        return BuildAge.getDaysTillExpiry() <= 0;
    }
}
