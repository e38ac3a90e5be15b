/*
 * Holds one row of the terminate table, with column-name constants that match the schema in
 * DatabaseHelper. The getters for dntr and uptr replace a missing value with "-1" and store it, so
 * those two columns always read back with a value.
 */
package com.zalsalin.statistics.database.table;

public class TerminateTable extends BaseTable{
	/**
	 * These names must match CREATE_TERMINATE_TABLE_SQL exactly, or reads and writes by column
	 * name will miss.
	 */
	public static final String TABLE_NAME = "terminate";
	public static final String _ID = "_id";
	public static final String SESSION_ID = "session_id";
	public static final String DURATION = "duration";
	public static final String TIME = "time";
	public static final String DATE = "date";
	public static final String DNTR = "dntr";
	public static final String UPTR = "uptr";
	public static final String ISOVER = "isover";
	
	 private String _id;
	 private String session_id;
	 private String duration;
	 private String time;
	 private String date;
	 private String dntr;
	 private String uptr;
     /**
      * Maps to the integer column isover and stays 0 when never set.
      */
     private int isover;
	 
	 
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDntr() {
		// The fallback is written into the field, so later reads and serialisation also see -1.
		if (this.dntr == null) {// 容错
			this.dntr = "-1";
		}
		return dntr;
	}
	public void setDntr(String dntr) {
		this.dntr = dntr;
	}
	public String getUptr() {
		if (this.uptr == null) {// 容错
			this.uptr = "-1";
		}
		return uptr;
	}
	public void setUptr(String uptr) {
		this.uptr = uptr;
	}
	public int getIsover() {
		return isover;
	}
	public void setIsover(int isover) {
		this.isover = isover;
	}
	 
 
	 
}
