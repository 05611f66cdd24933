/*
 * Asks a user registered for network messages to exempt the app from battery optimisation.
 */
package com.network.message.components.reminder;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.network.message.util.TextSecurePreferences;
import com.selrorex.onemms.code.R;

/** Battery optimisation delays network messages of a registered user: it should be lifted. */
public class DozeReminder extends Reminder {
    public DozeReminder(Context context) {
        super(context.getString(R.string.reminder_doze_title), context.getString(R.string.reminder_doze_text));
    }

    public static boolean isEligible(Context context) {
        // isIgnoringBatteryOptimizations exists only from Android M on, so older versions are
        // never eligible; a user who isn't registered has no network messages to delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !TextSecurePreferences.isPushRegistered(context)) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
