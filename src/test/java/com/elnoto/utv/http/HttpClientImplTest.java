/*
 * Runs the app's HTTP client calls end to end against a local CmsServer, which setUp starts on a
 * free port before every test and which also backs the api, cms and update server properties. Each
 * call is handed a Result, which records the callbacks in the order they arrive and keeps the
 * payload. await then blocks until a success or failure arrives, after which the test checks the
 * reply, either raw or parsed through ResponseParser. The later tests drive real fragments on a
 * Robolectric FragmentActivity and poll their views with until, because the replies arrive off the
 * main thread.
 */
package com.elnoto.utv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.UserInfoActivity;
import com.elnoto.utv.adapter.CommentAdapter;
import com.elnoto.utv.database.ChannelDataBaseHelper;
import com.elnoto.utv.fragment.ProgramCommentFragment;
import com.elnoto.utv.fragment.ProgramRecommendFragment;
import com.elnoto.utv.http.bean.BaseNetJsonBean;
import com.elnoto.utv.http.bean.CMSChannelListBean;
import com.elnoto.utv.http.bean.CMSCommentBean;
import com.elnoto.utv.http.bean.CMSCommentListBean;
import com.elnoto.utv.http.bean.CMSEpgBean;
import com.elnoto.utv.http.bean.CMSEpgListBean;
import com.elnoto.utv.http.bean.ChannelBean;
import com.elnoto.utv.http.bean.ChannelListBean;
import com.elnoto.utv.http.bean.EpgListBean;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.CMSAsyncHttpClientImpl;
import com.elnoto.utv.http.impl.ResponseParser;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.start.UtvStart;
import com.elnoto.utv.stub.CmsServer;
import com.elnoto.utv.utils.SPFSaveUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** AsyncHttpClientImpl and CMSAsyncHttpClientImpl, called as the screens call them, against the stand-in CMS. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientImplTest {

	/**
	 * setUp creates this server and tearDown stops it, so every test starts against its own
	 * running server.
	 */
	private CmsServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 leaves the choice of port to the server, which is why the properties below read
		// getBaseUrl only after start.
		server = new CmsServer(0, new File("stubs/server/data/cms.json"));
		server.start();
		// All three server roles point at the one server, so the channel, login, comment and
		// version calls all reach it.
		for (String name : new String[] { "api", "cms", "update" })
			System.setProperty("utv.server." + name, server.getBaseUrl());
	}

	@After
	public void tearDown() {
		// This also runs when a test has already stopped the server itself, as
		// failureWithServerDownReachesOnFailure does.
		server.stop();
	}

	/**
	 * Records each callback as an event name in arrival order, giving for example "[start,
	 * success]". It keeps the success payload in obj and the failure message in failure, so a test
	 * can check both the content and the sequence.
	 */
	static class Result implements AsyncResultCallback {
		final List<String> events = new ArrayList<String>();
		Object obj;
		String failure;

		public void onStart() {
			events.add("start");
		}

		public void onSuccess(Object o) {
			obj = o;
			events.add("success");
		}

		public void onFailure(String message) {
			failure = message;
			events.add("failure");
		}

		/**
		 * Lets the request threads finish before the main looper runs: loopj's retries sleep on
		 * Robolectric's clock, which can lock up against a looper being idled at the same time.
		 */
		Result await() throws InterruptedException {
			// Only a terminal event ends the wait, so a lone onStart keeps polling; returning this
			// lets callers chain r.await().obj.
			until(() -> events.contains("success") || events.contains("failure"));
			return this;
		}
	}

	/**
	 * Fails the test with "no result" when UtvStart.until gives up before the condition holds.
	 */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		assertTrue("no result", UtvStart.until(done));
	}

	private static String md5(String s) throws Exception {
		// Reads the digest as an unsigned number (signum 1), and %032x restores the leading zeros
		// a plain hex conversion would drop. The clients are always sent this hash, never the
		// plain password.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"))));
	}

	/**
	 * Gives seconds since midnight, so "00:30:00" becomes 1800.
	 */
	private static int seconds(String clock) {
		return LocalTime.parse(clock).toSecondOfDay();
	}

	/**
	 * Checks both client generations: first the CMS channel and EPG beans, then the older
	 * ChannelListBean and EpgListBean, and finally how the parser treats empty or partial EPG
	 * data.
	 */
	@Test
	public void channelListAndEpgArriveParsed() throws Exception {
		Result channels = new Result();
		CMSAsyncHttpClientImpl.getChannel(channels);
		CMSChannelListBean list = (CMSChannelListBean) channels.await().obj;
		assertEquals(3, list.getChannels().size());
		assertEquals("101", list.getChannels().get(0).getChannelId());
		assertEquals("新闻频道", list.getChannels().get(0).getChannelName());

		Result epg = new Result();
		CMSAsyncHttpClientImpl.getEpg("101", epg);
		CMSEpgListBean bean = (CMSEpgListBean) epg.await().obj;
		assertEquals(server.getBaseUrl() + "/media/live/101.flv", bean.getPlayUrl());
		// The day is covered back to back, so exactly one program is live now.
		int now = LocalTime.now().toSecondOfDay(), end = 0, live = 0;
		// Each program must start where the previous one ended, the first at 0. For durations 3600
		// then 1800 the starts are 0 and 3600, and the day reaches 5400; a program counts as live
		// when now falls in the span from its start to start plus duration.
		for (CMSEpgBean e : bean.getEpgList()) {
			assertEquals(end, seconds(e.getStarttime()));
			assertNotNull(e.getSourceid());
			if (end <= now && now < end + Integer.parseInt(e.getDuration()))
				live++;
			end += Integer.parseInt(e.getDuration());
		}
		// The durations must add up to exactly 86400 s, so the schedule leaves no gap and no
		// overlap.
		assertEquals(24 * 3600, end);
		assertEquals(1, live);

		Result old = new Result();
		AsyncHttpClientImpl.getProgramList(old);
		ChannelListBean oldList = (ChannelListBean) old.await().obj;
		assertEquals("102", oldList.getChannels().get(1).getProgramId());
		assertEquals("音乐频道", oldList.getChannels().get(1).getName());
		// NavigationMenuFragment keeps them in the channel database
		ChannelDataBaseHelper db = ChannelDataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		// Writing the channels and reading them back checks that the database keeps both the list
		// order and the program ids.
		for (ChannelBean c : oldList.getChannels())
			db.insertChannel(c);
		assertEquals("102", db.queryAllChannels().get(1).getProgramId());
		db.close();

		Result oldEpg = new Result();
		AsyncHttpClientImpl.getEpgList("102", oldEpg);
		EpgListBean epgList = (EpgListBean) oldEpg.await().obj;
		assertEquals("00:00:00", epgList.getEpgList().get(0).getPlaytime());
		assertEquals("102", epgList.getEpgList().get(0).getChannelId());
		// a channel without programs; items without a source id or cut short are left out
		assertEquals(0, ResponseParser.getEpgListBean("{\"success\":true,\"epg\":{}}").getEpgList().size());
		// The first item has no sourceid and the second has only an id pair, so the parser drops
		// both.
		assertEquals(0, ResponseParser.getEpgListBean("{\"success\":true,\"epg\":{\"d\":[{\"name\":\"x\"},"
				+ "{\"sourceid\":\"2\",\"programid\":\"102\"}]}}").getEpgList().size());
	}

	/**
	 * Registers with the MD5 of the password and returns the server's raw reply text for the
	 * caller to parse.
	 */
	private static String register(String name, String pwd) throws Exception {
		Result r = new Result();
		AsyncHttpClientImpl.register(name, md5(pwd), "mac1", r);
		return r.await().obj.toString();
	}

	/**
	 * The reply lands in obj even for a rejected password, since a refusal comes back as a body
	 * with success false rather than as onFailure.
	 */
	private static Result login(String name, String pwd) throws Exception {
		Result r = new Result();
		AsyncHttpClientImpl.login(RuntimeEnvironment.getApplication(), name, md5(pwd), "mac1", r);
		return r.await();
	}

	/**
	 * Registering the same name twice must fail with the server's message. A login must return the
	 * user bean holding the hashed password, and a wrong password must return success false with
	 * its message.
	 */
	@Test
	public void registerThenLoginSucceedsAndWrongPasswordOrTakenNameGiveServerMessage() throws Exception {
		assertTrue(ResponseParser.getBaseBean(register("陈静", "secret")).isSuccess());
		BaseNetJsonBean taken = ResponseParser.getBaseBean(register("陈静", "other"));
		assertFalse(taken.isSuccess());
		assertEquals("用户名已被注册", taken.getMessage());

		Result ok = login("陈静", "secret");
		assertTrue(ResponseParser.getBaseBean(ok.obj.toString()).isSuccess());
		assertEquals("陈静", ResponseParser.getUserBean(ok.obj.toString(), null).getLoginName());
		assertEquals(md5("secret"), ResponseParser.getUserBean(ok.obj.toString(), null).getPassWord());

		Result wrong = login("陈静", "guess");
		assertFalse(ResponseParser.getBaseBean(wrong.obj.toString()).isSuccess());
		assertEquals("密码错误", ResponseParser.getBaseBean(wrong.obj.toString()).getMessage());
	}

	@Test
	public void failureWithServerDownReachesOnFailure() throws Exception {
		// With nothing listening on the port, both client families must end in onFailure. Only the
		// last event is checked.
		server.stop();
		Result channels = new Result();
		CMSAsyncHttpClientImpl.getChannel(channels);
		assertEquals("failure", channels.await().events.get(channels.events.size() - 1));
		Result reg = new Result();
		AsyncHttpClientImpl.register("bob", md5("x"), "mac1", reg);
		assertEquals("failure", reg.await().events.get(reg.events.size() - 1));
	}

	private static String xml(String xml, String tag) {
		// Returns the text of the first matching tag pair, which must contain no nested tags, or
		// null when the tag is absent; the flat update reply needs no more.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void versionCheckOffersUpdateOnlyToOlderVersion() throws Exception {
		Result older = new Result();
		// Given version 1_1_0, the reply must offer an update (type 1) pointing at the 1.2.0 apk
		// on the same server.
		AsyncHttpClientImpl.updateVersion("1_1_0", "101", "10", "", "utv", older);
		String xml = (String) older.await().obj;
		assertEquals("1", xml(xml, "type"));
		assertEquals(server.getBaseUrl() + "/media/apk/utv-1.2.0.apk", xml(xml, "path"));
		// Only checks that server_time parses as a long; a NumberFormatException fails the test.
		Long.parseLong(xml(xml, "server_time"));

		Result same = new Result();
		// Reporting version 1.2.0 itself must get type 0, meaning no update.
		AsyncHttpClientImpl.updateVersion("1.2.0", "101", "10", "", "utv", same);
		assertEquals("0", xml((String) same.await().obj, "type"));
	}

	@Test
	public void getVedioCallbackGetsOnStartThenDownloadableUrl() throws Exception {
		Result r = new Result();
		// onStart must come before the VedioBean arrives, and the events check that order exactly.
		AsyncHttpClientImpl.getVedio("p1002", r);
		assertEquals("[start, success]", r.await().events.toString());
		VedioBean vedio = (VedioBean) r.obj;
		assertEquals(server.getBaseUrl() + "/media/program/p1002.mp4", vedio.getUrl());
		// Reads the whole body, so the file as served is checked and not only its URL.
		try (InputStream in = new URL(vedio.getUrl()).openStream()) {
			// 2700 s at the data's 64 bytes a second
			assertEquals(2700 * 64, in.readAllBytes().length);
		}
	}

	/**
	 * Drives ProgramCommentFragment as the player screen does. It lists comments, posts one as a
	 * logged-in user, switches program, refuses a post after logout, and survives being destroyed
	 * while a post is in flight.
	 */
	@Test
	public void commentFragmentListsCommentsPostsNewOneAndSwitchesToAnotherProgram() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		ProgramCommentFragment fragment = new ProgramCommentFragment();
		Bundle args = new Bundle();
		args.putString("programId", "p1001"); // as ProgramPlayerActivity opens it
		fragment.setArguments(args);
		fragment.initData("p1001", "早间新闻"); // before its view: the later call still loads
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the main looper commits the transaction, so the fragment's view exists before
		// findViewById is used on it.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_program_comment_container);
		fragment.initData("p1001", "早间新闻");
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header + 2 rows
		// Index 1 is the first comment row, and it holds the newest comment.
		CommentAdapter.Comment newest = (CommentAdapter.Comment) list.getAdapter().getItem(1);
		assertEquals("小王", newest.getUserName());

		// The id comes from a fresh registration, so the post is made as a user the server knows;
		// userId and userName in SPFSaveUtils act as the logged-in user.
		SPFSaveUtils.putUser(activity, "userId", ResponseParser.getUserBean(register("carol", "pw"), null).getId());
		SPFSaveUtils.putUser(activity, "userName", "carol");
		((EditText) fragment.getView().findViewById(R.id.fragment_program_comment_content)).setText("好节目");
		((Button) fragment.getView().findViewById(R.id.fragment_program_comment_send)).performClick();
		// Waits for the success toast, then reads the stored comments from the server. The new
		// comment must be last there, yet first (index 1) in the fragment's list.
		until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		Result stored = new Result();
		CMSAsyncHttpClientImpl.getComments("p1001", stored);
		ArrayList<CMSCommentBean> comments = ((CMSCommentListBean) stored.await().obj).getCommentList();
		assertEquals("好节目", comments.get(comments.size() - 1).getContent());
		assertEquals("好节目", ((CommentAdapter.Comment) list.getAdapter().getItem(1)).getContent());

		// a related video chosen: the tab lists that program's comments
		fragment.initData("p2001", "流行音乐榜");
		// Waits for more than the header row; a total of 2 means this program has exactly one
		// comment.
		until(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("乐迷", ((CommentAdapter.Comment) list.getAdapter().getItem(1)).getUserName());

		// after logging out the tab no longer posts as that user
		Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userName", "carol")).setup().get()
				.findViewById(R.id.act_userinfo_logout).performClick();
		((Button) fragment.getView().findViewById(R.id.fragment_program_comment_send)).performClick();
		// The toast is checked straight after the click with no wait, so the refusal happens
		// without any request being made.
		assertEquals("请先登录哦", ShadowToast.getTextOfLatestToast());

		// the screen left while a comment is on its way
		SPFSaveUtils.putUser(activity, "userId", ResponseParser.getUserBean(register("dave", "pw"), null).getId());
		SPFSaveUtils.putUser(activity, "userName", "dave");
		((EditText) fragment.getView().findViewById(R.id.fragment_program_comment_content)).setText("再来一期");
		((Button) fragment.getView().findViewById(R.id.fragment_program_comment_send)).performClick();
		// The activity is destroyed right after send, so the reply reaches a fragment with no live
		// screen, and it must not throw.
		controller.pause().stop().destroy();
		int[] idle = { 0 };
		// There is no state to observe, so the counter makes until return true on its 26th poll,
		// which gives a fixed span of polling.
		until(() -> ++idle[0] > 25); // the reply has come
	}

	/**
	 * Points cms at a port with nothing listening, so the first load of related videos fails and
	 * shows an error view. With the property restored, a tap on that view must load again and fill
	 * the grid.
	 */
	@Test
	public void relatedVideosThatFailToLoadOfferToLoadAgain() throws Exception {
		// Opening and closing a ServerSocket on port 0 gives a port that nothing listens on
		// afterwards.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("utv.server.cms", "http://127.0.0.1:" + free.getLocalPort());
		}
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ProgramRecommendFragment fragment = new ProgramRecommendFragment();
		Bundle args = new Bundle();
		args.putString("programId", "p1001");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		ShadowLooper.idleMainLooper();
		ViewGroup failure = (ViewGroup) fragment.getView().findViewById(R.id.fragment_program_list_error_container);
		until(() -> failure.getChildCount() > 0);

		// The property is switched before the tap, so the retry picks up the working address only
		// if it reads the property again.
		System.setProperty("utv.server.cms", server.getBaseUrl());
		View error = failure.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A DOWN then an UP at one point and time reaches the error view as a tap would.
		error.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		error.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		GridView grid = (GridView) fragment.getView().findViewById(R.id.fragment_program_list);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}
}
