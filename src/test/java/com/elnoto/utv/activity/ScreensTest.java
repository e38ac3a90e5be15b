package com.elnoto.utv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.dialog.VersionUpdateDialog;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.stub.CmsServer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The screens that open the agreement, the version dialog, the cache center's tabs and the
 * personal center's storage bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static final String[] SERVERS = { "api", "cms", "update", "statistics" };
	private CmsServer server;

	@Before
	public void setUp() throws Exception {
		server = new CmsServer(0, new File("stubs/server/data/cms.json"));
		server.start();
		for (String name : SERVERS)
			System.setProperty("utv.server." + name, server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newerVersionDialogOpensTheApkOnConfirmAndJustClosesOnCancel() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int round = 0; round < 2; round++) {
			settings.findViewById(R.id.act_setting_update).performClick();
			for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog
					&& ShadowDialog.getLatestDialog().isShowing()); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(25);
			}
			VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(round == 0 ? R.id.dialog_version_update_ok : R.id.dialog_version_update_cancel)
					.performClick();
			assertFalse(dialog.isShowing());
			Intent next = shadowOf(settings).getNextStartedActivity();
			if (round == 0) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(server.getBaseUrl() + "/media/apk/utv-1.2.0.apk", next.getDataString());
			} else {
				assertNull(next);
			}
		}
	}

	@Test
	public void protocolLinkOpensTheAgreementText() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.regist_iv_protocol).performClick();
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(UTVProtocolActivity.class.getName(), next.getComponent().getClassName());

		UTVProtocolActivity protocol = Robolectric.buildActivity(UTVProtocolActivity.class, next).setup().get();
		ViewGroup content = (ViewGroup) protocol.findViewById(android.R.id.content);
		TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertEquals(protocol.getString(R.string.utv_protocol), text.getText().toString());
	}

	@Test
	public void cacheCenterTabsCarryTheAddedTitles() {
		CacheCenterActivity center = Robolectric.buildActivity(CacheCenterActivity.class).setup().get();
		TabPageIndicator indicator = (TabPageIndicator) center.findViewById(R.id.cache_center_indicator);
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("已完成", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("缓存中", ((TextView) tabs.getChildAt(1)).getText().toString());
	}

	@Test
	public void personalCenterStorageBarTakesTheUsedShareOfTheScreen() {
		UTVGlobal.getInstance().displayWidth = 720;
		// 32000 blocks, 8000 available: three quarters used
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32000, 8000, 8000);
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals(540, center.findViewById(R.id.personal_cache_memory_available_background).getLayoutParams().width);
	}
}
