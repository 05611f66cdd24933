package com.network.message.push;

import android.content.Context;

/**
 * How the push service is reached. This build has no censorship-circumvention fronts, so no
 * number counts as censored.
 */
public class SignalServiceNetworkAccess {
    private final Context mContext;

    public SignalServiceNetworkAccess(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isCensored(Context context) {
        return false;
    }
}
