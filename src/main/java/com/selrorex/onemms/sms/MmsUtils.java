package com.selrorex.onemms.sms;

import android.content.Context;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MmsUtils {
    /**
     * The phone's thread id for messages with this address, made if it doesn't exist; -1 on failure.
     */
    public static long getOrCreateSmsThreadId(Context context, String address) {
        try {
            return Telephony.Threads.getOrCreateThreadId(context, address);
        } catch (RuntimeException e) {
            Log.w("MmsUtils", "no thread id for " + address, e);
            return -1;
        }
    }

    /**
     * The SIMs the phone holds, as the send and receive events count them: 0 without a SIM.
     */
    public static int getSimCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return 0;
        }
        return tm.getPhoneCount();
    }
}
