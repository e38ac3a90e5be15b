/*
 * Launches the app through UtvStart, follows the splash screen to HomeTabPageActivity, and checks
 * the home page against the data file the CmsServer serves. One test runs with the server up: it
 * checks the tabs, the global channel id, the single live program, and how the live mark moves
 * when programs end. The other starts with nothing on the cms port, expects the error view, then
 * starts the server on that same port and taps to load again. A StatisticsServer runs in both
 * tests, and pointServers sets both addresses before launch.
 */
package com.elnoto.utv.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.HomeTabPageActivity;
import com.elnoto.utv.activity.SplashActivity;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.stub.CmsServer;
import com.elnoto.utv.stub.StatisticsServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the launcher the app reaches the tab home page of the stand-in's channels. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	/**
	 * Both the server and channelNames read this file, so the expected tab titles come from the
	 * same data the app receives.
	 */
	private static final File DATA = new File("stubs/server/data/cms.json");

	private CmsServer cms;
	private StatisticsServer statistics;

	@After
	public void tearDown() {
		// cms can be null if the server-down test fails before starting it; statistics is started
		// first in both tests.
		if (cms != null)
			cms.stop();
		statistics.stop();
	}

	private static List<String> channelNames() throws Exception {
		// The expected tab titles are each entry's name under "channels", in file order.
		JSONArray channels = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8")).getJSONArray("channels");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < channels.length(); i++)
			names.add(channels.getJSONObject(i).getString("name"));
		return names;
	}

	private Activity home() throws Exception {
		// launch must open SplashActivity, and following it must land on the tabs page.
		Activity splash = UtvStart.launch();
		assertEquals(SplashActivity.class, splash.getClass());
		Activity home = UtvStart.follow(splash);
		assertEquals(HomeTabPageActivity.class, home.getClass());
		return home;
	}

	private static boolean listed(Activity home) {
		// The list counts only once it has an adapter and a row; the null checks cover the time
		// before it is built.
		ListView list = UtvStart.programList(home);
		return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
	}

	@Test
	public void launcherReachesTabsOfEveryChannelWithTodaysLiveProgram() throws Exception {
		cms = new CmsServer(0, DATA);
		cms.start();
		statistics = StatisticsServer.start(0);
		UtvStart.pointServers(cms.getBaseUrl(), statistics.address());

		Activity home = home();
		assertTrue(UtvStart.until(() -> listed(home)));
		assertEquals(channelNames(), UtvStart.tabs(home));
		// the program player's read page asks for the channel shown
		assertEquals("101", UTVGlobal.getInstance().ChannelId);

		ListView list = UtvStart.programList(home);
		// Times are compared as strings, which matches clock order for zero-padded values like
		// "09:30:00" against "10:00:00".
		String now = LocalTime.now().toString();
		int live = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HomeProgramAdapter.Program p = (HomeProgramAdapter.Program) list.getAdapter().getItem(i);
			if (p.getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE) {
				assertEquals("one live program", -1, live);
				live = i;
				// A live program started at or before now and ends after now, unless its end wraps
				// past midnight to "00:…", which compares as smaller.
				assertTrue(p.getStartTime().compareTo(now) <= 0 && (now.compareTo(p.getEndTime()) < 0 || p.getEndTime().startsWith("00:")));
			}
		}
		assertTrue(live >= 0);
		View row = list.getAdapter().getView(live, null, list);
		// The live row's title ends with the live suffix.
		assertTrue(((TextView) row.findViewById(R.id.item_program_live_name)).getText().toString().endsWith("(正在直播)"));

		// back after every program left in the list has ended: the last one is marked live
		HomeProgramAdapter adapter = (HomeProgramAdapter) list.getAdapter();
		// A program starting 23:59:00 is appended as READY. Setting every end from the live row
		// onward to midnight marks them all as over, after which the adapter must make the last
		// one live and the one before it BACK.
		HomeProgramAdapter.Program late = new HomeProgramAdapter.Program(HomeProgramAdapter.Program.PROGRAM_READY);
		late.setName("晚间新闻");
		late.setStartTime("23:59:00");
		adapter.addItem(late);
		for (int i = live; i < adapter.getCount(); i++)
			adapter.getItem(i).setEndTime("00:00:00");
		assertTrue(UtvStart.until(() -> adapter.getItem(adapter.getCount() - 1).getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE));
		assertEquals(HomeProgramAdapter.Program.PROGRAM_BACK, adapter.getItem(adapter.getCount() - 2).getPlayState());
		// the first back press arms the exit for 2 s, and its timer's thread ends then
		assertTrue(UtvStart.backPressTimerEnds(home));
	}

	@Test
	public void serverDownShowsTheErrorViewAndATapLoadsAgain() throws Exception {
		int port;
		// The port is reserved and then closed, so the first load is refused. The server is later
		// started on that same port, so the retry reaches it without repointing.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		statistics = StatisticsServer.start(0);
		UtvStart.pointServers("http://127.0.0.1:" + port, statistics.address());

		Activity home = home();
		ViewGroup failure = (ViewGroup) home.findViewById(R.id.act_tab_home_failure_container);
		assertTrue(UtvStart.until(() -> failure.getChildCount() > 0));
		// No tabs are built while the channel list has failed.
		assertTrue(UtvStart.tabs(home).isEmpty());

		cms = new CmsServer(port, DATA);
		cms.start();
		View error = failure.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		error.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		error.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));

		assertTrue(UtvStart.until(() -> listed(home)));
		assertEquals(channelNames(), UtvStart.tabs(home));
		// A successful reload must also remove the error view.
		assertEquals(0, failure.getChildCount());
	}
}
