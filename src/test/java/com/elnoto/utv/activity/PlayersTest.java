/*
 * Tests the program and live players under Robolectric, each against a local CMS stub serving
 * cms.json and a statistics stub, both on free ports, with the app pointed at them through
 * UtvStart. setUp also makes the active connection wifi so no mobile-data reminder blocks
 * playback; the listen-mode test switches to mobile to get that reminder. Where a screen exposes
 * nothing, private fields are read by reflection.
 */
package com.elnoto.utv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.media.widget.AudioSeekBar;
import com.elnoto.utv.start.UtvStart;
import com.elnoto.utv.stub.CmsServer;
import com.elnoto.utv.stub.StatisticsServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The program player coming back from sharing and in listen mode, and the live player's volume
 * key, hide timer, collect and program switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/**
	 * Started fresh for each test on port 0, i.e. any free port, and stopped in tearDown.
	 */
	private CmsServer cms;
	private StatisticsServer statistics;

	@Before
	public void setUp() throws Exception {
		cms = new CmsServer(0, new File("stubs/server/data/cms.json"));
		cms.start();
		// Receives the app's statistics uploads, so sends triggered by the screens reach a local
		// server.
		statistics = StatisticsServer.start(0);
		// Must run before any activity is built, so every request made during setup goes to the
		// stubs.
		UtvStart.pointServers(cms.getBaseUrl(), statistics.address());
		// on wifi, so no mobile-network reminder holds the players back
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A connected wifi network with subtype 0, which NetworkTypeUtility reports as "wifi".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		// Runs after every test, passing or failing, so the stubs' ports and threads do not pile
		// up.
		cms.stop();
		statistics.stop();
	}

	@Test
	public void backFromSharingTheVideoGoesOnWhereItWas() throws Exception {
		// Deleted when the JVM exits; only its length is set and its bytes stay zero.
		File video = File.createTempFile("program", ".mp4");
		video.deleteOnExit();
		try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
			f.setLength(1250000); // 10 s at the stand-in's nominal rate
		}
		Intent intent = new Intent().putExtra("playerPath", video.getPath()).putExtra("playerName", "财经报道")
				.putExtra("playerSouceid", "p1002");
		ActivityController<ProgramPlayerActivity> controller = Robolectric.buildActivity(ProgramPlayerActivity.class, intent).setup();
		ProgramPlayerActivity player = controller.get();
		// Advances the main looper by 3 s of scheduled time, so playback reaches about 3000 ms
		// before the share.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		RoboMenu menu = new RoboMenu(player);
		// The activity fills the RoboMenu itself; the loop selects the item titled 分享, and with no
		// such title nothing is selected and no dialog appears.
		player.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++)
			if ("分享".equals(menu.getItem(i).getTitle()))
				player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_sina).performClick();
		// Sharing to the chosen target must start ShareActivity before the player goes to the
		// background.
		assertEquals(ShareActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		// The full pause, stop, restart and resume cycle the player sees when the user comes back
		// from ShareActivity.
		controller.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		int position = ((BVideoView) player.findViewById(R.id.utv_baidu_video_view)).getCurrentPosition();
		// At least 3000 ms means playback went on from where it was rather than starting again at
		// 0.
		assertTrue("resumed at " + position, position >= 3000);
	}

	@Test
	public void listenModeKeepsToTheMusicAfterTheFetchAndTheMobileReminder() throws Exception {
		// without a play path the video is fetched by source id; listen mode starts no video view
		Intent intent = new Intent().putExtra("isListen", true).putExtra("playerName", "音乐现场")
				.putExtra("playerSouceid", "p2003");
		ActivityController<ProgramPlayerActivity> listen = Robolectric.buildActivity(ProgramPlayerActivity.class, intent).setup();
		ProgramPlayerActivity player = listen.get();
		// until polls until a history row for p2003 exists, i.e. the fetch by source id has
		// finished and been recorded.
		assertTrue(UtvStart.until(() -> DatabaseUtil.getInstance().isHistoryExist("p2003")));
		assertNull(player.findViewById(R.id.utv_baidu_video_view));
		// turned to landscape, the first back only returns to portrait
		RuntimeEnvironment.setQualifiers("+land");
		// Delivers the landscape qualifier to the running activity as a configuration change.
		listen.configurationChange();
		player.onBackPressed();
		// Still running, since in landscape the back press only returns to portrait.
		assertFalse(player.isFinishing());

		// with a play path on a mobile network, the reminder can be cancelled
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Mobile network from here on, so the next player must ask before playing a path.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		intent.putExtra("playerPath", cms.getBaseUrl() + "/media/p2003.mp4");
		// A second player with the same intent, now carrying a playerPath, which raises the
		// reminder dialog.
		Robolectric.buildActivity(ProgramPlayerActivity.class, intent).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_remind_cancel).performClick();
		// Cancel must dismiss the reminder.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void liveVolumeKeyShowsTheNewLevelAndTheHideTimerEndsWithTheScreen() throws Exception {
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// Volume 7, so one press of the up key should give 8.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Only the scheme changes to rtmp; host and port stay the CMS stub's.
		Intent intent = new Intent().putExtra("playPath", cms.getBaseUrl().replace("http:", "rtmp:") + "/live/101")
				.putExtra("title", "新闻联播");
		ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
		LivePlayerActivity live = controller.get();
		// Idles for BUFF_TIME so the buffering delay passes and playback, with its hide timer,
		// starts.
		ShadowLooper.idleMainLooper(LivePlayerActivity.BUFF_TIME, TimeUnit.MILLISECONDS);
		live.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The seek bar shows the volume as a percentage of the maximum with integer division, e.g.
		// a maximum of 15 gives 8 * 100 / 15 = 53.
		assertEquals(8 * 100 / max, ((AudioSeekBar) live.findViewById(R.id.act_live_player_volume_progress)).getProgress());

		// playing started the controller's hide timer; closing the screen cancels it
		controller.pause().stop().destroy();
		// Read by reflection, since the activity offers no getter for its timer.
		Field timer = LivePlayerActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(live)).schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the hide timer outlives the screen");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void liveProgramSwitchInLandscapeKeepsThePlayerOnTheChannel() throws Exception {
		// Starts the app and follows the splash screen through to the home screen.
		Activity home = UtvStart.follow(UtvStart.launch());
		// Waits until the home screen's program list and its adapter exist.
		assertTrue(UtvStart.until(() -> UtvStart.programList(home) != null && UtvStart.programList(home).getAdapter() != null));
		ListView list = UtvStart.programList(home);
		HomeProgramAdapter adapter = (HomeProgramAdapter) list.getAdapter();
		int live = 0;
		// Stops at the first program in its live state; the stub data must contain one, or getItem
		// runs past the list.
		while (adapter.getItem(live).getPlayState() != HomeProgramAdapter.Program.PROGRAM_LIVE)
			live++;
		// Clicking the row's live icon starts LivePlayerActivity, and that intent is reused to
		// build the player.
		adapter.getView(live, null, list).findViewById(R.id.item_program_live_icon).performClick();
		Intent start = shadowOf(home).getNextStartedActivity();
		ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class, start).setup();
		// collecting stores the live program, so that 我的收藏 lists it
		controller.get().findViewById(R.id.act_live_player_button_collect).performClick();
		// The collect button must store the live program's source id.
		assertTrue(DatabaseUtil.getInstance().isCollectExist(adapter.getItem(live).getSourceId()));

		// the live program ends: the fragment's timer switches to the next one
		HomeProgramAdapter.Program ending = adapter.getItem(live);
		// When the live program is the last of the day there is no item after it, so a next
		// program is appended for the switch to land on.
		if (live == adapter.getCount() - 1) {
			// in the day's last slot the next program is tomorrow's first, as the next day's list gives it
			HomeProgramAdapter.Program first = adapter.getItem(0);
			HomeProgramAdapter.Program tomorrow = new HomeProgramAdapter.Program(HomeProgramAdapter.Program.PROGRAM_READY);
			tomorrow.setName(first.getName());
			tomorrow.setStartTime(ending.getStartTime());
			tomorrow.setEndTime("23:59:59");
			adapter.addItem(tomorrow);
		}
		// An end time equal to the start time makes the live slot already over, so the fragment's
		// timer moves on without waiting.
		ending.setEndTime(ending.getStartTime());
		String next = adapter.getItem(live + 1).getName();
		TextView title = (TextView) controller.get().findViewById(R.id.act_live_player_title);
		// Polls until the running player's title shows the next program's name, proving the player
		// followed the channel's schedule.
		assertTrue(UtvStart.until(() -> next.equals(title.getText().toString())));

		controller.pause().stop().restart().resume();
		// A background and foreground round trip in landscape must leave the player open on the
		// channel.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(controller.get().isFinishing());
	}
}
