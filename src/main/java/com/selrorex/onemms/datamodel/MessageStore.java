/*
 * Stores phone SMS in the app's tables and keeps each conversation row's summary in step with its
 * messages. insertMessage finds or makes the conversation for the phone thread, inserts the
 * message and recomputes the snippet, sort time and read flag, all in one transaction, so a
 * failure leaves neither the message nor a half-made conversation. A new conversation takes its
 * name, contact id and lookup key from the contacts provider, falling back to the raw address. The
 * other public methods mark a conversation read, delete it or look it up by its id string.
 */
package com.selrorex.onemms.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Writes SMS into the app's tables: each phone thread is one conversation, whose snippet, time and
 * read state follow its newest message.
 */
public class MessageStore {
    private static final String TAG = MessageStore.class.getSimpleName();
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_SENT = 2;

    /**
     * Stores one message and returns the id of its conversation.
     */
    public static String insertMessage(Context context, long smsThreadId, String address, String text,
                                       long timestamp, int type, boolean read, String smsMessageUri) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Unless setTransactionSuccessful is reached, endTransaction rolls back everything below,
        // including a conversation row created for this message.
        db.beginTransaction();
        try {
            long conversationId = getOrCreateConversation(context, db, smsThreadId, address);
            ContentValues message = new ContentValues();
            message.put("conversation_id", conversationId);
            message.put("sms_message_uri", smsMessageUri);
            message.put("text", text);
            message.put("received_timestamp", timestamp);
            message.put("read", read ? 1 : 0);
            message.put("type", type);
            db.insert("messages", null, message);
            // Runs after the insert so the new message is counted among the conversation's
            // messages.
            updateConversationSummary(db, conversationId);
            db.setTransactionSuccessful();
            // Returned as a string because the provider URIs and the other methods here take
            // conversation ids as strings.
            return String.valueOf(conversationId);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The id of the conversation with the address, made (with no messages) if there is none.
     */
    public static String getOrCreateConversation(Context context, long smsThreadId, String address) {
        // Runs outside any transaction, so the lookup and the insert are separate statements.
        return String.valueOf(getOrCreateConversation(context,
                DatabaseHelper.getInstance(context).getWritableDatabase(), smsThreadId, address));
    }

    /**
     * Matches on sms_thread_id alone; the address is used only when a new row is made, as its
     * destination and to find the contact. Returns the new row id from insert, which is -1 if the
     * insert fails.
     */
    private static long getOrCreateConversation(Context context, SQLiteDatabase db, long smsThreadId, String address) {
        try (Cursor cursor = db.query("conversations", new String[] {"_id"}, "sms_thread_id = ?",
                new String[] {String.valueOf(smsThreadId)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues conversation = new ContentValues();
        conversation.put("sms_thread_id", smsThreadId);
        conversation.put("participant_normalized_destination", address);
        // The contacts query runs only on this first-time path, not for each message of a known
        // thread.
        String[] contact = lookupContact(context, address);
        // Unknown numbers show as their address; contact id and lookup key then keep their column
        // defaults, -1 and null.
        conversation.put("name", contact != null ? contact[0] : address);
        if (contact != null) {
            conversation.put("participant_contact_id", Long.parseLong(contact[1]));
            conversation.put("participant_lookup_key", contact[2]);
        }
        return db.insert("conversations", null, conversation);
    }

    /**
     * Recomputes the summary from the stored messages rather than from the message just inserted,
     * so an older message imported late does not replace a newer snippet.
     */
    private static void updateConversationSummary(SQLiteDatabase db, long conversationId) {
        String[] args = {String.valueOf(conversationId)};
        // Newest first by received time, with the higher _id winning a tie, limited to one row.
        try (Cursor newest = db.query("messages", new String[] {"text", "received_timestamp"}, "conversation_id = ?",
                args, null, null, "received_timestamp DESC, _id DESC", "1");
             Cursor unread = db.rawQuery("SELECT COUNT(*) FROM messages WHERE conversation_id = ? AND read = 0", args)) {
            ContentValues summary = new ContentValues();
            // A conversation with no messages keeps its old snippet and time.
            if (newest.moveToFirst()) {
                summary.put("snippet_text", newest.getString(0));
                summary.put("sort_timestamp", newest.getLong(1));
            }
            // COUNT(*) always yields one row, so moveToFirst has a row to read.
            unread.moveToFirst();
            // The conversation is read only when none of its messages is unread: with three
            // messages and one unread, the count is 1 and read becomes 0.
            summary.put("read", unread.getInt(0) == 0 ? 1 : 0);
            db.update("conversations", summary, "_id = ?", args);
        }
    }

    /**
     * The contact's display name, id and lookup key for a phone number, or null.
     */
    private static String[] lookupContact(Context context, String address) {
        // A null address skips the contacts query.
        if (address == null) {
            return null;
        }
        // Uri.encode keeps characters such as + or spaces in the number from breaking the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Index order follows the projection (name, contact id, lookup key), which is how
                // getOrCreateConversation reads the array.
                return new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
        } catch (RuntimeException e) {
            // A failed query, for instance one made without contacts permission, is logged and
            // treated as no match.
            Log.w(TAG, "no contact lookup for " + address, e);
        }
        return null;
    }

    /**
     * Marks every message of the conversation read.
     */
    public static void markConversationRead(Context context, String conversationId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The messages and the conversation row are updated in two separate statements, not in one
        // transaction.
        db.update("messages", read, "conversation_id = ?", new String[] {conversationId});
        db.update("conversations", read, "_id = ?", new String[] {conversationId});
    }

    /**
     * Removes the conversation and its messages from the app's tables.
     */
    public static void deleteConversation(Context context, String conversationId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String[] args = {conversationId};
        // Both deletes match on the same id string, messages first and the conversation row
        // second.
        db.delete("messages", "conversation_id = ?", args);
        db.delete("conversations", "_id = ?", args);
    }

    /**
     * The phone thread of a conversation, or -1.
     */
    public static long getSmsThreadId(Context context, String conversationId) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query("conversations",
                new String[] {"sms_thread_id"}, "_id = ?", new String[] {conversationId}, null, null, null)) {
            // Returns -1 when no conversation has this id.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
