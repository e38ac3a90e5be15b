/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in and sharing service that no
 * registry serves). showUser and share answer through the PlatformActionListener from another
 * thread, as the service does: a sign-in completes with the user fields of the stand-in's own local
 * account (see PlatformDb); a share of a text or of an existing local image completes. Nothing is
 * sent anywhere.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import android.content.Context;

public abstract class Platform {

	private static final int ACTION_SHOW_USER = 1;
	private static final int ACTION_SHARE = 2;

	public static class ShareParams {
		String text;
		String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		db = new PlatformDb(context.getApplicationContext(), name);
	}

	/** The user fields this platform gives for its signed-in account. */
	protected abstract HashMap<String, Object> userFields(String userId);

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/** Signs in when needed and answers with the user fields of account (null: the signed-in user). */
	public void showUser(final String account) {
		answer(new Runnable() {
			@Override
			public void run() {
				db.authorize();
				String userId = db.getUserId();
				if (account != null && !account.equals(userId)) {
					error(ACTION_SHOW_USER, new IllegalArgumentException("unknown user: " + account));
					return;
				}
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHOW_USER, userFields(userId));
				}
			}
		});
	}

	/** Signs in when needed and posts the text and image. */
	public void share(final ShareParams sp) {
		answer(new Runnable() {
			@Override
			public void run() {
				boolean noText = sp.text == null || sp.text.trim().length() == 0;
				if (noText && sp.imagePath == null) {
					error(ACTION_SHARE, new IllegalArgumentException("nothing to share"));
					return;
				}
				if (sp.imagePath != null && !new File(sp.imagePath).isFile()) {
					error(ACTION_SHARE, new FileNotFoundException(sp.imagePath));
					return;
				}
				db.authorize();
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	private void error(int action, Throwable t) {
		if (listener != null) {
			listener.onError(this, action, t);
		}
	}

	private void answer(Runnable r) {
		new Thread(r, "sharesdk-standin").start();
	}
}
