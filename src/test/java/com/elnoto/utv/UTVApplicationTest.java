/*
 * Checks application start-up under Robolectric: onCreate must open the reminder database,
 * initialise the image loader and turn the player reminder setting on, and the splash screen must
 * then store the display size, flag the day for an update and start the home tab page.
 */
package com.elnoto.utv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.elnoto.utv.activity.HomeTabPageActivity;
import com.elnoto.utv.activity.SplashActivity;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class UTVApplicationTest {

	@Test
	public void startUpOpensTheDatabaseAndImageLoaderTurnsRemindersOnAndSplashStoresTheScreen() throws Exception {
		// the manifest names the Application; drop a database an earlier test may have opened
		UTVApplication app = (UTVApplication) RuntimeEnvironment.getApplication();
		// Clears DatabaseUtil's static instance by reflection, so the database used below is one
		// this onCreate opened.
		Field instance = DatabaseUtil.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Destroyed first, so isInited can be true only if onCreate initialised the loader again.
		ImageLoader.getInstance().destroy();
		SPFSaveUtils.putSettingInfo(app, SPFSaveUtils.SETTING_PLAYER_REMIND, false); // warned on the last run
		app.onCreate();
		assertTrue(SPFSaveUtils.getSettingPlayerRemind(app));

		DatabaseUtil.getInstance().insertRemind("20:00:00", "s9", "新闻联播", 42);
		assertTrue(DatabaseUtil.getInstance().isRemindExist(42));
		assertTrue(ImageLoader.getInstance().isInited());

		UTVGlobal.getInstance().displayWidth = 0;
		UTVGlobal.getInstance().displayHeight = 0;
		// last started on this day of the month, but in another month: today needs an update
		UTVGlobal.getInstance().Today = new Date(70, 0, new Date().getDate());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// Polls up to 100 times with 50 ms sleeps, about 5 s, running pending main-looper tasks
		// each time, since the splash starts the next screen only after its own work; if it never
		// does, next stays null and the assertion below fails.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(HomeTabPageActivity.class.getName(), next.getComponent().getClassName());
		DisplayMetrics dm = splash.getResources().getDisplayMetrics();
		assertTrue(dm.widthPixels > 0);
		// Equality with the real metrics proves the splash replaced the zeros set above.
		assertEquals(dm.widthPixels, UTVGlobal.getInstance().displayWidth);
		assertEquals(dm.heightPixels, UTVGlobal.getInstance().displayHeight);
		// Set because the stored day is in another month than today.
		assertTrue(UTVGlobal.getInstance().needUpdate);
	}
}
