/*
 * Runs real downloads through UDownloadUtil and UDownloadManager against local HTTP servers and
 * watches them through a CacheUNCompleteFragment, as the cache center shows them. Each test stores
 * or queues cache rows, opens the fragment on the rows stored at that moment, then waits with an
 * idle-and-sleep loop while download threads report progress through the main looper. The
 * fragment's completion listener appends finished rows to a shared list in the order they finish,
 * which the tests use to check order and final progress. Servers a test opens are stopped in
 * tearDown.
 */
package com.elnoto.utv.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.elnoto.utv.R;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.download.UDownloadManager;
import com.elnoto.utv.fragment.CacheUNCompleteFragment;
import com.elnoto.utv.utils.StorageUtils;
import com.elnoto.utv.stub.CmsServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloads queued through UDownloadUtil, watched through the cache center's in-progress list.
 */
@RunWith(RobolectricTestRunner.class)
public class UDownloadUtilTest {

	private DatabaseUtil db;
	private FragmentActivity activity;
	private CacheUNCompleteFragment fragment;
	/**
	 * Filled by the fragment's complete listener in completion order; each test instance gets a
	 * new list.
	 */
	private final List<CacheDao> completed = new ArrayList<CacheDao>();
	/**
	 * A loopback server a test builds itself to control timing; null when a test does not use it,
	 * hence the checks in tearDown.
	 */
	private HttpServer gate;
	private CmsServer cms;

	@Before
	public void setUp() {
		DatabaseUtil.initDatabase(RuntimeEnvironment.getApplication());
		db = DatabaseUtil.getInstance();
		// Cache rows from earlier tests are removed so row positions and counts here depend only
		// on this test.
		for (CacheDao c : db.getCacheList())
			db.deleteCache(c);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (gate != null)
			gate.stop(0);
		if (cms != null)
			cms.stop();
	}

	private static CacheDao cache(String sourceid, String url) {
		CacheDao cache = new CacheDao();
		cache.setName("name " + sourceid);
		cache.setState("等待中");
		cache.setDownUrl(url);
		cache.setSourceid(sourceid);
		return cache;
	}

	/** Opens the in-progress list on the rows stored now, as the cache center does. */
	private void showUncompleteList() {
		// The fragment gets the rows stored at this moment, so it has to be opened after the rows
		// it should list exist.
		fragment = new CacheUNCompleteFragment(db.getCacheList(), activity);
		fragment.setCompleteListener(completed::add);
		FragmentManager fm = activity.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now, so the fragment's view exists before any clickRow call.
		fm.executePendingTransactions();
	}

	/**
	 * Polls up to 400 times with 25 ms sleeps, about 10 s, idling the main looper each time so
	 * posted progress reaches the fragment; a last idle and check after the loop let a late result
	 * count and make a timeout fail.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The whole file is read from the server first, so the stored download can be compared byte
	 * for byte.
	 */
	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private void clickRow(int position) {
		// The list has no window here; measuring and laying it out at 480×800 creates row views,
		// so a position maps to a child.
		ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_cache_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Tapping a row's container starts or continues a stopped download and pauses a running
		// one.
		list.getChildAt(position).findViewById(R.id.cache_item_uncomplete_container).performClick();
	}

	@Test
	public void addedDownloadsRunOneAtATimeIntoStorageAndDeleteRemovesRowAndFile() throws Exception {
		cms = new CmsServer(0, new File("stubs/server/data/cms.json"));
		cms.start();
		String url1 = cms.getBaseUrl() + "/media/program/p1001.mp4";
		String url2 = cms.getBaseUrl() + "/media/program/p1004.mp4";
		byte[] first = read(url1);
		byte[] second = read(url2);

		UDownloadUtil.addDownload(cache("p1", url1));
		UDownloadUtil.addDownload(cache("p2", url2));
		// The first queued download starts at once while the second waits, so only one runs at a
		// time.
		assertEquals("缓存中", db.getCacheFormUrl(url1).getState());
		assertEquals("等待中", db.getCacheFormUrl(url2).getState());
		showUncompleteList();

		// Both finish in the order they were queued, url1 first.
		waitUntil(() -> completed.size() == 2);
		assertEquals(url1, completed.get(0).getDownUrl());
		assertEquals(url2, completed.get(1).getDownUrl());
		// The list saw the progress up to the whole file before the completion.
		assertEquals(100, completed.get(0).getPercent());
		assertEquals(first.length, completed.get(0).getCurPosition());
		// Nothing is left in progress once both are done.
		assertEquals(0, fragment.getUncompleteCount());
		CacheDao row = db.getCacheFormUrl(url1);
		assertEquals("完成", row.getState());
		// The stored path lies under StorageUtils.FILE_ROOT and the file holds the same bytes the
		// server sent.
		assertTrue(row.getPath().startsWith(StorageUtils.FILE_ROOT));
		assertArrayEquals(first, Files.readAllBytes(new File(row.getPath()).toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(db.getCacheFormUrl(url2).getPath()).toPath()));

		// Deleting a finished download removes its row and its file and leaves the other download
		// as it was.
		UDownloadUtil.deleteDownload(row);
		assertNull(db.getCacheFormUrl(url1));
		assertFalse(new File(row.getPath()).exists());
		assertEquals("完成", db.getCacheFormUrl(url2).getState());
	}

	@Test
	public void rowWhoseAddressComesBackEmptyShowsFailed() throws Exception {
		cms = new CmsServer(0, new File("stubs/server/data/cms.json"));
		cms.start();
		// A row with no download URL has to get its address from the api server, so the property
		// is set to this instance.
		System.setProperty("utv.server.api", cms.getBaseUrl());
		// no such video: the address request succeeds with no url
		db.insertCache(cache("p9999", null));
		showUncompleteList();

		// The tap starts the waiting row; it must end failed both in the database and in the
		// fragment's own rows, with the manager left idle.
		clickRow(0);
		waitUntil(() -> "下载失败".equals(db.getCacheList().get(0).getState()));
		assertEquals("下载失败", fragment.getCaches().get(0).getState());
		assertFalse(UDownloadManager.getInstance().isDownloading());
	}

	@Test
	public void pauseStopsWritingAndContinueFetchesTheRest() throws Exception {
		byte[] data = new byte[24 * 1024 * 1024]; // past 21 MB, where 100 times the length leaves int
		// Seeded random bytes, so a wrong offset on resume shows up as different content.
		new Random(7).nextBytes(data);
		// half is 25,165,824 / 2 = 12,582,912 bytes; the gate sends exactly this many before it
		// blocks.
		int half = data.length / 2;
		CountDownLatch release = new CountDownLatch(1);
		// Sends the first half, then holds the rest of a whole-file request until released;
		// a request with a Range gets the rest at once.
		gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gate.setExecutor(Executors.newCachedThreadPool());
		gate.createContext("/v.mp4", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// The Range header's digits give the start offset, so "bytes=12582912-" gives
			// 12582912; a request without one starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The content length is what remains from the offset, and 206 marks a partial reply.
			ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// Only a request starting before half is held; one starting at half or later gets
				// its bytes at once.
				if (from < half) {
					out.write(data, from, half - from);
					out.flush();
					release.await();
				}
				// Writes from whichever is later, the offset or half, so no byte is sent twice.
				out.write(data, Math.max(from, half), data.length - Math.max(from, half));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		gate.start();
		String url = "http://127.0.0.1:" + gate.getAddress().getPort() + "/v.mp4";

		UDownloadUtil.addDownload(cache("p1", url));
		showUncompleteList();
		// The file the manager writes this URL to, watched by its size.
		File file = new File(UDownloadManager.getPath(url));
		// Waits until exactly the first half is on disk while the server holds the rest.
		waitUntil(() -> file.length() == half);

		clickRow(0);
		assertEquals("已暂停", db.getCacheFormUrl(url).getState());
		assertFalse(UDownloadManager.getInstance().isDownloading());
		// Releasing the gate lets the held request send the rest; 200 ms and an idle give any
		// remaining writer time to act, and the file must still be half.
		release.countDown();
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(half, file.length());
		assertEquals("已暂停", db.getCacheFormUrl(url).getState());

		clickRow(0);
		// The second tap continues the download; the finished file must equal the whole data, with
		// the first half kept in place.
		waitUntil(() -> completed.size() == 1);
		assertEquals(100, completed.get(0).getPercent());
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		CacheDao row = db.getCacheFormUrl(url);
		assertEquals("完成", row.getState());
		// The row's stored path is the same file the manager named.
		assertEquals(file.getPath(), row.getPath());
	}
}
