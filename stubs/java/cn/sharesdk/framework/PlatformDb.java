/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform holds after
 * sign-in. The stand-in keeps its own local account per platform in shared preferences: a user id
 * and a token made on the first sign-in, kept until the platform's removeAccount().
 */
package cn.sharesdk.framework;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_standin_" + platformName, Context.MODE_PRIVATE);
	}

	/** The account's user id, or null when signed out. */
	public String getUserId() {
		return prefs.getString("userId", null);
	}

	/** The account's access token, or null when signed out. */
	public String getToken() {
		return prefs.getString("token", null);
	}

	/** Signs in: makes the local account unless one is held. */
	synchronized void authorize() {
		if (getUserId() != null) {
			return;
		}
		StringBuilder id = new StringBuilder();
		id.append(1 + RANDOM.nextInt(9));
		for (int i = 0; i < 9; i++) {
			id.append(RANDOM.nextInt(10));
		}
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			token.append(Character.forDigit(RANDOM.nextInt(16), 16));
		}
		prefs.edit().putString("userId", id.toString()).putString("token", token.toString()).commit();
	}

	synchronized void removeAccount() {
		prefs.edit().clear().commit();
	}
}
