/*
 * Destroys an activity that holds all four video controllers and checks they let go of shared
 * resources. None may stay registered on the default EventBus, and no Timer thread that was absent
 * when the test began may keep running. The set of threads is taken before any controller exists,
 * so only threads started since then count.
 */
package com.elnoto.utv.media.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;
import com.elnoto.utv.start.UtvStart;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ControllerTeardownTest {

	/** A closed screen's controllers leave the key-event bus, and their hide countdowns' Timer threads end. */
	@Test
	public void closedScreenLetsGoOfItsControllers() throws Exception {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = screen.get();
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		LiveVideoController live = new LiveVideoController(activity);
		// startControllerLogic runs on the live controller only, before it joins the layout.
		live.startControllerLogic();
		View[] controllers = { new CacheVideoController(activity), new HorizontalVideoController(activity), live,
				new PortraitVideoController(activity) };
		FrameLayout root = new FrameLayout(activity);
		for (View c : controllers)
			root.addView(c);
		activity.setContentView(root);

		screen.pause().stop().destroy();
		for (View c : controllers)
			assertFalse(EventBus.getDefault().isRegistered(c));
		// java.util.Timer names its threads with a "Timer-" prefix. Polling lets them end some
		// time after the screen closes rather than at once.
		assertTrue(UtvStart.until(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("Timer-"))
					return false;
			return true;
		}));
	}
}
