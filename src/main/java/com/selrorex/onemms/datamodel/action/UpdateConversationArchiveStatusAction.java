/*
 * Sets a conversation's archive_status to 1 or 0 on the AsyncTask thread pool, then signals the
 * conversation list. Loaders filtered on archive_status, such as ConversationListData's, then drop
 * the row from one list and show it in the other.
 */
package com.selrorex.onemms.datamodel.action;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.selrorex.onemms.Factory;
import com.selrorex.onemms.datamodel.DatabaseHelper;
import com.selrorex.onemms.datamodel.MessagingContentProvider;

/**
 * Moves a conversation into the private box (archived) or back to the main list, in the background.
 */
public class UpdateConversationArchiveStatusAction {

    public static void archiveConversation(String conversationId) {
        update(conversationId, true);
    }

    public static void unarchiveConversation(String conversationId) {
        update(conversationId, false);
    }

    private static void update(final String conversationId, final boolean archived) {
        // The update runs off the calling thread; the caller gets no result and no signal of
        // failure.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Context context = Factory.get().getApplicationContext();
                ContentValues values = new ContentValues();
                values.put("archive_status", archived ? 1 : 0);
                DatabaseHelper.getInstance(context).getWritableDatabase()
                        .update("conversations", values, "_id = ?", new String[] {conversationId});
                // Sent after the update so reloading lists see the new status.
                MessagingContentProvider.notifyConversationListChanged();
            }
        });
    }
}
