package com.selrorex.onemms.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the MMS notifications that the phone hands to the default SMS app. This build sends
 * and receives SMS only, so an MMS is not downloaded.
 */
public class MmsWapPushDeliverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MmsWapPushDeliver", "MMS notification not downloaded: " + intent.getType());
    }
}
