/*
 * Sends a conversation's text. sendMessage reads the conversation's number and thread id from the
 * app's tables and passes them to sendToAddress, which other callers use directly with -1.
 * sendToAddress hands the text to SmsManager and counts the outcome. Only after a send that didn't
 * throw does it write a read row to the phone's Sent box and the app's tables, then notify
 * listeners.
 */
package com.selrorex.onemms.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.datamodel.DatabaseHelper;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.util.tracker.TrackerHelper;

import java.util.ArrayList;

/**
 * Sends an SMS of a conversation through the phone's SmsManager and keeps it as sent in the
 * phone's store and the app's tables.
 */
public class SmsSender {
    private static final String TAG = SmsSender.class.getSimpleName();

    /**
     * False when the text is empty, the conversation has no number or the phone refused it.
     */
    public static boolean sendMessage(Context context, String conversationId, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(conversationId)) {
            return false;
        }
        String address = null;
        long threadId = -1;
        // With no matching row the address stays null, so sendToAddress returns false without
        // sending.
        try (Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query("conversations",
                new String[] {"participant_normalized_destination", "sms_thread_id"}, "_id = ?",
                new String[] {conversationId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                address = cursor.getString(0);
                threadId = cursor.getLong(1);
            }
        }
        return sendToAddress(context, address, threadId, text);
    }

    /**
     * Sends the text to a phone number, in the thread of that number when threadId is -1.
     */
    public static boolean sendToAddress(Context context, String address, long threadId, String text) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(text)) {
            return false;
        }
        // Any negative id, such as -1 from a caller without a thread, triggers a lookup by number,
        // and that lookup can itself yield -1.
        if (threadId < 0) {
            threadId = MmsUtils.getOrCreateSmsThreadId(context, address);
        }
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // fragmentText splits by the SMS size limit. Text that fits one message gives one part
            // and uses the single send; longer text goes out as a multipart message.
            ArrayList<String> parts = SmsMessage.fragmentText(text);
            if (parts.size() > 1) {
                // No sent or delivery intents are passed, so success here only means the
                // SmsManager call didn't throw; no status comes back.
                smsManager.sendMultipartTextMessage(address, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(address, null, text, null, null);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "the phone refused the SMS", e);
            TrackerHelper.sendSentSms(BugleApplication.getAppContext().getTracker(), false, MmsUtils.getSimCount(context));
            return false;
        }
        TrackerHelper.sendSentSms(BugleApplication.getAppContext().getTracker(), true, MmsUtils.getSimCount(context));
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.Sent.ADDRESS, address);
        values.put(Telephony.Sms.Sent.BODY, text);
        values.put(Telephony.Sms.Sent.DATE, time);
        values.put(Telephony.Sms.Sent.THREAD_ID, threadId);
        // Sent messages are stored already read.
        values.put(Telephony.Sms.Sent.READ, 1);
        Uri smsUri = context.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
        // The conversation id comes back from the app's store, so listeners are notified for the
        // conversation the row landed in.
        String conversationId = MessageStore.insertMessage(context, threadId, address, text, time,
                MessageStore.TYPE_SENT, true, smsUri == null ? null : smsUri.toString());
        MessagingContentProvider.notifyMessagesChanged(conversationId);
        return true;
    }
}
