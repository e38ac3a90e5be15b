/*
 * Exercises the remind button on an upcoming guide row through the platform AlarmManager as
 * Robolectric shadows it. readyRow builds a one-row HomeProgramAdapter for a PROGRAM_READY program
 * and returns its remind view; remindAndFire clicks it, expects exactly one scheduled alarm, fires
 * that alarm and returns the toast its receiver shows. The clock is moved through SystemClock,
 * which reaches the utils package because @Config instruments it.
 */
package com.elnoto.utv.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.HomeProgramAdapter.Program;

/**
 * A remind click on an upcoming row sets an alarm; when it goes off, its receiver tells which
 * program starts and when.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnoto.utv.utils")
public class ProgramRemindTest {

	private static View readyRow(Activity activity, String start, String name) {
		Program p = new Program();
		p.setStartTime(start);
		p.setEndTime("23:00:00");
		p.setName(name);
		p.setSourceId("s-" + name);
		// The state is set directly rather than derived from a time, so the row is built as
		// upcoming and shows its remind control.
		p.setPlayState(Program.PROGRAM_READY);
		HomeProgramAdapter adapter = new HomeProgramAdapter(activity);
		ArrayList<Program> list = new ArrayList<Program>();
		list.add(p);
		adapter.addData(list);
		// A fresh adapter per call; the returned view is the remind control of its only row.
		return adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.item_program_ready_remind);
	}

	private static String remindAndFire(Activity activity, String start, String name) {
		readyRow(activity, start, name).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The second call in the first test also expects one alarm, so the alarm fired by the
		// first call must no longer be scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling the main looper lets the receiver run and post its toast before the text is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void remindAlarmTellsWhichProgramStartsAndWhen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SystemClock.setCurrentTimeMillis(ProgramGuideTimeTest.today(9, 0, 0));
		// half an hour ahead: the alarm comes ten minutes before the start
		assertEquals("离节目《新闻联播》开始还有10分钟", remindAndFire(activity, "09:30:00", "新闻联播"));
		// five minutes ahead: the alarm comes at the start
		assertEquals("节目《天气预报》马上就要开播了", remindAndFire(activity, "09:05:00", "天气预报"));
	}

	@Test
	public void remindCancelledInItsLastTenMinutesLeavesNoAlarm() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SystemClock.setCurrentTimeMillis(ProgramGuideTimeTest.today(9, 0, 0));
		View remind = readyRow(activity, "09:30:00", "新闻联播");
		// At 09:00 the click sets the alarm ten minutes before the 09:30 start, for 09:20.
		remind.performClick();
		SystemClock.setCurrentTimeMillis(ProgramGuideTimeTest.today(9, 25, 0));
		// At 09:25, inside those last ten minutes and past the alarm's own time, the second click
		// on the same view turns the reminder off.
		remind.performClick();
		// No alarm may remain scheduled, although it was never fired.
		assertEquals(0, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}
}
