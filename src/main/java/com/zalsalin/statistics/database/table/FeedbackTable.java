/*
 * Row model and column names for feedback: the constants name the columns that RecordLogThread
 * inserts and GenerLogJson serialises, and the fields hold one row's values. Every value is a
 * string, time and date included, and every field is null until its setter runs; the two writers
 * treat null differently, one storing SQL NULL and the other sending "".
 */
package com.zalsalin.statistics.database.table;

public class FeedbackTable extends BaseTable {
	/**
	 * Also the key under which getFeedbackData puts the single row, and one of the table names
	 * GenerLogJson reads.
	 */
	public static final String TABLE_NAME = "feedback";
	/**
	 * GenerLogJson leaves this column out of the JSON and uses it only to delete sent rows.
	 */
	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	public static final String QQ = "qq";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String OTHER = "other";
	public static final String TIME = "time";
	public static final String DATE = "date";

	/**
	 * Neither RecordLogThread nor getFeedbackData reads this field.
	 */
	private String _id;
	private String user_id;
	private String user_name;
	private String type;
	private String content;
	private String qq;
	private String email;
	private String phone;
	private String other;
	private String time;
	private String date;

	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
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
}
