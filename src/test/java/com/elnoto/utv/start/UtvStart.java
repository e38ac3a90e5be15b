/*
 * Drives one host-side Robolectric run of the app and reads back what it shows. A single waiting
 * loop, until, serves follow, backPressTimerEnds and the test. Each round idles the main looper,
 * tests a condition and sleeps, and the whole wait is bounded by 30 s of wall time. tabs and
 * programList read the screen by walking the view tree depth first from a known id. pointServers
 * must run before launch, and the system properties it sets are process-wide.
 */
package com.elnoto.utv.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.stub.CmsServer;
import com.elnoto.utv.stub.StatisticsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: starts the stand-in servers on loopback, points ServerSetting at them, and does the
 * host's part of starting the app in Robolectric (the app's own Application comes from the
 * manifest): builds the launcher activity of the manifest's launcher intent, lets the main looper
 * and the network answers run, and follows each activity it starts. Then it prints what the home
 * screen shows and writes a screenshot to target/home-screen.png. Not a test: run it with
 * {@code mvn -B -q test -Dtest=UtvStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtvStart {

	/** Points every server of ServerSetting at the stand-ins (or, with null, at a closed port). */
	public static void pointServers(String cms, String statistics) {
		for (String name : new String[] { "api", "cms", "update", "media", "pms" })
			System.setProperty("utv.server." + name, cms);
		System.setProperty("utv.server.live", cms.replace("http:", "rtmp:"));
		System.setProperty("utv.server.statistics", statistics);
		System.setProperty("utv.server.feedback", statistics);
	}

	/** Builds the activity that answers the manifest's launcher intent. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return start(Class.forName(info.activityInfo.name), main);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Class<?> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the views are attached
		// when this returns; the cast is unchecked because the class is found by name.
		return Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
	}

	/** Runs the main looper and waits for the activity to start another, then starts that one. */
	public static Activity follow(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the shadow's queue, so its answer is kept in
		// the array rather than asked for twice; on timeout next[0] stays null.
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(Class.forName(next[0].getComponent().getClassName()), next[0]);
	}

	/**
	 * Runs the main looper until done holds, for at most 30 s; the looper is only run while no
	 * HTTP request thread is busy, since loopj's retries and the looper share Robolectric's clock.
	 */
	public static boolean until(BooleanSupplier done) throws InterruptedException {
		// The deadline uses the wall clock because Robolectric's clock does not advance by itself.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			if (!requestRunning()) {
				ShadowLooper.idleMainLooper();
				if (done.getAsBoolean())
					return true;
			}
			Thread.sleep(20);
		}
		// One last test without idling, so a timeout gives false rather than an exception.
		return done.getAsBoolean();
	}

	/** Presses back once and waits for the timer thread that the press starts to end. */
	public static boolean backPressTimerEnds(Activity screen) throws InterruptedException {
		Thread timer = timerStartedBy(screen::onBackPressed);
		return until(() -> !timer.isAlive());
	}

	/** Runs start and returns the last Timer thread it began (their numbers count up). */
	public static Thread timerStartedBy(Runnable start) {
		// getAllStackTraces builds a new map on each call, so this key set is a snapshot taken
		// before start runs.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		start.run();
		Thread last = null;
		// The highest N among the new Timer-N threads wins, because java.util.Timer numbers its
		// default thread names from one counter: with Timer-3 and Timer-4 both new, Timer-4 is
		// returned. A timer that already ended inside start is not seen.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t) && (last == null || number(t) > number(last)))
				last = t;
		assertNotNull("no timer started", last);
		return last;
	}

	private static int number(Thread timer) {
		return Integer.parseInt(timer.getName().substring("Timer-".length()));
	}

	private static boolean requestRunning() {
		// Any thread with a frame in a class under this name prefix counts, nested classes
		// included.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest"))
					return true;
		return false;
	}

	/** The titles of the home screen's channel tabs. */
	public static List<String> tabs(Activity home) {
		List<String> titles = new ArrayList<String>();
		// Texts are gathered depth first in child order, so they follow the layout; a tab holding
		// two TextViews gives two entries.
		texts(home.findViewById(R.id.act_tab_home_indicator), titles);
		return titles;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The program list of the page shown now. */
	public static ListView programList(Activity home) {
		List<View> found = new ArrayList<View>();
		collect(home.findViewById(R.id.act_tab_home_pager), found);
		// Several pages may each hold a list with this id. The first one with any part visible on
		// screen is taken as the shown page, and null means none is laid out yet.
		for (View v : found)
			if (v.getGlobalVisibleRect(new android.graphics.Rect()))
				return (ListView) v;
		return null;
	}

	private static void collect(View v, List<View> out) {
		if (v.getId() == R.id.fragment_home_video_list)
			out.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		CmsServer cms = new CmsServer(0, new File("stubs/server/data/cms.json"));
		cms.start();
		StatisticsServer statistics = StatisticsServer.start(0);
		try {
			pointServers(cms.getBaseUrl(), statistics.address());
			Activity splash = launch();
			System.out.println("launcher: " + splash.getClass().getName());
			Activity home = follow(splash);
			System.out.println("home: " + home.getClass().getName());
			// The list is looked up afresh each round because the page, list and adapter change
			// while the looper runs; until's result is ignored, so after a timeout the run goes on
			// with whatever is shown.
			until(() -> programList(home) != null && programList(home).getAdapter() != null
					&& programList(home).getAdapter().getCount() > 0);
			System.out.println("channel tabs: " + tabs(home));
			ListView list = programList(home);
			if (list != null && list.getAdapter() != null) {
				System.out.println("first channel's programs today:");
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// The cast expects every item to be a HomeProgramAdapter.Program.
					HomeProgramAdapter.Program p = (HomeProgramAdapter.Program) list.getAdapter().getItem(i);
					System.out.println("  " + p.getStartTime() + " - " + p.getEndTime() + "  " + p.getName()
							+ (p.getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE ? "   <- live now" : ""));
				}
			}
			View screen = home.getWindow().getDecorView();
			// 360 by 640 dp at xhdpi's factor of 2 gives a 720 by 1280 pixel bitmap, and NATIVE
			// graphics mode makes draw really paint into it.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File png = new File("target/home-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			// Runs even when a step above throws.
			cms.stop();
			statistics.stop();
		}
	}
}
