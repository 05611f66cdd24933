package com.network.message.components.reminder;

import android.content.Context;

import com.network.message.util.TextSecurePreferences;
import com.selrorex.onemms.code.R;

/** The push server no longer accepts this device: the user must register again. */
public class UnauthorizedReminder extends Reminder {
    public UnauthorizedReminder(Context context) {
        super(context.getString(R.string.reminder_unauthorized_title), context.getString(R.string.reminder_unauthorized_text));
    }

    public static boolean isEligible(Context context) {
        return TextSecurePreferences.isPushRegistered(context) && TextSecurePreferences.isUnauthorizedReceived(context);
    }
}
