/*
 * Turns each delivered SMS into stored rows and user alerts. onReceive joins the message's parts
 * and writes an unread row to the phone's SMS inbox. It then records the message in the app's
 * tables with a link to that row and notifies listeners of the conversation. Finally it counts the
 * receive event, plays sound and vibration, and opens the popup filled from the conversation's
 * row.
 */
package com.selrorex.onemms.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.DatabaseHelper;
import com.selrorex.onemms.datamodel.MessageStore;
import com.selrorex.onemms.datamodel.MessagingContentProvider;
import com.selrorex.onemms.datamodel.data.ConversationReadListData;
import com.selrorex.onemms.ui.conversation.ConversationPopupActivity;
import com.selrorex.onemms.util.BuglePrefs;
import com.selrorex.onemms.util.RingtoneUtil;
import com.selrorex.onemms.util.tracker.TrackerHelper;

/**
 * Receives the SMS that the phone hands to the default SMS app: each is kept in the phone's store
 * and in the app's tables, the lists refresh, the user is alerted as the notification settings say
 * and the popup shows it.
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Nothing is stored when the intent carries no parts or the first part can't be parsed.
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts; appending them in order rebuilds the full text.
        for (SmsMessage part : parts) {
            body.append(part.getDisplayMessageBody());
        }
        String address = parts[0].getDisplayOriginatingAddress();
        // DATE is when this phone got the message; DATE_SENT below takes the first part's own
        // timestamp.
        long time = System.currentTimeMillis();
        // This is -1 when the thread lookup fails, and the row is still stored with it.
        long threadId = MmsUtils.getOrCreateSmsThreadId(context, address);

        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.Inbox.ADDRESS, address);
        values.put(Telephony.Sms.Inbox.BODY, body.toString());
        values.put(Telephony.Sms.Inbox.DATE, time);
        values.put(Telephony.Sms.Inbox.DATE_SENT, parts[0].getTimestampMillis());
        values.put(Telephony.Sms.Inbox.THREAD_ID, threadId);
        // Stored as unread so the message counts as new.
        values.put(Telephony.Sms.Inbox.READ, 0);
        Uri smsUri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        // The app row keeps the inbox row's URI as a string, or null when the inbox insert
        // returned none.
        String conversationId = MessageStore.insertMessage(context, threadId, address, body.toString(), time,
                MessageStore.TYPE_RECEIVED, false, smsUri == null ? null : smsUri.toString());
        MessagingContentProvider.notifyMessagesChanged(conversationId);
        // Counted as a successful receive, with the number of SIMs in the phone.
        TrackerHelper.sendRecvSms(BugleApplication.getAppContext().getTracker(), true, MmsUtils.getSimCount(context));
        alert(context);
        showPopup(context, conversationId, address, body.toString(), time);
    }

    /**
     * Plays the chosen notification sound (none for Silent, which stores no URI) and vibrates when
     * Vibrate is on.
     */
    private static void alert(Context context) {
        Uri sound = RingtoneUtil.getNotificationRingtoneUri(null);
        if (sound != null && !TextUtils.isEmpty(sound.toString())) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, sound);
            if (ringtone != null) {
                ringtone.play();
            }
        }
        // Vibration defaults to on when the preference was never set; the pulse lasts 500
        // milliseconds.
        if (BuglePrefs.getApplicationPrefs().getBoolean(context.getString(R.string.notification_vibration_pref_key), true)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Opens the popup for the new message, with the conversation's name and picture.
     */
    private static void showPopup(Context context, String conversationId, String address, String text, long time) {
        Intent popup = new Intent(context, ConversationPopupActivity.class);
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Without a conversation row only these four extras are set, and the popup opens without a
        // name or picture.
        popup.putExtra("_id", conversationId);
        popup.putExtra(ConversationReadListData.EXTRA_SNIPPET, text);
        popup.putExtra(ConversationReadListData.EXTRA_TIMESTAMP, time);
        popup.putExtra(ConversationReadListData.EXTRA_DESTINATION, address);
        try (Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query("conversations",
                new String[] {"name", "icon", "participant_contact_id", "participant_lookup_key"}, "_id = ?",
                new String[] {conversationId}, null, null, null)) {
            // Columns are read by position in the order of the projection above: name, icon,
            // contact id, lookup key.
            if (cursor.moveToFirst()) {
                popup.putExtra(ConversationReadListData.EXTRA_NAME, cursor.getString(0));
                popup.putExtra(ConversationReadListData.EXTRA_ICON, cursor.getString(1));
                popup.putExtra(ConversationReadListData.EXTRA_CONTACT_ID, cursor.getLong(2));
                popup.putExtra(ConversationReadListData.EXTRA_LOOKUP_KEY, cursor.getString(3));
            }
        }
        context.startActivity(popup);
    }
}
