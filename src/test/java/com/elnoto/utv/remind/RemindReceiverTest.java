package com.elnoto.utv.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest {

	/** The alarm as HomeProgramAdapter's remind button sets it. */
	private static void setAlarm(Context c, String action, int brodcastId, long delay) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("playerName", "新闻联播");
		intent.putExtra("remindTime", 10);
		intent.putExtra("brodcastId", brodcastId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, brodcastId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
	}

	@Test
	public void remindAlarmsTellWhichProgramStartsAndWhen() {
		Context c = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));

		setAlarm(c, "com.elnoto.utv.remind.brodcast.out", 1, 1200000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals("离节目《新闻联播》开始还有10分钟", ShadowToast.getTextOfLatestToast());

		setAlarm(c, "com.elnoto.utv.remind.brodcast.in", 2, 300000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals("节目《新闻联播》马上就要开播了", ShadowToast.getTextOfLatestToast());
	}
}
