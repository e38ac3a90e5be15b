package com.elnoto.utv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.database.HomepageEpgDataBaseHelper;
import com.elnoto.utv.dialog.VersionUpdateDialog;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.media.widget.LiveVideoPlayerView;
import com.elnoto.utv.start.UtvStart;
import com.elnoto.utv.stub.CmsServer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that open the agreement, the version dialog, the cache center's tabs, the
 * personal center's storage bar and the older home screen's channel menu.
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

	@Test
	public void olderHomeMenuListsTheChannelsAndTheSecondShowsItsPrograms() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.navigation_menu_list);
		ListView programs = (ListView) home.findViewById(R.id.home_page_program_list);
		// a collection while the replies are on their way must not lose them
		assertTrue(UtvStart.until(() -> {
			System.gc();
			return menu.getAdapter().getCount() == 3 && programs.getAdapter().getCount() > 0;
		}));
		home.getSlidingMenu().showMenu(false);
		menu.getAdapter().getView(1, null, menu).performClick();
		assertEquals("音乐频道", home.getSupportActionBar().getTitle());
		List<String> music = Arrays.asList("p2001", "p2002", "p2003");
		assertTrue(UtvStart.until(() -> {
			System.gc();
			return programs.getAdapter().getCount() > 0 && music.contains(
					((HomeProgramAdapter.Program) programs.getAdapter().getItem(0)).getSourceId());
		}));
		for (int i = 0; i < programs.getAdapter().getCount(); i++)
			assertTrue(music.contains(((HomeProgramAdapter.Program) programs.getAdapter().getItem(i)).getSourceId()));

		// a channel left before its list came: its reply neither shows nor takes the refresh time of the next
		for (int channel : new int[] { 2, 1 }) {
			home.getSlidingMenu().showMenu(false);
			menu.getAdapter().getView(channel, null, menu).performClick();
		}
		HomepageEpgDataBaseHelper db = HomepageEpgDataBaseHelper.getHelper(home);
		assertTrue(UtvStart.until(() -> db.queryRefreshTime("103") != null));
		for (int i = 0; i < programs.getAdapter().getCount(); i++)
			assertTrue(music.contains(((HomeProgramAdapter.Program) programs.getAdapter().getItem(i)).getSourceId()));
	}

	@Test
	public void olderHomeLivePlayerAcrossLeavingNetworkRemindersAndTheDaysEnd() throws Exception {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		ListView programs = (ListView) home.findViewById(R.id.home_page_program_list);
		HomeProgramAdapter adapter = (HomeProgramAdapter) programs.getAdapter();
		assertTrue(UtvStart.until(() -> adapter.getCount() > 0));
		// coming back with the player hidden: still one player in the layout
		controller.pause().stop().restart().start().resume();
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.activity_home_page);
		List<LiveVideoPlayerView> players = new ArrayList<LiveVideoPlayerView>();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof LiveVideoPlayerView)
				players.add((LiveVideoPlayerView) frame.getChildAt(i));
		assertEquals(1, players.size());

		int live = 0;
		while (adapter.getItem(live).getPlayState() != HomeProgramAdapter.Program.PROGRAM_LIVE)
			live++;
		programs.setSelection(live); // the live row in view, so the player shows over it
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		adapter.getView(live, null, programs).findViewById(R.id.item_program_live_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_remind_ok).performClick(); // on mobile
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause().stop().restart().start().resume();
		// paused by the user, then on mobile: the reminder confirmed lets the next one through
		players.get(0).pause();
		home.sendBroadcast(new Intent("com.elnoto.utv.network.change"));
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_remind_ok).performClick();
		// the player removed, as when it completes: the lock taken before leaving is let go
		home.removeLivePlayer();
		assertFalse(lock.isHeld());
		home.sendBroadcast(new Intent("com.elnoto.utv.network.change"));
		ShadowLooper.idleMainLooper();
		assertEquals("您正在使用2G/3G网络，注意流量哦", ShadowToast.getTextOfLatestToast());

		// every program from the live one on has ended: the mark moves to the last and stays
		for (int i = 0; i < 2; i++) {
			HomeProgramAdapter.Program ended = new HomeProgramAdapter.Program();
			ended.setStartTime("00:00:00");
			adapter.addItem(ended);
		}
		adapter.notifyDataSetChanged();
		for (int i = live; i < adapter.getCount(); i++)
			adapter.getItem(i).setEndTime("00:00:00");
		assertTrue(UtvStart.until(() -> adapter.getItem(adapter.getCount() - 1).getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE));

		// the first back press arms the exit for 2 s, and its timer's thread ends then
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		home.onBackPressed();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		assertTrue(UtvStart.until(() -> !timer.isAlive()));
	}
}
