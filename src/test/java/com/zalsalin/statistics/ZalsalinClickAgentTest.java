package com.zalsalin.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.SystemClock;

import com.elnoto.utv.activity.AboutPageActivity;
import com.elnoto.utv.stub.StatisticsServer;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.dao.net.FeedbackDao;
import com.zalsalin.statistics.dao.net.PolicyDao;
import com.zalsalin.statistics.dao.net.UploadDao;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.database.DatabaseHelper;
import com.zalsalin.statistics.database.table.FeedbackTable;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.policy.PolicyConst.IReportPolicy;
import com.zalsalin.statistics.policy.PolicyConst.ISdkSwitch;
import com.zalsalin.statistics.policy.PolicyManage;
import com.zalsalin.statistics.session.SessionManage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ZalsalinClickAgentTest {

	private Context ctx;
	private StatisticsServer server;

	@Before
	public void setUp() throws Exception {
		// the SDK's singletons outlive a test in Robolectric's sandbox
		reset(DatabaseHelper.class, "singleton");
		reset(HeaderData.class, "instance");
		reset(PolicyBean.class, "instance");
		reset(SessionManage.class, "instance");
		// awaitReport waits for this slot to be null, so a value left by an earlier test could
		// keep it waiting until it times out.
		PolicyManage.reportArr[0] = null;
		ctx = RuntimeEnvironment.getApplication();
		// on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		server = StatisticsServer.start(0);
		System.setProperty("utv.server.statistics", server.address());
		// the online policy was just fetched; the test sets its own
		SettingUtility.setUpdateConfigTime(ctx, SystemClock.elapsedRealtime());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void reset(Class<?> c, String field) throws Exception {
		// getDeclaredField sees only fields declared on c itself; set(null, null) needs a static
		// field, and a static final one throws IllegalAccessException.
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private void policy(int reportPolicy, int sdkSwitch) {
		// The policy is given as JSON shaped like an online answer, so each test picks its own
		// report policy and SDK switch.
		PolicyBean.jsonToBean(ctx, "{\"respCode\":\"0000\",\"report_policy\":" + reportPolicy
				+ ",\"sdk_switch\":" + sdkSwitch + ",\"point_send\":\"\"}");
	}

	private List<String> column(String sql, String... args) {
		// getString turns numbers into their text, so a duration of 0 comes back as "0"; no rows
		// gives an empty list.
		Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return out;
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// done is checked first and then every 50 ms, and the test fails once 10 s of wall time
		// pass with done still false.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private void awaitReport() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the slot is null; if no report has begun yet, this holds at once and
				// the wait returns immediately.
				return PolicyManage.reportArr[0] == null;
			}
		});
	}

	@Test
	public void visitIsRecordedAndSessionEndsWhenAppLeavesForeground() throws Exception {
		policy(IReportPolicy.BATCH_BY_INTERVAL, ISdkSwitch.SDK_OFF); // store, don't send
		ActivityController<AboutPageActivity> first = Robolectric.buildActivity(AboutPageActivity.class).setup();
		List<String> sessions = column("select session_id from launch");
		assertEquals(1, sessions.size());
		String sid = sessions.get(0);
		assertEquals(sid, SessionManage.getInstance().onEventGetSessionValue(ctx));

		// moving to another screen keeps the session
		first.pause();
		// second is set up between first's pause and stop, the order Android uses when one screen
		// opens another, so the app is never left without a screen in the foreground.
		ActivityController<AboutPageActivity> second = Robolectric.buildActivity(AboutPageActivity.class).setup();
		first.stop();
		assertEquals(1, column("select _id from launch").size());
		assertEquals(0, column("select _id from terminate").size());
		assertEquals(AboutPageActivity.class.getName(),
				column("select actv_name from activities where session_id = ?", sid).get(0));

		// leaving the app closes it
		second.pause().stop();
		// Rows are ordered by _id, so index 1 is second's row, which was written after first's.
		assertEquals(AboutPageActivity.class.getName(), column("select actv_name from activities order by _id").get(1));
		// The duration is only checked to be non-negative, since Robolectric's clock may not move
		// between resume and pause.
		assertTrue(Long.parseLong(column("select duration from activities order by _id").get(1)) >= 0);
		assertEquals(sid, column("select session_id from terminate where isover = 1").get(0));
		assertEquals("", SessionManage.getInstance().onEventGetSessionValue(ctx));
	}

	@Test
	public void sendNowUploadsPendingRowsAndDeletesExactlyThem() throws Exception {
		// the stand-in's policy is "send now", fetched on a mobile network without extra info
		Shadows.shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
		PolicyDao.getNetPolicy(ctx);
		assertEquals(IReportPolicy.BATCH_AT_NOW, PolicyBean.getInstance(ctx).getReport_policy());
		assertEquals("utv_appkey", new JSONObject(server.strategyRequests().get(0)).getString("appkey"));
		policy(IReportPolicy.BATCH_AT_NOW, ISdkSwitch.SDK_ON);
		Robolectric.buildActivity(AboutPageActivity.class).setup().pause();
		awaitReport();
		assertEquals(1, server.logs().size());
		JSONObject body = new JSONObject(server.logs().get(0)).getJSONObject("body");
		assertEquals(AboutPageActivity.class.getName(), body.getJSONArray("activities").getJSONObject(0).getString("actv_name"));
		assertEquals(1, body.getJSONArray("launch").length());
		assertEquals("utv_appkey", new JSONObject(server.logs().get(0)).getJSONObject("header").getString("appkey"));
		// union all counts both tables' ids together, so 0 shows that both tables were emptied by
		// the upload.
		assertEquals(0, column("select _id from launch union all select _id from activities").size());

		// a row written while a report is on its way stays for the next one
		DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("insert into error(context) values ('one')");
		// getLogData snapshots the pending rows before 'two' is inserted, so data holds only
		// 'one'; delLogMap then deletes just that row, leaving [two].
		String data = GenerLogJson.getLogData(ctx);
		DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("insert into error(context) values ('two')");
		assertTrue(UploadDao.uploadLog(ctx, data));
		GenerLogJson.delLogMap(ctx);
		assertEquals("[two]", column("select context from error").toString());
	}

	@Test
	public void failedUploadKeepsRows() throws Exception {
		policy(IReportPolicy.BATCH_AT_NOW, ISdkSwitch.SDK_ON);
		// The server is stopped before the visit, so its report fails and the rows must survive.
		server.stop();
		Robolectric.buildActivity(AboutPageActivity.class).setup().pause();
		awaitReport();
		assertEquals(1, column("select _id from activities").size());
		assertEquals(1, column("select _id from launch").size());

		// and a later report sends them
		server = StatisticsServer.start(0);
		System.setProperty("utv.server.statistics", server.address());
		// Starts the second report directly, without another visit.
		PolicyManage.checkPolicyReport(ctx, IReportPolicy.BATCH_AT_NOW);
		awaitReport();
		assertEquals(1, server.logs().size());
		assertEquals(0, column("select _id from activities").size());
	}

	@Test
	public void feedbackIsSentOrKeptWhenItCannotBe() throws Exception {
		FeedbackTable fb = new FeedbackTable();
		fb.setContent("picture freezes");
		fb.setEmail("a@b.example");
		FeedbackDao.uploadFeedback(ctx, fb);
		// The send is polled for rather than assumed to be done when uploadFeedback returns.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.feedbacks().size() == 1;
			}
		});
		assertEquals("picture freezes", new JSONObject(server.feedbacks().get(0)).getJSONObject("feedback").getString("content"));

		server.stop();
		FeedbackDao.uploadFeedback(ctx, fb);
		// With the server down, the same feedback is expected to be stored as one row of the
		// feedback table instead.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return column("select content from feedback").size() == 1;
			}
		});
		assertEquals("a@b.example", column("select email from feedback").get(0));
	}
}
