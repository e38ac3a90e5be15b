/*
 * Keeps a local SQLite store of ChannelBean rows through ORMLite, shared as one reference-counted
 * instance. getHelper hands out the single instance and counts each call, and each call is meant
 * to be paired with close, which shuts the database only when the count falls back to zero. The
 * channel Dao is fetched lazily and cached on the instance until that final close. The query,
 * insert, delete and update wrappers print any SQLException and return null or -1 instead of
 * throwing.
 */
package com.elnoto.utv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoto.utv.http.bean.ChannelBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Description:频道数据库
 * </p>
 *
 */
public class ChannelDataBaseHelper extends OrmLiteSqliteOpenHelper {
	/*数据库名称*/
	private static final String DATABASE_NAME = "channels.db";
	/**数据库版本号*/
	private static final int DATABASE_VERSION = 1;
	/**
	 * Number of getHelper calls not yet matched by close; two getHelper calls followed by one
	 * close leave 1, and the database stays open.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	
	private static ChannelDataBaseHelper helper = null;
	
	private Dao<ChannelBean, Integer> channelDao = null;
	
	public ChannelDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public ChannelDataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
	
	/**
	 * Static synchronized, so it locks the class object, the same lock close takes; only the first
	 * call after a full close builds a new instance.
	 */
	public static synchronized ChannelDataBaseHelper getHelper(Context context) {
		if(helper == null) {
			helper = new ChannelDataBaseHelper(context);
		}
		usageCounter.incrementAndGet();
		return helper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChannelBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// Drops the table before recreating it, so every stored channel is lost on any version
			// change; the true flag ignores errors when the table is missing.
			TableUtils.dropTable(connectionSource, ChannelBean.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Dao<ChannelBean, Integer> getChannelDao() throws SQLException {
		if(this.channelDao == null) {
			// Fetched at most once per open instance; close clears it so a rebuilt instance
			// fetches its own Dao.
			this.channelDao = getDao(ChannelBean.class);
		}
		return this.channelDao;
	}
	
	@Override
	public void close() {
		// Clearing helper at zero lets the next getHelper build a new instance instead of
		// returning a closed one. Holds getHelper's lock, so no caller gets it while it closes.
		synchronized (ChannelDataBaseHelper.class) {
			if(usageCounter.decrementAndGet() == 0) {
				super.close();
				channelDao = null;
				helper = null;
			}
		}
	}
	
	/**
	 * 获取所有频道
	 * @return List<ChannelBean>{@link ChannelBean}
	 */
	public List<ChannelBean> queryAllChannels() {
		List<ChannelBean> beans = null;
		try {
			beans = getChannelDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, when the query throws.
		return beans;
	}
	
	/**
	 * 插入频道
	 * @param channelBean {@link ChannelBean}
	 */
	public ChannelBean insertChannel(ChannelBean channelBean) {
		ChannelBean item = null;
		try {
			// Returns the already stored row when one with the same id exists, otherwise the newly
			// created one, and null if the call throws.
			item = getChannelDao().createIfNotExists(channelBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * 删除频道
	 * @param channelBeans 需要删除的频道集合 {@link ChannelBean}
	 * @return 成功删除的频道数目
	 */
	public int deleteChannels(Collection<ChannelBean> channelBeans) {
		// -1 marks a failed delete, distinct from 0 rows deleted.
		int count = -1;
		try {
			count = getChannelDao().delete(channelBeans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 更新频道
	 * @param channelBean {@link ChannelBean}
	 * @return 成功更新的频道数
	 */
	public int updateChannel(ChannelBean channelBean) {
		// -1 marks a failed update, distinct from 0 rows changed.
		int count = -1;
		try {
			count = getChannelDao().update(channelBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
}
