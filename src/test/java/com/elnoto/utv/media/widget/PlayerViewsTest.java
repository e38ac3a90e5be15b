/*
 * Tests the player views and CachePlayerActivity against a clip file that exists only once
 * makeClip writes it, so a play before that fails to open. Tests start, stop, destroy or remove a
 * player and then wait for the Timer thread that UtvStart.timerStartedBy reports, so a ticker that
 * outlives its player fails. Completion callbacks are proxies that count onCompletion. Advancing
 * the main looper 11 s carries playback past the clip's 10 s end.
 */
package com.elnoto.utv.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.CachePlayerActivity;
import com.elnoto.utv.start.UtvStart;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** The player views: playing again after a failure or a stop, their time tickers and the wake lock. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewsTest {

	private Activity activity;
	/**
	 * Set up again before every test. The path is reserved but left without a file until makeClip.
	 */
	private File clip;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// on wifi, so the prompt plays without a mobile-network reminder
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		clip = File.createTempFile("clip", ".mp4");
		// createTempFile reserves a unique name, and deleting the file at once frees the path.
		// deleteOnExit then removes whatever makeClip later writes there.
		clip.delete();
		clip.deleteOnExit();
	}

	private void makeClip() throws Exception {
		// Mode rw creates the file, and setLength sizes it without writing any content.
		try (RandomAccessFile f = new RandomAccessFile(clip, "rw")) {
			f.setLength(1250000); // 10 s at the stand-in's nominal rate
		}
	}

	/**
	 * Each of three views fails first, on a missing clip or the path "nowhere", and then plays the
	 * clip to its end. The shared counter must rise by exactly one per view, so a lost or doubled
	 * completion after the failure shows up.
	 */
	@Test
	public void completionIsReportedWhenPlayingAgainAfterAFailure() throws Exception {
		AtomicInteger done = new AtomicInteger();
		// the program player's retry prompt, once the file it could not open is there
		VideoPlayerView video = new VideoPlayerView(activity);
		video.setVideoCallback(counting(VideoPlayerView.VideoCallback.class, done));
		video.setPlayPath(clip.getPath());
		video.findViewById(R.id.video_prompt_play).performClick();
		ShadowLooper.idleMainLooper();
		makeClip();
		video.findViewById(R.id.video_prompt_fail).performClick();
		// 11 s passes the clip's 10 s, so exactly one completion is due.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(1, done.get());
		video.stop();

		LiveVideoPlayerView live = new LiveVideoPlayerView(activity);
		live.setPlayCompleteCallback(counting(LiveVideoPlayerView.PlayCompleteCallback.class, done));
		live.startPlayerLive("nowhere");
		ShadowLooper.idleMainLooper();
		// Stopping after the failed start and then starting on the clip: isVideoStop must read
		// false at once, so a new start clears the stopped state.
		live.stop();
		live.startPlayerLive(clip.getPath());
		assertFalse(live.isVideoStop());
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(2, done.get());

		CMSLiveVideoPlayerView cms = new CMSLiveVideoPlayerView(activity);
		cms.setPlayCompleteCallback(counting(CMSLiveVideoPlayerView.PlayCompleteCallback.class, done));
		cms.startPlayerLive("nowhere");
		ShadowLooper.idleMainLooper();
		cms.stop();
		cms.startPlayerLive(clip.getPath());
		assertFalse(cms.isVideoStop());
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(3, done.get());
	}

	/**
	 * Checks that a player's ticker ends when its screen closes, when playback ends, and when stop
	 * is called. It also checks that stop releases the wake lock and that a seek still works after
	 * an .flv path was set first.
	 */
	@Test
	public void stopEndsTheTickerAndTheWakeLockAndAnFlvPathLeavesTheNextOneSeekable() throws Exception {
		makeClip();
		// the cache player left while playing, and played to its end
		Intent intent = new Intent().putExtra("playerPath", clip.getPath()).putExtra("playerName", "财经报道");
		ActivityController<CachePlayerActivity> left = Robolectric.buildActivity(CachePlayerActivity.class, intent);
		// timerStartedBy runs setup and returns the Timer thread it started; destroying the screen
		// mid-play must let that thread end.
		Thread leftTicker = UtvStart.timerStartedBy(left::setup);
		left.pause().stop().destroy();
		assertTrue(UtvStart.until(() -> !leftTicker.isAlive()));
		// A second screen plays the clip to its end without being stopped, and its ticker must end
		// too.
		Thread endedTicker = UtvStart.timerStartedBy(Robolectric.buildActivity(CachePlayerActivity.class, intent)::setup);
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertTrue(UtvStart.until(() -> !endedTicker.isAlive()));

		VideoPlayerView video = new VideoPlayerView(activity);
		video.setPlayPath("a.flv");
		video.setPlayPath(clip.getPath());
		Thread videoTicker = UtvStart.timerStartedBy(() -> video.findViewById(R.id.video_prompt_play).performClick());
		// Starting play takes the latest wake lock, and stop must release it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		ShadowLooper.idleMainLooper();
		video.seekToPosition(5000);
		// The check is >= because playback may already have moved past the 5000 ms target.
		assertTrue(video.getCurrentPosition() >= 5000);
		video.stop();
		assertFalse(lock.isHeld());
		assertTrue(UtvStart.until(() -> !videoTicker.isAlive()));
	}

	/**
	 * Runs the same sequence over both program views through method references to their own
	 * methods.
	 */
	@Test
	public void programViewsBuildStartTwiceSeekAfterAnFlvAndEndTheirTickerWhenRemoved() throws Exception {
		makeClip();
		ProgramPlayerView program = new ProgramPlayerView(activity);
		play(program, program::setPlayPath, program::startPlayer, program::seekToPosition, program::getCurrentPosition);
		CMSProgramPlayerView cms = new CMSProgramPlayerView(activity);
		play(cms, cms::setPlayPath, cms::startPlayer, cms::seekToPosition, cms::getCurrentPosition);
	}

	/**
	 * Starts twice on the clip after an .flv path. The first start's ticker must end and the
	 * loading prompt must be hidden. A seek to 5000 ms must hold, and removing the view from its
	 * parent must end the second ticker.
	 */
	private void play(ViewGroup view, Consumer<String> path, Runnable start, IntConsumer seek, IntSupplier position)
			throws Exception {
		activity.setContentView(view);
		path.accept("a.flv");
		path.accept(clip.getPath());
		Thread first = UtvStart.timerStartedBy(start);
		Thread second = UtvStart.timerStartedBy(start);
		// The first ticker must end on its own, so two starts leave only one running.
		assertTrue(UtvStart.until(() -> !first.isAlive()));
		ShadowLooper.idleMainLooper();
		// prepared: the loading prompt is gone
		assertEquals(View.GONE, view.findViewById(R.id.video_prompt_container).getVisibility());
		seek.accept(5000);
		assertTrue("at " + position.getAsInt(), position.getAsInt() >= 5000);
		((ViewGroup) view.getParent()).removeView(view);
		assertTrue(UtvStart.until(() -> !second.isAlive()));
	}

	/** A callback that counts its onCompletion calls and ignores the rest. */
	private static <T> T counting(Class<T> type, AtomicInteger completions) {
		// Every call returns null, which suits callback interfaces whose methods return void.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("onCompletion"))
				completions.incrementAndGet();
			return null;
		}));
	}
}
