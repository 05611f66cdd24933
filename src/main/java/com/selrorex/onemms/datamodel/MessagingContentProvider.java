/*
 * A read-only provider over the app's database. The UriMatcher maps the conversation list, a
 * conversation's messages and the parts table to a view or table, and query reads it through the
 * shared DatabaseHelper. Each returned cursor watches the URI it was asked for, and the static
 * notify methods signal those same URIs after writes done elsewhere, so loaders reload. Insert,
 * update and delete always throw, so writes must go to the database directly.
 */
package com.selrorex.onemms.datamodel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selrorex.onemms.Factory;

/**
 * Serves the app's conversations, messages and parts to its loaders, and tells them when the
 * data changed.
 */
public class MessagingContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selrorex.net.messenger.datamodel.MessagingContentProvider";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONVERSATIONS_URI = Uri.withAppendedPath(BASE_URI, "conversations");
    public static final Uri MESSAGES_URI = Uri.withAppendedPath(BASE_URI, "messages");
    public static final Uri PARTS_URI = Uri.withAppendedPath(BASE_URI, "parts");

    private static final int CONVERSATIONS = 1;
    private static final int CONVERSATION_MESSAGES = 2;
    private static final int PARTS = 3;
    /**
     * messages/# matches only a numeric last segment, which query then reads as the conversation
     * id; a non-numeric id gets no match and query throws.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "conversations", CONVERSATIONS);
        sMatcher.addURI(AUTHORITY, "messages/#", CONVERSATION_MESSAGES);
        sMatcher.addURI(AUTHORITY, "parts", PARTS);
    }

    public static Uri buildConversationMessagesUri(String conversationId) {
        return Uri.withAppendedPath(MESSAGES_URI, conversationId);
    }

    private static void notifyChange(Uri uri) {
        // Uses the application context from Factory, so the static notify methods work without a
        // provider instance.
        Context context = Factory.get().getApplicationContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * The conversation's messages changed, and with them the list's snippet and time.
     */
    public static void notifyMessagesChanged(String conversationId) {
        // An empty id skips the message URI but still refreshes the list.
        if (!TextUtils.isEmpty(conversationId)) {
            notifyChange(buildConversationMessagesUri(conversationId));
        }
        // Also refreshes the list, whose snippet and time come from the newest message.
        notifyConversationListChanged();
    }

    public static void notifyPartsChanged() {
        notifyChange(PARTS_URI);
    }

    public static void notifyConversationListChanged() {
        notifyChange(CONVERSATIONS_URI);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (sMatcher.match(uri)) {
            case CONVERSATIONS:
                // Reads the view rather than the conversations table, so the list's projection
                // must name columns that the view exposes.
                table = "conversation_list_view";
                break;
            case CONVERSATION_MESSAGES:
                table = "messages";
                // The caller's selection is wrapped in parentheses so its OR terms cannot escape
                // the conversation filter: "read = 0" becomes "conversation_id = ? AND (read =
                // 0)".
                selection = "conversation_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                // The id fills the first placeholder, ahead of any caller args: id 42 with args
                // ["0"] gives ["42", "0"].
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                break;
            case PARTS:
                table = "parts";
                break;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
        Cursor cursor = DatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Watches the exact URI asked for, so notifyMessagesChanged for this conversation makes
        // its loader reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private static String[] prepend(String first, String[] rest) {
        // A null array counts as empty, so the result then holds only the first value.
        int restLength = rest == null ? 0 : rest.length;
        String[] all = new String[restLength + 1];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, restLength);
        }
        return all;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app's data is written through its actions");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app's data is written through its actions");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app's data is written through its actions");
    }
}
