/*
 * Each call wraps the shared SQLite database from ObjectManager in a new RecipientDatabase.
 */
package com.network.message.database;

import android.content.Context;

import com.network.message.ObjectManager;

public class DatabaseFactory {
    public static RecipientDatabase getRecipientDatabase(Context context) {
        return new RecipientDatabase(ObjectManager.getInstance().getSQLiteDatabase());
    }
}
