/*
 * Invites a user who isn't registered to register. Unlike the base reminder it can be dismissed,
 * and each dismiss is recorded through RegisterUtil.
 */
package com.network.message.components.reminder;

import android.content.Context;

import com.network.message.util.RegisterUtil;
import com.network.message.util.TextSecurePreferences;
import com.selrorex.onemms.code.R;

/** Offers network messages to a user who is not registered for them. */
public class PushRegistrationReminder extends Reminder {
    public PushRegistrationReminder(Context context) {
        super(context.getString(R.string.reminder_push_registration_title), context.getString(R.string.reminder_push_registration_text));
    }

    public static boolean isEligible(Context context) {
        return !TextSecurePreferences.isPushRegistered(context);
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    @Override
    public void onDismiss(Context context) {
        RegisterUtil.setRegisterEntranceDismissed(context);
    }
}
