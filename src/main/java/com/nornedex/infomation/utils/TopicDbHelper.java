/*
 * Lazily opens the xUtils database topics.db at version 2 and keeps the DbManager in a public
 * static field, which stays null until initDb runs. Opening an older database triggers the upgrade
 * listener, which hands off to migrate.
 */
package com.nornedex.infomation.utils;

import com.nornedex.infomation.activity.beans.TopicCardBean;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 专题内容数据库帮助类，负责初始化DbManager
 */
public class TopicDbHelper {

    public static DbManager dbManager;

    private static void migrate(DbManager db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 is handled, and it adds the format column to the
        // TopicCardBean table. Errors are printed, and the upgrade continues.
        if (oldVersion == 1 && newVersion > 1) {
            try {
                db.addColumn(TopicCardBean.class, "format");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initDb() {
        // Locks on DbManager.class so that concurrent first calls create only one manager.
        synchronized (DbManager.class) {
            if (dbManager == null) {
                DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                        .setDbName("topics.db")
                        .setDbVersion(2)
                        .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                                migrate(db, oldVersion, newVersion);
                            }
                        });
                dbManager = x.getDb(daoConfig);
            }
        }
    }
}
