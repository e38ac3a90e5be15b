/*
 * Drives the app's screens under Robolectric against a local CmsServer whose base URL is written
 * into the utv.server.* system properties before each test, so every screen built afterwards
 * reaches it. Each test builds an activity with Robolectric.buildActivity(...).setup(), acts on
 * its views or menu, and checks the visible result, the next started intent, dialogs, toasts or
 * stored rows. Replies arrive on other threads and are delivered through the main looper, so tests
 * wait with UtvStart.until or an idle-and-sleep loop. Some tests point utv.server.api at their own
 * loopback HttpServer or at a closed port to control how the channel request ends.
 */
package com.elnoto.utv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.CacheUNCompleteAdapter;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.ChannelDataBaseHelper;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.HistoryDao;
import com.elnoto.utv.dialog.VersionUpdateDialog;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.bean.ChannelBean;
import com.elnoto.utv.database.HomepageEpgDataBaseHelper;
import com.elnoto.utv.media.widget.LiveVideoPlayerView;
import com.elnoto.utv.start.UtvStart;
import com.elnoto.utv.stub.CmsServer;
import com.sun.net.httpserver.HttpServer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that open the agreement, the version dialog, the cache center's tabs, the
 * storage bar and used labels, the masked password, the collect and history edit mode, the
 * share screen's back icon and the older home screen's channel menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The roles whose utv.server.<name> property is set; all four point at the one server, so api,
	 * cms, update and statistics requests share its data file.
	 */
	private static final String[] SERVERS = { "api", "cms", "update", "statistics" };
	private CmsServer server;

	@Before
	public void setUp() throws Exception {
		// Built fresh for each test from the JSON data file; port 0 is passed, and the URL
		// actually used is whatever getBaseUrl reports after start.
		server = new CmsServer(0, new File("stubs/server/data/cms.json"));
		server.start();
		// System properties are global to the JVM, so a test that overrides utv.server.api keeps
		// that value only until the next setUp rewrites it.
		for (String name : SERVERS)
			System.setProperty("utv.server." + name, server.getBaseUrl());
	}

	@After
	public void tearDown() {
		// Properties still name this server after it stops; the next setUp replaces them.
		server.stop();
	}

	@Test
	public void newerVersionDialogOpensTheApkOnConfirmAndJustClosesOnCancel() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Round 0 confirms the dialog and round 1 cancels it, each after a fresh click on the
		// update row, so the second round also covers opening the dialog a second time.
		for (int round = 0; round < 2; round++) {
			settings.findViewById(R.id.act_setting_update).performClick();
			// The update check replies asynchronously: up to 200 rounds of idling the main looper
			// and sleeping 25 ms, about 5 s, until the latest dialog is a showing
			// VersionUpdateDialog.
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
			// getNextStartedActivity takes the intent off the queue, so round 1 sees only what the
			// cancel started, which must be nothing.
			Intent next = shadowOf(settings).getNextStartedActivity();
			if (round == 0) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				// The APK address is expected under the same base URL, so it follows whatever port
				// the server got.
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
		// The agreement text has no id of its own: it is reached as content, then its first child
		// ScrollView, then that view's first child.
		ViewGroup content = (ViewGroup) protocol.findViewById(android.R.id.content);
		TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertEquals(protocol.getString(R.string.utv_protocol), text.getText().toString());
	}

	@Test
	public void passwordStaysMaskedAfterALoginOrRegistration() throws Exception {
		UtvLoginActivity login = Robolectric.buildActivity(UtvLoginActivity.class).setup().get();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Each row holds the user field, password field and submit button, for the login screen
		// and then the registration screen.
		int[][] ids = { { R.id.login_ed_user, R.id.login_ed_pwd, R.id.login_bt_utv },
				{ R.id.regist_ed_user, R.id.regist_ed_pwd, R.id.regist_bt_utv } };
		Activity[] screens = { login, regist };
		for (int i = 0; i < 2; i++) {
			EditText pwd = (EditText) screens[i].findViewById(ids[i][1]);
			((EditText) screens[i].findViewById(ids[i][0])).setText("nobody");
			pwd.setText("secret1");
			screens[i].findViewById(ids[i][2]).performClick();
			// The click starts a request whose input lock lands later, so the field is polled
			// until its input type becomes TYPE_NULL.
			assertTrue(UtvStart.until(() -> pwd.getInputType() == InputType.TYPE_NULL));
			// input is held while the request runs, and a tap on the field gives it back
			assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
			pwd.performClick();
			// The tap restores the password input type, and the transformation is still a
			// PasswordTransformationMethod, so the text stays masked through the whole round.
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
			assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		}
	}

	@Test
	public void collectAndHistoryPagesLeaveEditModeWhenTheListIsReloaded() {
		// One collected and one history row for the same program, so each page loads a non-empty
		// list.
		CollectDao collect = new CollectDao();
		collect.setSourceid("p1002");
		collect.setName("财经报道");
		DatabaseUtil.getInstance().insertCollect(collect);
		HistoryDao history = new HistoryDao();
		history.setSourceid("p1002");
		history.setName("财经报道");
		DatabaseUtil.getInstance().insertHistory(history);
		// Controllers are kept rather than bare activities, so each page can later be driven
		// through pause, stop, restart and resume.
		ActivityController<?>[] pages = { Robolectric.buildActivity(CollectPageActivity.class).setup(),
				Robolectric.buildActivity(HistoryPageActivity.class).setup() };
		int[] bars = { R.id.act_collect_edit_menubar, R.id.act_history_edit_menubar };
		for (int i = 0; i < 2; i++) {
			Activity page = pages[i].get();
			// The menu is built through onCreatePanelMenu into a RoboMenu, as the options panel
			// would; selecting its item 0 enters edit mode, shown by the edit menu bar becoming
			// visible.
			RoboMenu menu = new RoboMenu(page);
			page.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			page.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
			assertEquals(View.VISIBLE, page.findViewById(bars[i]).getVisibility());
			// another screen opens and closes: the list is built anew, out of edit mode
			pages[i].pause().stop().restart().resume();
			// A fresh menu is built after the reload, so its first item's title reflects the state
			// after it, which must be "编辑" again.
			menu = new RoboMenu(page);
			page.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			assertEquals("编辑", menu.getItem(0).getTitle());
			assertFalse(page.findViewById(bars[i]).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void shareScreenClosesFromTheBackIcon() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// the home item carries the action bar's title
		share.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home).setTitle("分享到新浪微薄"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void cacheCenterTabsCarryTheAddedTitles() {
		// Rows left by earlier tests are removed so the row count checked below depends only on
		// the one row added here.
		for (CacheDao c : DatabaseUtil.getInstance().getCacheList())
			DatabaseUtil.getInstance().deleteCache(c);
		CacheDao waiting = new CacheDao();
		waiting.setName("财经报道");
		waiting.setSourceid("p1004");
		waiting.setState("等待中");
		waiting.setDownUrl(server.getBaseUrl() + "/media/program/p1004.mp4");
		DatabaseUtil.getInstance().insertCache(waiting);
		ActivityController<CacheCenterActivity> controller = Robolectric.buildActivity(CacheCenterActivity.class).setup();
		CacheCenterActivity center = controller.get();
		TabPageIndicator indicator = (TabPageIndicator) center.findViewById(R.id.cache_center_indicator);
		// TabPageIndicator keeps its tab views inside a single layout, its child 0.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		// Exactly two tabs, in the order the titles below give.
		assertEquals(2, tabs.getChildCount());
		assertEquals("已完成", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("缓存中", ((TextView) tabs.getChildAt(1)).getText().toString());

		// turned: the rebuilt in-progress tab lists the waiting download again
		controller.recreate();
		// recreate replaces the activity, so the pager is looked up on controller.get() again, not
		// on the old center.
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.cache_center_pager);
		// Stays -1 if no page holds a CacheUNCompleteAdapter list, which fails the check below
		// instead of passing on a missing list.
		int rows = -1;
		// Pages are found by their adapter type, so the check does not rely on the order the pager
		// keeps its children in.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.fragment_cache_list);
			if (list.getAdapter() instanceof CacheUNCompleteAdapter)
				rows = list.getAdapter().getCount();
		}
		assertEquals(1, rows);
	}

	@Test
	public void storageBarAndUsedLabelsShowTheUsedShare() {
		// The bar's width is taken as a share of displayWidth, so that width is fixed before the
		// screen is built.
		UTVGlobal.getInstance().displayWidth = 720;
		// 32000 blocks, 8000 available: three quarters used
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32000, 8000, 8000);
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// 24000 used of 32000 blocks is three quarters, and 720 × 3/4 = 540.
		assertEquals(540, center.findViewById(R.id.personal_cache_memory_available_background).getLayoutParams().width);
		// the used label: 24000 blocks of 4 KB, in both centers
		CacheCenterActivity cache = Robolectric.buildActivity(CacheCenterActivity.class).setup().get();
		// 24000 × 4096 = 98,304,000 bytes, divided by 1024 × 1024 is 93.75, shown with one decimal
		// as 93.8M; both screens use the same label id.
		for (Activity screen : new Activity[] { center, cache })
			assertEquals("93.8M", ((TextView) screen.findViewById(R.id.personal_cache_memory_used_num)).getText().toString());
	}

	@Test
	public void olderHomeMenuListsTheChannelsAndTheSecondShowsItsPrograms() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.navigation_menu_list);
		ListView programs = (ListView) home.findViewById(R.id.home_page_program_list);
		// a collection while the replies are on their way must not lose them
		assertTrue(UtvStart.until(() -> {
			// Collecting on every poll lets a collection run while requests are pending; the three
			// channels and some programs must still arrive.
			System.gc();
			return menu.getAdapter().getCount() == 3 && programs.getAdapter().getCount() > 0;
		}));
		// The sliding menu is opened first, as a user would before tapping a channel row.
		home.getSlidingMenu().showMenu(false);
		// getView builds the row for position 1 and the click goes to that row view itself.
		menu.getAdapter().getView(1, null, menu).performClick();
		assertEquals("音乐频道", home.getSupportActionBar().getTitle());
		// After the switch, row 0's background is transparent, so the first channel no longer
		// appears chosen.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) menu.getAdapter().getView(0, null, menu).getBackground()).getColor());
		// Program ids the music channel is expected to list; the poll waits until the first row is
		// one of them, since until then the list can still hold the first channel's programs.
		List<String> music = Arrays.asList("p2001", "p2002", "p2003");
		assertTrue(UtvStart.until(() -> {
			System.gc();
			return programs.getAdapter().getCount() > 0 && music.contains(
					((HomeProgramAdapter.Program) programs.getAdapter().getItem(0)).getSourceId());
		}));
		// Every row, not just the first, must belong to the music list, so no program of the first
		// channel is mixed in.
		for (int i = 0; i < programs.getAdapter().getCount(); i++)
			assertTrue(music.contains(((HomeProgramAdapter.Program) programs.getAdapter().getItem(i)).getSourceId()));

		// a channel left before its list came: its reply neither shows nor takes the refresh time of the next
		for (int channel : new int[] { 2, 1 }) {
			// Channel 2 is opened and channel 1 right after it, before channel 2's reply can land.
			home.getSlidingMenu().showMenu(false);
			menu.getAdapter().getView(channel, null, menu).performClick();
		}
		// The poll ends once a refresh time is stored under the key "103"; only then are the
		// program rows checked again, and they must still all come from the music list.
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
		// The guide rows must be there, since the live row is searched for among them.
		assertTrue(UtvStart.until(() -> adapter.getCount() > 0));
		// coming back with the player hidden: still one player in the layout
		controller.pause().stop().restart().start().resume();
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.activity_home_page);
		List<LiveVideoPlayerView> players = new ArrayList<LiveVideoPlayerView>();
		// Only direct children of the root frame are counted: a second player there would mean the
		// return added another one.
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof LiveVideoPlayerView)
				players.add((LiveVideoPlayerView) frame.getChildAt(i));
		assertEquals(1, players.size());

		// The loop stops at the first row whose play state is PROGRAM_LIVE; the guide is expected
		// to hold one.
		int live = 0;
		while (adapter.getItem(live).getPlayState() != HomeProgramAdapter.Program.PROGRAM_LIVE)
			live++;
		programs.setSelection(live); // the live row in view, so the player shows over it
		// One second of main-looper time lets the list lay out the selected row before its live
		// icon is clicked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		adapter.getView(live, null, programs).findViewById(R.id.item_program_live_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_remind_ok).performClick(); // on mobile
		// The wake lock taken for playback is kept, to check later that removing the player
		// releases it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The screen is left and returned to while the player plays, before the network checks
		// below.
		controller.pause().stop().restart().start().resume();
		// paused by the user, then on mobile: the reminder confirmed lets the next one through
		players.get(0).pause();
		// The network-change broadcast makes the screen check the connection again; idling
		// delivers it so the reminder dialog is showing when its OK button is tapped.
		home.sendBroadcast(new Intent("com.elnoto.utv.network.change"));
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_remind_ok).performClick();
		// the player removed, as when it completes: the lock taken before leaving is let go
		home.removeLivePlayer();
		assertFalse(lock.isHeld());
		// With the player gone, a second network change is checked through the latest toast's
		// text.
		home.sendBroadcast(new Intent("com.elnoto.utv.network.change"));
		ShadowLooper.idleMainLooper();
		assertEquals("您正在使用2G/3G网络，注意流量哦", ShadowToast.getTextOfLatestToast());

		// every program from the live one on has ended: the mark moves to the last and stays
		for (int i = 0; i < 2; i++) {
			// Two extra rows starting at 00:00:00 are appended, so the last position lies past the
			// live row.
			HomeProgramAdapter.Program ended = new HomeProgramAdapter.Program();
			ended.setStartTime("00:00:00");
			adapter.addItem(ended);
		}
		adapter.notifyDataSetChanged();
		// End times of 00:00:00 from the live row to the end make them all ended; the poll waits
		// until the adapter's timer marks the last row live.
		for (int i = live; i < adapter.getCount(); i++)
			adapter.getItem(i).setEndTime("00:00:00");
		assertTrue(UtvStart.until(() -> adapter.getItem(adapter.getCount() - 1).getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE));

		// the first back press arms the exit for 2 s, and its timer's thread ends then
		assertTrue(UtvStart.backPressTimerEnds(home));
	}

	@Test
	public void olderHomeClosedBeforeTheChannelReplyLeavesItAlone() throws Exception {
		// Channels stored by earlier tests would make the final count non-zero, so the store
		// starts empty.
		clearStoredChannels();
		// Run once with a normal reply and once with a server error; in neither case may the
		// destroyed screen store channels.
		for (int status : new int[] { 200, 500 }) {
			CountDownLatch closed = new CountDownLatch(1);
			CountDownLatch replied = new CountDownLatch(1);
			// holds the channel list, or a server error, until the screen is closed
			HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// A cached pool lets the handler block on the latch without holding up other requests
			// to the gate.
			gate.setExecutor(Executors.newCachedThreadPool());
			gate.createContext("/service/api/", ex -> {
				// The reply body is one channel record with success set to true.
				byte[] body = "{\"record\":[{\"programid\":\"101\",\"name\":\"新闻频道\"}],\"success\":true}".getBytes("UTF-8");
				try {
					closed.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// The length given is the byte count of the UTF-8 body, which is larger than its
				// character count because of the Chinese name.
				ex.sendResponseHeaders(status, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
				// Counted down only after the body is written and the stream closed, so the test
				// knows the client has been sent the whole reply.
				replied.countDown();
			});
			gate.start();
			// Only the api property is overridden; the others still name the CmsServer from setUp.
			System.setProperty("utv.server.api", "http://127.0.0.1:" + gate.getAddress().getPort());
			try {
				// The screen is built, then paused, stopped and destroyed while its channel
				// request is still held.
				Robolectric.buildActivity(HomePageActivity.class).setup().pause().stop().destroy();
				closed.countDown();
				// Waits up to 30 s for the reply to be written once the screen is gone.
				assertTrue(replied.await(30, TimeUnit.SECONDS));
				UtvStart.until(() -> true); // runs the reply once its request has ended
				// Zero rows means the reply, handled after destroy, stored no channels; the call
				// also empties the store for the next status.
				assertEquals(0, clearStoredChannels());
			} finally {
				gate.stop(0);
			}
		}
	}

	/** Empties the menu's channel store (its helper outlives a test); gives the rows it held. */
	private static int clearStoredChannels() {
		ChannelDataBaseHelper helper = ChannelDataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		List<ChannelBean> rows = helper.queryAllChannels();
		helper.deleteChannels(rows);
		helper.close();
		return rows.size();
	}

	@Test
	public void olderHomeWithoutAnErrorViewStaysOpenWithTheServerDown() throws Exception {
		clearStoredChannels();
		// A ServerSocket bound to a free port and closed at once gives a local port with nothing
		// listening, so the channel request fails to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("utv.server.api", "http://127.0.0.1:" + free.getLocalPort());
		}
		Robolectric.buildActivity(HomePageFragmentActivity.class).setup();
		// Waits for exactly one logged failure; a count that jumps past 1 fails the poll.
		assertTrue(UtvStart.until(() -> failures() == 1));
	}

	/** The channel fetches that have failed so far, as the menu logs them. */
	private static long failures() {
		// Counts the entries ShadowLog holds under the tag "UTV======>" whose message equals the
		// fixed failure text.
		return ShadowLog.getLogsForTag("UTV======>").stream().filter(l -> "getProgramList 空数据".equals(l.msg)).count();
	}
}
