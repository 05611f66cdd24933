package com.selrorex.onemms.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;

/**
 * Receives the SMS that the phone hands to the default SMS app: each is kept in the phone's store
 * and in the app's tables, and the lists refresh.
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getDisplayMessageBody());
        }
        String address = parts[0].getDisplayOriginatingAddress();
        long time = System.currentTimeMillis();
        long threadId = MmsUtils.getOrCreateSmsThreadId(context, address);

        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.Inbox.ADDRESS, address);
        values.put(Telephony.Sms.Inbox.BODY, body.toString());
        values.put(Telephony.Sms.Inbox.DATE, time);
        values.put(Telephony.Sms.Inbox.DATE_SENT, parts[0].getTimestampMillis());
        values.put(Telephony.Sms.Inbox.THREAD_ID, threadId);
        values.put(Telephony.Sms.Inbox.READ, 0);
        Uri smsUri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        String conversationId = MessageStore.insertMessage(context, threadId, address, body.toString(), time,
                MessageStore.TYPE_RECEIVED, false, smsUri == null ? null : smsUri.toString());
        MessagingContentProvider.notifyMessagesChanged(conversationId);
    }
}
