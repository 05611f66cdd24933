package com.selrorex.onemms.datamodel;

import android.database.sqlite.SQLiteDatabase;

import com.selrorex.onemms.datamodel.data.ConversationListItemData;
import com.selrorex.onemms.util.Assert;
import com.selrorex.onemms.util.LogUtil;

/**
 * Helper that upgrades or downgrades the bugle database
 */
public class DatabaseUpgradeHelper {

    public void doOnUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        // Downgrades go through onDowngrade, not here.
        Assert.isTrue(newVersion >= oldVersion);
        if (oldVersion != newVersion) {
            LogUtil.i("MessagingAppDb",
                    "Database upgrade started from version " + oldVersion + " to " + newVersion);
            int curVersion = oldVersion;
            // Steps are chained, so a move from 1 to 3 runs updateTo2 and then updateTo3 in that
            // order.
            if (curVersion == 1) {
                curVersion = updateTo2(db);
            }
            // Without the newVersion check, a move from 1 to 2 would also apply the version 3
            // statements.
            if (curVersion == 2 && curVersion < newVersion) {
                updateTo3(db);
            }
        }
    }

    private int updateTo2(final SQLiteDatabase db) {
        for (final String sql : DatabaseHelper.UP_DATABASE_TO_2) {
            db.execSQL(sql);
        }
        //该sql语句涉及到view的修改，在该方法中执行
        db.execSQL(ConversationListItemData.getDropConversationListViewSql());
        db.execSQL(ConversationListItemData.getConversationListViewSql());
        return 2;
    }

    private int updateTo3(final SQLiteDatabase db) {
        for (final String sql : DatabaseHelper.UP_DATABASE_TO_3) {
            db.execSQL(sql);
        }
        return 3;
    }
    
    /**
     * Called whenever the device needs to downgrade the database
     * version
     *
     * @param db Database that is being downgraded
     * @param oldVersion Version that is being downgraded from
     * @param newVersion Version rolling back to
     */
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {

        // Every downgrade rebuilds the tables, whatever the two versions are, instead of stepping
        // back.
        DatabaseHelper.rebuildTables(db);

        LogUtil.e("MessagingAppDb", "Database downgrade requested for version " +
                oldVersion + " version " + newVersion + ", forcing db rebuild!");
    }
}
