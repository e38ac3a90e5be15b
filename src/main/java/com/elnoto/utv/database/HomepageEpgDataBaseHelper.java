/*
 * Manages a separate ORMLite database file holding EPG entries and per-channel refresh times.
 * getHelper hands out one shared instance and counts its users; each close() removes one count,
 * and the last one closes the database and clears the instance so the next getHelper builds a new
 * one. onCreate creates both tables, and onUpgrade drops and recreates them, discarding every
 * stored row. The data methods go through lazily cached DAOs and turn an SQLException into a
 * printed stack trace plus a null or -1 result.
 */
package com.elnoto.utv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoto.utv.http.bean.EpgBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HomepageEpgDataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this version makes onUpgrade run on existing installs, which drops both tables and
     * their rows.
     */
    private static final int DATABASE_VERSION = 1;
    // the DAO object we use to access the EpgBean table
    private Dao<EpgBean, Integer> EpgBeanDao = null;

    /**
     * Keyed by String: queryRefreshTime passes a channel id to queryForId on this DAO.
     */
    private Dao<ChannelRefreshTime, String> RefreshTimeDao = null;
    /**
     * The name of the database.
     */
    private static final String DATABASE_NAME = "HomepageEpgData.db";

    public HomepageEpgDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public HomepageEpgDataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    private static HomepageEpgDataBaseHelper helper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    /**
     * Synchronized on the class, the same lock close() takes; every call adds one use, so each
     * call needs a matching close() before the database really closes.
     */
    public static synchronized HomepageEpgDataBaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new HomepageEpgDataBaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure in either createTable call is only printed, and if the first one throws,
            // the second table is not created.
            TableUtils.createTable(connectionSource, EpgBean.class);
            TableUtils.createTable(connectionSource, ChannelRefreshTime.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int old, int newv) {
        try {
            // The true flag tells ORMLite to ignore drop errors, so a missing table does not stop
            // the recreation in onCreate.
            TableUtils.dropTable(connectionSource, EpgBean.class, true);
            TableUtils.dropTable(connectionSource, ChannelRefreshTime.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the EpgBean class. It will
     * create it or just give the cached value.
     */
    public Dao<EpgBean, Integer> getEpgBeanDao() throws SQLException {
        if (EpgBeanDao == null) {
            EpgBeanDao = getDao(EpgBean.class);
        }
        return EpgBeanDao;
    }

    public Dao<ChannelRefreshTime, String> getChannelRefreshTimeDao() throws SQLException {
        if (RefreshTimeDao == null) {
            RefreshTimeDao = getDao(ChannelRefreshTime.class);
        }
        return RefreshTimeDao;
    }

    /**
     * Releases one usage; the last release closes the database and clears the cached EpgBean DAO.
     */
    @Override
    public void close() {
        // Decrements the shared counter even on an instance built without getHelper.
        // RefreshTimeDao is left cached. Holds getHelper's lock, so no caller gets the helper
        // while it closes.
        synchronized (HomepageEpgDataBaseHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                EpgBeanDao = null;
                helper = null;
            }
        }
    }

    /*db methods*/
    public ChannelRefreshTime queryRefreshTime(String channelId) {
        // Returns null when no row has this channel id or when the lookup throws.
        ChannelRefreshTime refreshTime = null;
        Dao<ChannelRefreshTime, String> refreshTimeDao = null;
        try {
            refreshTimeDao = getChannelRefreshTimeDao();
            refreshTime = refreshTimeDao.queryForId(channelId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return refreshTime;
    }

    /**
     * ORMLite's createIfNotExists looks the object up by its id and returns the stored row if one
     * exists; otherwise it creates the row and returns the given object. Errors give null.
     */
    public ChannelRefreshTime insertRefreshTime(ChannelRefreshTime channelRefreshTime) {
        ChannelRefreshTime refreshTime = null;
        Dao<ChannelRefreshTime, String> refreshTimeDao = null;
        try {
            refreshTimeDao = getChannelRefreshTimeDao();
            refreshTime = refreshTimeDao.createIfNotExists(channelRefreshTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return refreshTime;
    }

    /**
     * Deletes by the object's id and returns the number of rows removed, or -1 on an SQLException.
     */
    public int deleteRefreshTime(ChannelRefreshTime channelRefreshTime) {
        int delCount = -1;
        try {
            Dao<ChannelRefreshTime, String> refreshTimeDao = getChannelRefreshTimeDao();
            delCount = refreshTimeDao.delete(channelRefreshTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return delCount;
    }

    /**
     * Builds a WHERE channelId = ? query; an error returns null, unlike an empty list for a
     * channel with no entries.
     */
    public List<EpgBean> queryEgpsByChannelId(String channelId) {
        List<EpgBean> epgBeanList = null;
        try {
            Dao<EpgBean, Integer> epgBeanDao = getEpgBeanDao();
            QueryBuilder<EpgBean, Integer> queryBuilder = epgBeanDao.queryBuilder();
            Where<EpgBean, Integer> where = queryBuilder.where();
            where.eq("channelId", channelId);
            PreparedQuery<EpgBean> prepare = queryBuilder.prepare();
            epgBeanList = epgBeanDao.query(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return epgBeanList;
    }

    /**
     * Returns the number of rows ORMLite's create reports, or -1 on an SQLException.
     */
    public int insertEgp(EpgBean egp) {
        int effectEpgbeanCount = -1;
        try {
            Dao<EpgBean, Integer> epgBeanDao = getEpgBeanDao();
            effectEpgbeanCount = epgBeanDao.create(egp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return effectEpgbeanCount;
    }

    public int deleteEpgs(Collection<EpgBean> epgBeanList) {
        int delCount = -1;
        try {
            Dao<EpgBean, Integer> epgBeanDao = getEpgBeanDao();
            delCount = epgBeanDao.delete(epgBeanList);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return delCount;
    }

    /**
     * Deletes every EPG row for the channel in one statement and returns the number removed, or -1
     * on error.
     */
    public int deleteEpgsByChannelId(String channelId) {
        int delCount = -1;
        try {
            Dao<EpgBean, Integer> epgBeanDao = getEpgBeanDao();
            DeleteBuilder<EpgBean, Integer> deleteBuilder = epgBeanDao.deleteBuilder();
            deleteBuilder.where().eq("channelId", channelId);
            delCount = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return delCount;
    }
}
