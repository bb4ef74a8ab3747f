package com.jalmelio.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The download records (one FileEntity per id) in the downloader's own SQLite database, through
 * ORMLite. All instances share one open helper, so the client, the service and the downloader
 * threads work on the same connection. Errors are logged and give null, an empty list or no
 * change.
 */
public class FileEntityDao {

    private static final String DATABASE_NAME = "jalmelio_download.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sHelper;

    private Dao<FileEntity, String> mDao;

    public FileEntityDao(Context context) {
        try {
            mDao = getHelper(context).getDao(FileEntity.class);
        } catch (SQLException e) {
            LogUtils.e("FileEntityDao:" + e);
        }
    }

    private static synchronized DatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    public void addRecord(FileEntity entity) {
        if (mDao == null || entity == null) {
            return;
        }
        try {
            mDao.create(entity);
        } catch (SQLException e) {
            LogUtils.e("addRecord:" + e);
        }
    }

    /**
     * Updates the row of the entity's id. A deleted record stays deleted.
     */
    public void updateRecord(FileEntity entity) {
        if (mDao == null || entity == null || entity.id == null) {
            return;
        }
        try {
            mDao.update(entity);
        } catch (SQLException e) {
            LogUtils.e("updateRecord:" + e);
        }
    }

    public void deleteById(String id) {
        if (mDao == null || id == null) {
            return;
        }
        try {
            mDao.deleteById(id);
        } catch (SQLException e) {
            LogUtils.e("deleteById:" + e);
        }
    }

    public FileEntity queryById(String id) {
        if (mDao == null || id == null) {
            return null;
        }
        try {
            return mDao.queryForId(id);
        } catch (SQLException e) {
            LogUtils.e("queryById:" + e);
            return null;
        }
    }

    /**
     * The first record with this package name, or null.
     */
    public FileEntity queryByPkgName(String packageName) {
        List<FileEntity> list = queryByCondition("package_name", packageName);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<FileEntity> queryAll() {
        if (mDao == null) {
            return new ArrayList<FileEntity>();
        }
        try {
            return mDao.queryForAll();
        } catch (SQLException e) {
            LogUtils.e("queryAll:" + e);
            return new ArrayList<FileEntity>();
        }
    }

    /**
     * Records whose column equals the value. The value is given as the column stores it (an enum by
     * its name, e.g. "AD"), and is converted to the field's type before the query. An unknown column
     * gives an empty list.
     */
    public List<FileEntity> queryByCondition(String columnName, String value) {
        if (mDao == null || columnName == null || value == null) {
            return new ArrayList<FileEntity>();
        }
        try {
            FieldType fieldType = ((BaseDaoImpl<FileEntity, String>) mDao).getTableInfo()
                    .getFieldTypeByColumnName(columnName);
            return mDao.queryForEq(columnName, fieldType.convertStringToJavaField(value, 0));
        } catch (SQLException e) {
            LogUtils.e("queryByCondition:" + e);
        } catch (IllegalArgumentException e) {
            LogUtils.e("queryByCondition:" + e);
        }
        return new ArrayList<FileEntity>();
    }

    /**
     * Creates the table on first use.
     */
    private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, FileEntity.class);
            } catch (SQLException e) {
                LogUtils.e("onCreate:" + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                              int oldVersion, int newVersion) {
            onCreate(database, connectionSource);
        }
    }
}
