/*
 * Sends a JSON body by POST with the async HTTP library and decodes the reply bytes as UTF-8 for
 * the caller's callback; a new client is made on every call, so calls share nothing.
 */
package com.elnoto.utv.http;

import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 以JSON为请求体的POST请求
 */
public class HttpPostUtil {

	/**
	 * POST json到url，返回的字符串交给callback.onSuccess，失败时把返回的内容（没有时为异常信息）交给onFailure
	 */
	public static void GetNetDataByPost(String url, String json,
			final AsyncResultCallback callback) {
		AsyncHttpClient client = new AsyncHttpClient();
		ByteArrayEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			entity = new ByteArrayEntity(json.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Debug.LOG(url + " " + json);
		// The content type names UTF-8 to match the bytes encoded above.
		client.post(null, url, entity, "application/json; charset=utf-8",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// Runs when the library reports a 2xx status; the body is decoded as
							// UTF-8 whatever charset the server declares.
							callback.onSuccess(new String(responseBody, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						try {
							// With no body, e.g. after a timeout, the caller gets the throwable's
							// toString, or "null" if there is no throwable either.
							callback.onFailure(responseBody == null ? String
									.valueOf(error) : new String(responseBody, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
