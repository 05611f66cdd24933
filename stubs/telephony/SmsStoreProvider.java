// Small working replacement for the phone's SMS store (the Telephony provider), which Robolectric
// lacks. Registered by the tests and the start command for the authorities "sms" and "mms-sms",
// it keeps the messages in an in-memory SQLite table and gives each address one thread id
// (content://mms-sms/threadID?recipient=ADDRESS), as the phone's store does.
package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public class SmsStoreProvider extends ContentProvider {
    private static SQLiteDatabase sDatabase;

    private static synchronized SQLiteDatabase db() {
        if (sDatabase == null) {
            sDatabase = SQLiteDatabase.create(null);
            sDatabase.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " address TEXT, body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                    + " seen INTEGER DEFAULT 0, type INTEGER, status INTEGER DEFAULT -1)");
            sDatabase.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT UNIQUE)");
        }
        return sDatabase;
    }

    /** Drops every message and thread, as a new phone has none. */
    public static synchronized void reset() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static long threadId(String recipient) {
        try (Cursor cursor = db().query("threads", new String[] {"_id"}, "recipient = ?", new String[] {recipient},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient", recipient);
        return db().insert("threads", null, values);
    }

    /** The box of a content://sms/BOX uri as its message type, or 0 for all boxes. */
    private static int boxType(Uri uri) {
        String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        // Only these three boxes are mapped here, whereas the phone's store also maps draft,
        // failed and queued; those uris fall to 0 and cover every box.
        switch (box) {
            case "inbox":
                return Telephony.Sms.MESSAGE_TYPE_INBOX;
            case "sent":
                return Telephony.Sms.MESSAGE_TYPE_SENT;
            case "outbox":
                return Telephony.Sms.MESSAGE_TYPE_OUTBOX;
            default:
                return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            cursor.addRow(new Object[] {threadId(uri.getQueryParameter("recipient"))});
            return cursor;
        }
        int type = boxType(uri);
        if (type != 0) {
            selection = "type = " + type + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db().query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = boxType(uri);
        if (type != 0) {
            row.put("type", type);
        }
        if (!row.containsKey("thread_id") && row.getAsString("address") != null) {
            row.put("thread_id", threadId(row.getAsString("address")));
        }
        long id = db().insert("sms", null, row);
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete("sms", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update("sms", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
