/*
 * Names the columns that the conversation list reads and the SQL for the view that serves them,
 * and copies one cursor row into fields for the UI. bind reads by fixed position, so the cursor
 * must come from a query that uses PROJECTION in its order, as ConversationListData's loader does.
 */
package com.selrorex.onemms.datamodel.data;

import android.database.Cursor;

/**
 * One row of the conversation list, read from the conversation_list_view.
 */
public class ConversationListItemData {
    /**
     * Order matters: each INDEX_ constant below is a position in this array, and every name must
     * be a column of the view.
     */
    public static final String[] PROJECTION = {
            "_id", "name", "snippet_text", "sort_timestamp", "read", "icon",
            "participant_contact_id", "participant_lookup_key", "participant_normalized_destination",
            "archive_status",
    };
    private static final int INDEX_ID = 0;
    private static final int INDEX_NAME = 1;
    private static final int INDEX_SNIPPET = 2;
    private static final int INDEX_TIMESTAMP = 3;
    private static final int INDEX_READ = 4;
    private static final int INDEX_ICON = 5;
    private static final int INDEX_CONTACT_ID = 6;
    private static final int INDEX_LOOKUP_KEY = 7;
    /**
     * archive_status, at position 9, has no index here, and bind does not read it.
     */
    private static final int INDEX_DESTINATION = 8;

    private String mConversationId;
    private String mName;
    private String mSnippetText;
    private long mTimestamp;
    private boolean mIsRead;
    private String mIcon;
    private long mParticipantContactId;
    private String mParticipantLookupKey;
    private String mOtherParticipantNormalizedDestination;

    public static String getConversationListViewSql() {
        // Created in DatabaseHelper.createTables after the tables, and dropped first in
        // rebuildTables. The view also exposes sms_thread_id, which PROJECTION doesn't request.
        return "CREATE VIEW conversation_list_view AS SELECT _id, name, snippet_text, sort_timestamp, read, icon,"
                + " participant_contact_id, participant_lookup_key, participant_normalized_destination,"
                + " archive_status, sms_thread_id FROM conversations";
    }

    public static String getDropConversationListViewSql() {
        return "DROP VIEW IF EXISTS conversation_list_view";
    }

    public void bind(Cursor cursor) {
        mConversationId = cursor.getString(INDEX_ID);
        mName = cursor.getString(INDEX_NAME);
        mSnippetText = cursor.getString(INDEX_SNIPPET);
        mTimestamp = cursor.getLong(INDEX_TIMESTAMP);
        // Only the value 1 counts as read; MessageStore writes 1 or 0.
        mIsRead = cursor.getInt(INDEX_READ) == 1;
        mIcon = cursor.getString(INDEX_ICON);
        // Holds -1, the column default, when no contact was found.
        mParticipantContactId = cursor.getLong(INDEX_CONTACT_ID);
        mParticipantLookupKey = cursor.getString(INDEX_LOOKUP_KEY);
        mOtherParticipantNormalizedDestination = cursor.getString(INDEX_DESTINATION);
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getName() {
        return mName;
    }

    public String getSnippetText() {
        return mSnippetText;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean getIsRead() {
        return mIsRead;
    }

    public String getIcon() {
        return mIcon;
    }

    public long getParticipantContactId() {
        return mParticipantContactId;
    }

    public String getParticipantLookupKey() {
        return mParticipantLookupKey;
    }

    public String getOtherParticipantNormalizedDestination() {
        return mOtherParticipantNormalizedDestination;
    }
}
