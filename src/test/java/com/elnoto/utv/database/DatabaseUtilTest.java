/*
 * Checks DatabaseUtil's stored rows for caches, collects and history directly against the
 * application database. setUp initialises the singleton and empties all three tables, so each test
 * starts from no rows whatever earlier tests stored. The tests cover uniqueness by source id,
 * deletion by URL, the lookups the lists and players make, and that those lookups close every
 * cursor they open.
 */
package com.elnoto.utv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	private DatabaseUtil db;

	@Before
	public void setUp() {
		DatabaseUtil.initDatabase(RuntimeEnvironment.getApplication());
		db = DatabaseUtil.getInstance();
		for (CacheDao c : db.getCacheList())
			db.deleteCache(c);
		for (CollectDao c : db.getCollectList())
			db.deleteCollect(c.getSourceid());
		for (HistoryDao h : db.getHistoryList())
			db.deleteHistory(h.getSourceid());
	}

	private static CacheDao cache(String sourceid, String url) {
		// Each row gets state CacheDao.WAIT and the id in its name, path and source id; the URL is
		// passed separately so two rows can share an id with different URLs.
		return new CacheDao(0, "pic", "name " + sourceid, "/path/" + sourceid, url, CacheDao.WAIT, sourceid, 0, 100, 0);
	}

	@Test
	public void cacheRowsAreKeyedBySourceidAndDeletedByUrl() {
		assertTrue(db.insertCache(cache("s1", "http://h/1.mp4")) > 0);
		// A second row with source id s1 is refused with -1 although its URL differs: the source
		// id is what must be unique.
		assertEquals(-1, db.insertCache(cache("s1", "http://h/other.mp4")));
		db.insertCache(cache("s2", "http://h/2.mp4"));
		db.insertCache(cache("s3", "http://h/3.mp4"));

		// One call deletes by URL both s1 and s3, leaving only s2.
		db.deleteCaches(new String[] { "http://h/1.mp4", "http://h/3.mp4" });

		List<CacheDao> left = db.getCacheList();
		assertEquals(1, left.size());
		assertEquals("s2", left.get(0).getSourceid());
		assertEquals("/path/s2", db.getCacheFormUrl("http://h/2.mp4").getPath());
	}

	@Test
	public void lookupsReadEveryRowAndCloseTheirCursors() {
		db.insertCache(cache("s1", "http://h/1.mp4"));
		db.insertCache(cache("s2", "http://h/2.mp4"));
		// Both stored rows carry WAIT, so the state query returns 2 and no row counts as
		// downloading.
		assertEquals(2, db.getCaches(CacheDao.WAIT).size());
		assertFalse(db.hasDownloadingTask());
		assertEquals("s2", db.getCacheFormUrl("http://h/2.mp4").getSourceid());
		// the other lookups, as the lists, players and reminders make them
		db.getCacheFormSourceId("s1");
		db.isRemindExist(1);
		db.getRemindList();
		db.isCollectExist("s1");
		db.getCollectFromSourceId("s1");
		db.isHistoryExist("s1");
		// a cursor left open keeps its close guard open, with the stack that opened it (the
		// database itself, opened by initDatabase, stays open)
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement e : open.getStackTrace())
				assertFalse(e.toString(), e.getClassName().equals(DatabaseUtil.class.getName())
						&& !Arrays.asList("<init>", "initDatabase").contains(e.getMethodName()));
	}

	@Test
	public void collectAndHistoryRowsAreFoundBySourceid() {
		CollectDao collect = new CollectDao();
		collect.setSourceid("p7");
		collect.setName("新闻");
		collect.setPlayUrl("http://h/p7.m3u8");
		collect.setDownUrl("http://h/p7.mp4");
		collect.setListenUrl("http://h/p7.mp3");
		collect.setPic("http://h/p7.jpg");
		assertTrue(db.insertCollect(collect) > 0);
		// Inserting the same collect again returns -1, so a program is collected at most once.
		assertEquals(-1, db.insertCollect(collect));

		CollectDao read = db.getCollectFromSourceId("p7");
		assertNotNull(read);
		assertEquals("新闻", read.getName());
		assertEquals("http://h/p7.m3u8", read.getPlayUrl());
		assertEquals("http://h/p7.mp4", read.getDownUrl());
		assertEquals("http://h/p7.mp3", read.getListenUrl());
		// An unknown source id gives null.
		assertNull(db.getCollectFromSourceId("p8"));

		HistoryDao history = new HistoryDao();
		history.setSourceid("p7");
		history.setName("新闻");
		history.setPlayUrl("http://h/p7.m3u8");
		db.insertHistory(history);
		assertTrue(db.isHistoryExist("p7"));
		// Deleting by source id empties the history, since p7 was its only row.
		db.deleteHistory("p7");
		assertEquals(0, db.getHistoryList().size());
	}
}
