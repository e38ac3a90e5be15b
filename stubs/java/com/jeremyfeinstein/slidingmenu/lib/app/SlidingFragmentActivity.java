/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity, in its
 * ActionBarSherlock form (extends SherlockFragmentActivity); no registry serves the library. The
 * layout given to setBehindContentView becomes the menu of getSlidingMenu(), which wraps the
 * activity's content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		// Wraps only the content frame, while SlidingMenu's own SlidingFragmentActivity by default
		// slides the whole window, action bar included.
		menu.attachTo(contentFrame());
	}

	/** A new content view goes above the menu again. */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mSlidingMenu != null) {
			mSlidingMenu.attachTo(contentFrame());
		}
	}

	private ViewGroup contentFrame() {
		getWindow().getDecorView();
		return (ViewGroup) findViewById(android.R.id.content);
	}
}
