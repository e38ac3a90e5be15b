/*
 * Narrows the generic pager adapter to VideoFragment pages, so addItem accepts them and getItem
 * hands them back already typed.
 */
package com.elnoto.utv.adapter;

import android.support.v4.app.FragmentManager;

import com.elnoto.utv.fragment.VideoFragment;

/**
 * Channel pages. getItem returns the very fragment that was added, so callers can call into any
 * page; each title is the page title the tab row shows.
 */
public class VideoViewPagerAdapter extends ViewPagerAdapter {

	public VideoViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(String title, VideoFragment fragment) {
		super.addItem(title, fragment);
	}

	@Override
	public VideoFragment getItem(int position) {
		// The cast succeeds only if pages added through the inherited Fragment overload of addItem
		// are also VideoFragments.
		return (VideoFragment) super.getItem(position);
	}
}
