package com.selrorex.onemms.datamodel;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.util.Log;

import com.selrorex.onemms.util.BuglePrefs;

/**
 * Imports the phone's SMS store into the app's tables once the app may read it.
 */
public class SyncManager {
    private static final String TAG = SyncManager.class.getSimpleName();
    private static final String KEY_FIRST_SYNC_COMPLETED = "first_sync_completed";
    private static final String[] SMS_PROJECTION = {
            Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
            Telephony.Sms.DATE, Telephony.Sms.TYPE, Telephony.Sms.READ,
    };

    public static boolean isFirstSyncCompleted(Context context) {
        return context.getSharedPreferences(BuglePrefs.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FIRST_SYNC_COMPLETED, false);
    }

    /**
     * Runs the first import in the background, unless it has run already.
     */
    public static void startFirstSync(final Context context) {
        if (isFirstSyncCompleted(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                importSms(context);
            }
        }, "SmsImport").start();
    }

    /**
     * Copies every SMS of the phone's store into the app's tables, oldest first, then marks the
     * first sync done and refreshes the lists.
     */
    static synchronized void importSms(Context context) {
        if (isFirstSyncCompleted(context)) {
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, SMS_PROJECTION,
                null, null, Telephony.Sms.DATE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                int smsType = cursor.getInt(5);
                MessageStore.insertMessage(context, cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), smsType == Telephony.Sms.MESSAGE_TYPE_INBOX
                                ? MessageStore.TYPE_RECEIVED : MessageStore.TYPE_SENT,
                        cursor.getInt(6) == 1,
                        Telephony.Sms.CONTENT_URI + "/" + cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "can't read the phone's SMS", e);
            return;
        }
        context.getSharedPreferences(BuglePrefs.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FIRST_SYNC_COMPLETED, true).apply();
        MessagingContentProvider.notifyConversationListChanged();
    }
}
