/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no registry serves it).
 * Its IWXAPI takes a registered app's well-formed requests and keeps them in a log; nothing is sent
 * anywhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				if (id == null || id.length() == 0 || (appId != null && !appId.equals(id))) {
					return false;
				}
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null || !req.checkArgs()) {
					return false;
				}
				// The SDK hands the request to WeChat at this point; this stub only logs it and
				// returns true.
				Log.i("WXAPI", "request taken: " + req.transaction);
				return true;
			}
		};
	}
}
