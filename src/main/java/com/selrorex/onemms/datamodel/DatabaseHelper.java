/*
 * Creates and upgrades the app's SQLite schema and hands out one shared helper. A new database
 * first gets the version-1 tables and the conversation list view. Then the same upgrade helper
 * that onUpgrade uses carries it from 1 to DATABASE_VERSION, and onDowngrade also goes to that
 * helper. rebuildTables drops the view and every table and repeats that creation path, so a
 * rebuilt database and a fresh one end up alike.
 */
package com.selrorex.onemms.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrorex.onemms.datamodel.data.ConversationListItemData;

/**
 * The app's message database: conversations, their messages and message parts, and the people the
 * messaging module knows. A new database is made as version 1 and upgraded step by step, so every
 * install goes through the same upgrades.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "bugle_db";
    /**
     * SQLiteOpenHelper compares this with the stored version when the database is opened: a higher
     * value runs onUpgrade on existing installs, and a lower one runs onDowngrade.
     */
    static final int DATABASE_VERSION = 3;

    /**
     * The version-1 schema only; createTables runs the upgrade path from 1 right after these
     * statements instead of creating the newest schema directly.
     */
    static final String[] CREATE_TABLES_V1 = {
            "CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_thread_id INTEGER DEFAULT 0,"
                    + " name TEXT, snippet_text TEXT, sort_timestamp INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                    + " icon TEXT, participant_contact_id INTEGER DEFAULT -1, participant_lookup_key TEXT,"
                    + " participant_normalized_destination TEXT, archive_status INTEGER DEFAULT 0)",
            "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER,"
                    + " sms_message_uri TEXT, text TEXT, received_timestamp INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, type INTEGER DEFAULT 1)",
            "CREATE TABLE parts (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER,"
                    + " content_type TEXT, text TEXT, content_uri TEXT)",
    };

    /** Version 2 counts the read and delivery receipts of network messages. */
    public static final String[] UP_DATABASE_TO_2 = {
            "ALTER TABLE messages ADD COLUMN read_receipt_count INTEGER DEFAULT 0",
            "ALTER TABLE messages ADD COLUMN delivery_receipt_count INTEGER DEFAULT 0",
    };

    /** Version 3 keeps attachment states and the messaging module's recipients. */
    public static final String[] UP_DATABASE_TO_3 = {
            "ALTER TABLE messages ADD COLUMN attachment_status INTEGER DEFAULT 0",
            "CREATE TABLE recipients (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE,"
                    + " registered INTEGER DEFAULT 0)",
    };

    /**
     * Every table that rebuildTables drops; recipients is listed too, and DROP TABLE IF EXISTS
     * lets the drop pass when that table is absent.
     */
    private static final String[] TABLES = {"conversations", "messages", "parts", "recipients"};

    private static DatabaseHelper sInstance;

    /**
     * Keyed on the application context: a call with a different application context object
     * replaces the shared helper, while calls from any activity of the same app get the same one.
     * Synchronized so two threads can't each build a helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DatabaseHelper(appContext);
        }
        return sInstance;
    }

    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES_V1) {
            db.execSQL(sql);
        }
        // The view reads the conversations table, so it has to follow the CREATE TABLE statements.
        db.execSQL(ConversationListItemData.getConversationListViewSql());
        // Brings the brand-new version-1 schema up to DATABASE_VERSION, e.g. from 1 to 3, inside
        // the same onCreate call.
        new DatabaseUpgradeHelper().doOnUpgrade(db, 1, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseUpgradeHelper().doOnUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseUpgradeHelper().onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Drops every table and makes them again, empty, at the current version.
     */
    public static void rebuildTables(SQLiteDatabase db) {
        // The view goes first: createTables issues a plain CREATE VIEW, which fails if a view of
        // that name still exists.
        db.execSQL(ConversationListItemData.getDropConversationListViewSql());
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        createTables(db);
    }
}
