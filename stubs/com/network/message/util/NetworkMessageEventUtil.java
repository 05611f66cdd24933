// Stand-in for the messaging module's analytics events over the outside analytics SDK: logs each event.
package com.network.message.util;

import android.content.Context;
import android.util.Log;

public class NetworkMessageEventUtil {
    private static final String TAG = "NetworkMessageEvent";

    public static void activeRegisterUserEvent(Context context) {
        Log.i(TAG, "active_register_user");
    }

    public static void haveNetworkMessageFriendEvent(Context context, int count) {
        Log.i(TAG, "have_network_message_friend " + count);
    }
}
