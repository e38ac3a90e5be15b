/*
 * Opens the UTV_DATABASE SQLite file at schema version 10 and publishes the table and column names
 * for its history, cache, reminder and favourites tables. Both lifecycle callbacks are empty, so
 * this class creates and migrates nothing; it supplies only the open-helper plumbing and the name
 * constants. The history, cache and collect tables share column names such as "_id", "name",
 * "pic", "downUrl" and "sourceid", and "_id" is also the reminder key.
 */
package com.elnoto.utv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * <p>
 * Description: 数据库管理类
 * </p>
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "UTV_DATABASE";
	/**
	 * 数据库版本号
	 */
	private static final int VERSION = 10;

	/**
	 * 历史记录表名 CMS_HISTORY_TABLE
	 */
	public static final String HISTORY_TABLE = "CMS_HISTORY_TABLE";
	
	/**
	 * 缓存管理表名 CMS_CACHE_TABLE
	 */
	public static final String CACHE_TABLE = "CMS_CACHE_TABLE";

	/**
	 * 提醒列表 CMS_REMIND_TABLE
	 */
	public static final String REMIND_TABLE = "CMS_REMIND_TABLE";
	
	/**
	 * 收藏表名 CMS_COLLECT_TABLE
	 */
	public static final String COLLECT_TABLE = "CMS_COLLECT_TABLE";

	/**
	 * 记录Id
	 */
	public static final String REMIND_ID = "_id";
	/**
	 * 节目名称
	 */
	public static final String REMIND_PLAYNAME = "playName";
	/**
	 * 播出时间
	 */
	public static final String REMIND_PLAYTIME = "playtime";
	/**
	 * 源id
	 */
	public static final String REMIND_SOURCEID = "sourceid";
	
	/**
	 * 提醒的HashCode
	 */
	public static final String REMIND_HASNCODE = "hashcode";
	
	/**
	 * 缓存记录ID
	 */
	public static final String CACHE_ID = "_id";

	/**
	 * 节目名称
	 */
	public static final String CACHE_NAME = "name";

	/**
	 * 存储地址
	 */
	public static final String CACHE_PATH = "path";
	
	/**
	 * 下载地址
	 */
	public static final String CACHE_DOWN_URL = "downUrl";
	
	/*节目图片地址*/
	public static final String CACHE_PIC = "pic";
	/*节目源id*/
	public static final String CACHE_SOURCEID = "sourceid";
	/**
	 * 当前状态
	 */
	public static final String CACHE_STATE = "state";

	/**
	 * 当前下载位置
	 */
	public static final String CACHE_CUR_POSITION = "cur";

	/**
	 * 总长
	 */
	public static final String CACHE_TOTAL_LENGTH = "total";

	/**
	 * 下载比例
	 */
	public static final String CACHE_PERCENT = "percent";

	/**
	 * 收藏表Id
	 */
	public static final String COLLECT_ID = "_id";

	/**
	 * 节目名称
	 */
	public static final String COLLECT_NAME = "name";

	/**
	 * 节目图片地址
	 */
	public static final String COLLECT_PIC = "pic";

	/**
	 * 点播地址
	 */
	public static final String COLLECT_PLAY_URL = "playUrl";

	/**
	 * 开启视频地址
	 */
	public static final String COLLECT_LISTEN_URL = "listenUrl";
	/**
	 * 下载Url
	 */
	public static final String COLLECT_DOWN_URL = "downUrl";
	/**
	 * 源id
	 */
	public static final String COLLECT_SOURCEID = "sourceid";
	
	/**
	 * 历史记录Id
	 */
	public static final String HISTORY_ID = "_id";

	/**
	 * 节目名称
	 */
	public static final String HISTORY_NAME = "name";

	/**
	 * 节目图片地址
	 */
	public static final String HISTORY_PIC = "pic";

	/**
	 * 点播地址
	 */
	public static final String HISTORY_PLAY_URL = "playUrl";

	/**
	 * 开启视频地址
	 */
	public static final String HISTORY_LISTEN_URL = "listenUrl";
	/**
	 * 下载Url
	 */
	public static final String HISTORY_DOWN_URL = "downUrl";
	/**
	 * 源id
	 */
	public static final String HISTORY_SOURCEID = "sourceid";
	/**
	 * 播放时间
	 */
	public static final String HISTORY_PLAYTIME = "playtime";
	
	/**
	 * A null CursorFactory gives default cursors, and the file is opened only when a readable or
	 * writable database is first requested.
	 */
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet; with an empty
	 * body, a fresh file starts with no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Called when the stored version is below VERSION, for example a file stamped 9 opened with
	 * 10; the file is then stamped 10 with no schema change, so raising VERSION alone alters no
	 * table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
