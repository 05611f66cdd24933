/*
 * Tests the conversation list built from SMS: the first import from the phone's store, incoming
 * SMS through the deliver receiver, archiving and unarchiving, and upgrading or downgrading the
 * database file. Each test starts from an empty phone SMS store. list() reads conversations back
 * through the app's content provider as name:snippet:timestamp, adding :unread for unread ones, so
 * whole lists can be compared as strings.
 */
package com.selrorex.onemms.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Telephony;

import com.selrorex.onemms.datamodel.action.UpdateConversationArchiveStatusAction;
import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.sms.SmsDeliverReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationDataTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // A fresh, empty phone store for each test, so SMS added by one test don't show up in the
        // next.
        SmsTestSupport.installSmsStore();
    }

    private List<String> list(boolean archived) {
        List<String> rows = new ArrayList<String>();
        // Filters on archive_status 1 or 0 and sorts newest first by sort_timestamp.
        try (Cursor cursor = mContext.getContentResolver().query(MessagingContentProvider.CONVERSATIONS_URI,
                ConversationListItemData.PROJECTION, "archive_status = ?", new String[] {archived ? "1" : "0"},
                "sort_timestamp DESC")) {
            // One item object is rebound for each row, so each row's string is built before the
            // cursor moves on.
            ConversationListItemData item = new ConversationListItemData();
            while (cursor.moveToNext()) {
                item.bind(cursor);
                rows.add(item.getName() + ":" + item.getSnippetText() + ":" + item.getTimestamp() + (item.getIsRead() ? "" : ":unread"));
            }
        }
        return rows;
    }

    @Test
    public void theFirstImportListsThePhonesConversationsNewestFirst() {
        SmsTestSupport.addPhoneSms(mContext, "5551", "hi from one", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        SmsTestSupport.addPhoneSms(mContext, "5552", "hi from two", 3000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        SmsTestSupport.addPhoneSms(mContext, "5553", "to three", 2000, Telephony.Sms.MESSAGE_TYPE_SENT);
        // Two messages share 5551, so three conversations come out. 5551 shows its latest message,
        // again one at 4000, and sorts first. addPhoneSms marks every row read, so no row has
        // :unread.
        SmsTestSupport.addPhoneSms(mContext, "5551", "again one", 4000, Telephony.Sms.MESSAGE_TYPE_SENT);
        assertFalse(SyncManager.isFirstSyncCompleted(mContext));
        // The test expects the import to be finished when importSms returns, with the first-sync
        // flag set.
        SyncManager.importSms(mContext);
        assertTrue(SyncManager.isFirstSyncCompleted(mContext));
        assertEquals("[5551:again one:4000, 5552:hi from two:3000, 5553:to three:2000]", list(false).toString());
    }

    @Test
    public void anIncomingSmsAddsOrUpdatesItsConversationAndArchivingMovesIt() throws Exception {
        SmsDeliverReceiver receiver = new SmsDeliverReceiver();
        receiver.onReceive(mContext, SmsTestSupport.deliverIntent("+15550001", "Hello"));
        List<String> rows = list(false);
        assertEquals(1, rows.size());
        // A delivered SMS makes an unread conversation named after the sender.
        assertTrue(rows.get(0), rows.get(0).startsWith("+15550001:Hello:") && rows.get(0).endsWith(":unread"));
        // It is in the phone's store too.
        try (Cursor inbox = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, inbox.getCount());
        }
        receiver.onReceive(mContext, SmsTestSupport.deliverIntent("+15550001", "Second"));
        receiver.onReceive(mContext, SmsTestSupport.deliverIntent("+15550002", "Other"));
        rows = list(false);
        assertEquals(2, rows.size());
        // Other arrived later, so its conversation sorts first; +15550001 is second and now shows
        // Second.
        assertTrue(rows.toString(), rows.get(1).startsWith("+15550001:Second:"));

        String id;
        try (Cursor cursor = mContext.getContentResolver().query(MessagingContentProvider.CONVERSATIONS_URI,
                new String[] {"_id"}, "name = ?", new String[] {"+15550001"}, null)) {
            cursor.moveToFirst();
            id = cursor.getString(0);
        }
        // Archiving runs in the background, so the lists are read only after awaitBackground.
        UpdateConversationArchiveStatusAction.archiveConversation(id);
        awaitBackground();
        assertEquals(1, list(false).size());
        assertTrue(list(true).get(0).startsWith("+15550001:Second"));
        UpdateConversationArchiveStatusAction.unarchiveConversation(id);
        awaitBackground();
        assertEquals(2, list(false).size());
        assertEquals(0, list(true).size());
    }

    private static void awaitBackground() throws InterruptedException {
        // Sleeps and idles the main looper 20 times, about 400 ms in all, so background actions
        // can finish and post their results.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anOldDatabaseUpgradesKeepingItsRowsAndADowngradeRebuilds() {
        // Builds a version-1 file and a version-2 file by hand, each from scratch, and opens each
        // through a new helper, which must bring it to version 3.
        for (int version = 1; version <= 2; version++) {
            File file = mContext.getDatabasePath(DatabaseHelper.DATABASE_NAME);
            file.getParentFile().mkdirs();
            file.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (String sql : DatabaseHelper.CREATE_TABLES_V1) {
                old.execSQL(sql);
            }
            old.execSQL(ConversationListItemData.getConversationListViewSql());
            if (version == 2) {
                for (String sql : DatabaseHelper.UP_DATABASE_TO_2) {
                    old.execSQL(sql);
                }
            }
            ContentValues message = new ContentValues();
            message.put("conversation_id", 7);
            message.put("text", "kept");
            old.insert("messages", null, message);
            // The stored version tells the helper which upgrade steps to run when it opens the
            // file.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = freshHelper().getWritableDatabase();
            assertEquals(3, db.getVersion());
            try (Cursor cursor = db.rawQuery("SELECT text, read_receipt_count, attachment_status FROM messages", null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("kept", cursor.getString(0));
                // The old row survives and its attachment_status reads 0; read_receipt_count only
                // has to exist for the query to succeed.
                assertEquals(0, cursor.getInt(2));
            }
            // Closing lets the next pass delete the file and build it again.
            db.close();
        }
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        // A version above the helper's 3 forces a downgrade, which, as the checks below show,
        // drops the rows and rebuilds at version 3.
        newer.setVersion(4);
        newer.close();
        SQLiteDatabase db = freshHelper().getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM messages", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
        assertEquals(3, db.getVersion());
    }

    /** A helper that opens the database file again, as a new process does. */
    private DatabaseHelper freshHelper() {
        try {
            // Without clearing the cached instance, getInstance would return the earlier helper,
            // and no upgrade or downgrade would run on the rewritten file.
            java.lang.reflect.Field field = DatabaseHelper.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return DatabaseHelper.getInstance(mContext);
    }
}
