/*
 * Checks the two cache list adapters directly, with no cache center screen around them, on rows
 * built by a shared factory. One test switches the finished-cache adapter into edit mode before
 * adding a row and selects it by a tap; the other lays out a ListView over the in-progress
 * adapter, posts a download-state message on the EventBus for a row scrolled out of view, and
 * scrolls back to see the new state.
 */
package com.elnoto.utv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.eventbus.EventBusMsgDownloadStateChanged;
import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache center's lists: a finished cache added in edit mode, a state message for a row out
 * of sight.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAdapterTest {

	/**
	 * Every factory row starts in the state "等待中", with the id put into its name, path and URL
	 * strings, so rows differ only by id.
	 */
	private static CacheDao cache(String sourceid) {
		return new CacheDao(0, null, "name " + sourceid, "/path/" + sourceid, "http://h/" + sourceid + ".mp4",
				"等待中", sourceid, 0, 100, 0);
	}

	@Test
	public void cacheFinishedInEditModeCanBeSelected() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CacheCompleteAdapter adapter = new CacheCompleteAdapter(activity);
		// Edit mode is switched on before the row exists, so the row built afterwards must still
		// show its edit button.
		adapter.setOperation(true);
		adapter.addItem(cache("s1"));
		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cache_item_complete_edit_button).getVisibility());
		// In edit mode a click on the whole row counts as a selection.
		row.performClick();
		assertEquals(1, adapter.getSelectNum());
	}

	@Test
	public void stateOfARowScrolledAboveIsShownOnItsReturn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CacheUNCompleteAdapter adapter = new CacheUNCompleteAdapter(activity);
		for (int i = 0; i < 30; i++)
			adapter.addItem(cache("s" + i));
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		adapter.setListView(list);
		// Selecting position 20 and laying out leaves row 0 above the visible area.
		list.setSelection(20);
		layOut(list);
		assertTrue(list.getFirstVisiblePosition() > 0);

		CacheDao report = cache("s0");
		report.setState("下载失败");
		report.setCurPosition(40);
		report.setPrecent(40);
		// The message is for source id s0 with a new state and 40 percent, while that row's view
		// is out of sight.
		EventBus.getDefault().post(new EventBusMsgDownloadStateChanged(report, "下载失败"));
		list.setSelection(0);
		layOut(list);
		// After scrolling back the rebuilt row 0 shows the failed state, and the adapter's item
		// holds the percent, so the update reached the data and not just a view.
		assertEquals("下载失败", ((TextView) list.getChildAt(0).findViewById(R.id.item_cache_uncomplete_state)).getText().toString());
		assertEquals(40, adapter.getItem(0).getPercent());
	}

	/**
	 * A fixed 480×800 measure and layout make the ListView create its visible children without a
	 * window.
	 */
	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}
}
