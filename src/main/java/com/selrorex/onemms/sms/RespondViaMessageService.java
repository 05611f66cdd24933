package com.selrorex.onemms.sms;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * Sends the quick reply that the phone app offers for a declined call, without showing a screen.
 */
public class RespondViaMessageService extends IntentService {

    public RespondViaMessageService() {
        super("RespondViaMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (uri != null) {
            SmsSender.sendToAddress(this, uri.getSchemeSpecificPart(), -1, text);
        }
    }
}
