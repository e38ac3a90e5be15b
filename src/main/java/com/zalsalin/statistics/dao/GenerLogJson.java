/*
 * Builds the upload payload from every pending log row and remembers which rows went into it, so
 * they can be deleted once the upload succeeds. The caller runs getLogData, uploads the text, then
 * calls delLogMap on success or cleanIdsMap on failure; idsMap carries the _id lists between those
 * calls and all three lock on it. A second getLogData before the outcome clears the remembered ids
 * of the first. getFeedbackData builds a single-feedback payload with the same header.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseHelper;
import com.zalsalin.statistics.database.table.FeedbackTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成上传的JSON数据
 */
public class GenerLogJson {
	// the log tables of DatabaseHelper, sent in this order
	private static final String[] LOG_TABLES = { "launch", "terminate",
			"activities", "event", "ekv", "error", "location", "feedback" };

	// table name -> _id of the rows put into the last getLogData
	private static final Map<String, List<String>> idsMap = new HashMap<String, List<String>>();

	/**
	 * 取出所有待发送的日志，记住它们的_id
	 * @return the JSON text, or "" when nothing is pending
	 */
	public static String getLogData(Context context) {
		synchronized (idsMap) {
			// Cleared first so ids from an earlier batch whose outcome was never reported are not
			// deleted together with this one.
			idsMap.clear();
			try {
				JSONObject body = new JSONObject();
				int count = 0;
				// Lock order is idsMap, then DatabaseHelper.class, the same as in delLogMap;
				// writers elsewhere take only the class lock, so no cycle forms.
				synchronized (DatabaseHelper.class) {
					SQLiteDatabase db = DatabaseHelper.getInstance(context)
							.getReadableDatabase();
					for (String table : LOG_TABLES) {
						JSONArray rows = new JSONArray();
						List<String> ids = new ArrayList<String>();
						// Ordered by _id ascending, so rows appear in the JSON in _id order.
						Cursor c = db.query(table, null, null, null, null, null, "_id");
						try {
							while (c.moveToNext()) {
								JSONObject row = new JSONObject();
								for (int i = 0; i < c.getColumnCount(); i++) {
									String name = c.getColumnName(i);
									// The _id is kept out of the JSON and only remembered for
									// deletion.
									if ("_id".equals(name)) {
										ids.add(c.getString(i));
									} else {
										// NULL columns become "", and every other value is sent as
										// its string form.
										row.put(name, c.isNull(i) ? "" : c.getString(i));
									}
								}
								rows.put(row);
							}
						} finally {
							c.close();
						}
						// Empty tables stay out of both the body and idsMap, so delLogMap touches
						// only tables that were sent.
						if (rows.length() > 0) {
							body.put(table, rows);
							idsMap.put(table, ids);
							count += rows.length();
						}
					}
				}
				// With no rows the header is never built and "" tells the caller there is nothing
				// to upload.
				if (count == 0) {
					return "";
				}
				JSONObject data = new JSONObject();
				data.put("header", HeaderData.getInstance(context).getHeader());
				data.put("body", body);
				return data.toString();
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
				// Partial ids are dropped on failure, so a later delLogMap cannot delete rows that
				// were in no returned payload.
				idsMap.clear();
				return "";
			}
		}
	}

	/**
	 * 在上传日志成功时删除已发送的日志
	 */
	public static void delLogMap(Context context) {
		synchronized (idsMap) {
			synchronized (DatabaseHelper.class) {
				SQLiteDatabase db = DatabaseHelper.getInstance(context)
						.getWritableDatabase();
				for (Map.Entry<String, List<String>> entry : idsMap.entrySet()) {
					for (String id : entry.getValue()) {
						// One delete per remembered id; rows inserted after getLogData have ids
						// not in the map and stay for the next upload.
						db.delete(entry.getKey(), "_id = ?", new String[] { id });
					}
				}
			}
			// Cleared so a repeated delLogMap deletes nothing more.
			idsMap.clear();
		}
	}

	/**
	 * 上传失败时忘记记住的_id，日志留到下次发送
	 */
	public static void cleanIdsMap() {
		synchronized (idsMap) {
			idsMap.clear();
		}
	}

	/**
	 * 一条反馈的JSON
	 */
	public static String getFeedbackData(Context context, FeedbackTable feedback)
			throws JSONException {
		// Null fields become "", so every key is present even when the feedback left it blank.
		JSONObject row = new JSONObject();
		row.put(FeedbackTable.USER_ID, nullToEmpty(feedback.getUser_id()));
		row.put(FeedbackTable.USER_NAME, nullToEmpty(feedback.getUser_name()));
		row.put(FeedbackTable.TYPE, nullToEmpty(feedback.getType()));
		row.put(FeedbackTable.CONTENT, nullToEmpty(feedback.getContent()));
		row.put(FeedbackTable.QQ, nullToEmpty(feedback.getQq()));
		row.put(FeedbackTable.EMAIL, nullToEmpty(feedback.getEmail()));
		row.put(FeedbackTable.PHONE, nullToEmpty(feedback.getPhone()));
		row.put(FeedbackTable.OTHER, nullToEmpty(feedback.getOther()));
		row.put(FeedbackTable.TIME, nullToEmpty(feedback.getTime()));
		row.put(FeedbackTable.DATE, nullToEmpty(feedback.getDate()));
		JSONObject data = new JSONObject();
		data.put("header", HeaderData.getInstance(context).getHeader());
		data.put(FeedbackTable.TABLE_NAME, row);
		return data.toString();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
