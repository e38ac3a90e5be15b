/*
 * Sends one feedback record to the statistics server on a new background thread, so the caller
 * returns at once. The record is turned into JSON by GenerLogJson and posted under the jsonparam
 * key through HttpClientUtility.getGzipResponseStr. The reply's respCode decides success, and any
 * failure hands the record to RecordLogThread to be kept locally.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.database.table.FeedbackTable;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackDao {
	public static void uploadFeedback(final Context context,
			final FeedbackTable feedback) {

		new Thread() {
			public void run() {

				try {
					String param = GenerLogJson.getFeedbackData(context,
							feedback);

					String url = com.elnoto.utv.global.ServerSetting.statistics() + "/sdkria/logserver/unloadFeedbackLog.do?";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("jsonparam", param);

					String _data = HttpClientUtility.getGzipResponseStr(context,
							url, params, "POST");
					JSONObject jobj = new JSONObject(_data);

					String respCode = jobj.optString("respCode");

					// optString gives an empty string when respCode is absent, so such a reply
					// also counts as a failure.
					if (!"0000".equals(respCode)) {
						throw new RuntimeException("upload feedback fail");
					}

					AppLogger.i(" --> upload feedback success");
				} catch (Exception e) {
					// Every failure ends here, including the RuntimeException above and JSON parse
					// errors.
					AppLogger.e(e.getMessage());

					// keep the feedback locally for a later upload
					new RecordLogThread(context, feedback, RecordLogThread.TYPE_FEEDBACK).start();
				}

			}
		}.start();

	}
}
