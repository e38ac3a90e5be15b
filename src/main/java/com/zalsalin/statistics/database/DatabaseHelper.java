/*
 * Creates and upgrades the SQLite database for the statistics logs, with one table per kind of
 * record: launch, terminate, activities, event, ekv, error, location and feedback. One shared
 * helper is handed out by getInstance and is built with the first caller's Context. Every CREATE
 * statement uses if not exists, so running one again, as onUpgrade does for feedback, leaves
 * existing tables alone.
 */
package com.zalsalin.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class for creating and updating database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cmlog.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, so each bump needs a
	 * matching step there.
	 */
	private static final int DATABASE_VERSION = 3;
	
	/**
	 * Database schema
	 */
	static final String CREATE_LAUNCH_TABLE_SQL = "create table if not exists launch(_id integer primary key autoincrement,session_id varchar(40),date varchar(15),time varchar(10));";
	/**
	 * isover is also added by onUpgrade for databases created at version 1.
	 */
	static final String CREATE_TERMINATE_TABLE_SQL = "create table if not exists terminate(_id integer primary key autoincrement,session_id varchar(40),duration varchar(13),date varchar(15),time varchar(10),dntr varchar(10),uptr varchar(10),isover integer);";
	static final String CREATE_ACTIVITIES_TABLE_SQL = "create table if not exists activities(_id integer primary key autoincrement,actv_name varchar(100),session_id varchar(40),duration varchar(13));";
	static final String CREATE_EVENT_TABLE_SQL = "create table if not exists event(_id integer primary key autoincrement,session_id varchar(40),tag varchar(20),date varchar(15),time varchar(10),acc varchar(10),label varchar(20),du varchar(13));";
	static final String CREATE_EKV_TABLE_SQL = "create table if not exists ekv(_id integer primary key autoincrement,session_id varchar(40),id varchar(20),du varchar(13),date varchar(15),time varchar(10),map_kv text);";
	static final String CREATE_ERROR_TABLE_SQL = "create table if not exists error(_id integer primary key autoincrement,context text,date varchar(15),time varchar(10));";
	static final String CREATE_LOACTION_TABLE_SQL = "create table if not exists location(_id integer primary key autoincrement,lon varchar(10),lat varchar(10),gps_time varchar(20));";
	static final String CREATE_FEEDBACK_TABLE_SQL = "create table if not exists feedback(_id integer primary key autoincrement,user_id varchar(100),user_name varchar(100),type varchar(20),content varchar,qq varchar(20),email varchar(100),phone varchar(20),other varchar,time varchar(20),date varchar(20));";
	
	private static DatabaseHelper singleton = null;
	
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Create database table according to the schema
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_LAUNCH_TABLE_SQL);
		db.execSQL(CREATE_TERMINATE_TABLE_SQL);
		db.execSQL(CREATE_ACTIVITIES_TABLE_SQL);
		db.execSQL(CREATE_EVENT_TABLE_SQL);
		db.execSQL(CREATE_EKV_TABLE_SQL);
		db.execSQL(CREATE_ERROR_TABLE_SQL);
		db.execSQL(CREATE_LOACTION_TABLE_SQL);
		db.execSQL(CREATE_FEEDBACK_TABLE_SQL);
		
	}
	
	/**
	 * Update database according to the schema
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// alter table add fails if the column already exists, so this runs only for databases
		// coming from exactly version 1.
		if (oldVersion == 1) {
			String update = "alter table terminate add isover integer;";
			db.execSQL(update);
		}
		
		// The two blocks are not exclusive. Going from 1 to 3 runs both, adding isover and then
		// the feedback table, while going from 2 to 3 runs only this one.
		if (oldVersion <= 2) {
			db.execSQL(CREATE_FEEDBACK_TABLE_SQL);
		}
		
	}
	
	/**
	 * Created lazily on the first call; the Context passed to any later call is ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (singleton == null) {
			singleton = new DatabaseHelper(context);
		}
		return singleton;
	}

}
