package com.selrorex.onemms.util;

import android.content.Context;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.selrorex.onemms.Factory;

/**
 * Facts about the phone: whether this app is the default SMS app and whether it can make calls.
 */
public class PhoneUtils {
    private static PhoneUtils sDefault;

    public static synchronized PhoneUtils getDefault() {
        if (sDefault == null) {
            sDefault = new PhoneUtils();
        }
        return sDefault;
    }

    /**
     * Before KitKat every app may write SMS, so each counts as the default.
     */
    public boolean isDefaultSmsApp() {
        if (!OsUtil.isAtLeastKLP()) {
            return true;
        }
        Context context = Factory.get().getApplicationContext();
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public boolean isVoiceCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) Factory.get().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }
}
