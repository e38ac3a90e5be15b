/*
 * Saves one BaseTable row on its own thread: run turns the row into ContentValues and inserts it
 * under the same DatabaseHelper class lock that the other writers use. Only TYPE_FEEDBACK is
 * handled; any other type is logged and the row dropped. The caller builds it with a context, a
 * row and a type, then starts it.
 */
package com.zalsalin.statistics.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseHelper;
import com.zalsalin.statistics.database.table.BaseTable;
import com.zalsalin.statistics.database.table.FeedbackTable;

/**
 * 把一行日志保存到本地数据库，等待以后上传
 */
public class RecordLogThread extends Thread {
	// record type: the position of the table in DatabaseHelper
	public static final int TYPE_FEEDBACK = 8;

	private Context context;
	private BaseTable table;
	private int type;

	public RecordLogThread(Context context, BaseTable table, int type) {
		super();
		this.context = context;
		this.table = table;
		this.type = type;
	}

	@Override
	public void run() {
		ContentValues values = new ContentValues();
		String tableName;
		switch (type) {
		case TYPE_FEEDBACK: {
			// The cast holds only when the caller passed a FeedbackTable with TYPE_FEEDBACK;
			// otherwise a ClassCastException ends the thread and nothing is written.
			FeedbackTable f = (FeedbackTable) table;
			tableName = FeedbackTable.TABLE_NAME;
			// Null getters are stored as SQL NULL here; GenerLogJson later sends such columns as
			// "".
			values.put(FeedbackTable.USER_ID, f.getUser_id());
			values.put(FeedbackTable.USER_NAME, f.getUser_name());
			values.put(FeedbackTable.TYPE, f.getType());
			values.put(FeedbackTable.CONTENT, f.getContent());
			values.put(FeedbackTable.QQ, f.getQq());
			values.put(FeedbackTable.EMAIL, f.getEmail());
			values.put(FeedbackTable.PHONE, f.getPhone());
			values.put(FeedbackTable.OTHER, f.getOther());
			values.put(FeedbackTable.TIME, f.getTime());
			values.put(FeedbackTable.DATE, f.getDate());
			break;
		}
		default:
			AppLogger.e("unknown log type " + type);
			return;
		}
		synchronized (DatabaseHelper.class) {
			DatabaseHelper.getInstance(context).getWritableDatabase()
					.insert(tableName, null, values);
		}
	}
}
