package com.elnoto.utv;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elnoto.utv.database.DatabaseUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class UTVApplicationTest {

	@Test
	public void startUpOpensTheDatabaseAndImageLoader() throws Exception {
		// the manifest names the Application; drop a database an earlier test may have opened
		UTVApplication app = (UTVApplication) RuntimeEnvironment.getApplication();
		Field instance = DatabaseUtil.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ImageLoader.getInstance().destroy();
		app.onCreate();

		DatabaseUtil.getInstance().insertRemind("20:00:00", "s9", "新闻联播", 42);
		assertTrue(DatabaseUtil.getInstance().isRemindExist(42));
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
