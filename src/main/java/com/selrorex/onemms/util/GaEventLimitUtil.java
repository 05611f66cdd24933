package com.selrorex.onemms.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Caps how often one GA event action is sent: at most MAX_SENDS_PER_DAY a day per action,
 * counted in preferences.
 */
public class GaEventLimitUtil {
    static final int MAX_SENDS_PER_DAY = 10;
    private static final String PREFS = "ga_event_limit";

    private static GaEventLimitUtil sInstance;

    public static synchronized GaEventLimitUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GaEventLimitUtil();
        }
        return sInstance;
    }

    /**
     * True when the action already reached today's cap; otherwise counts this send and returns false.
     */
    public synchronized boolean isLimitGaEventSend(Context context, String action) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String key = action + "_" + today;
        int count = prefs.getInt(key, 0);
        if (count >= MAX_SENDS_PER_DAY) {
            return true;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (count == 0) {
            // A new day starts the counts again: earlier days' counts are dropped, today's stay.
            for (String old : prefs.getAll().keySet()) {
                if (!old.endsWith("_" + today)) {
                    editor.remove(old);
                }
            }
        }
        editor.putInt(key, count + 1).apply();
        return false;
    }
}
