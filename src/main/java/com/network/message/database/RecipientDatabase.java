package com.network.message.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The people the messaging module knows, in the app database's "recipients" table.
 */
public class RecipientDatabase {
    public static final String TABLE_NAME = "recipients";
    public static final String REGISTERED = "registered";

    private final SQLiteDatabase mDatabase;

    RecipientDatabase(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * How many of them use the messaging service.
     */
    public int getRegisteredCount() {
        try (Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + REGISTERED + " = ?",
                new String[] {"1"})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
