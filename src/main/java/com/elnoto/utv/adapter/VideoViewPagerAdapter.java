package com.elnoto.utv.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnoto.utv.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel pages. getItem returns the very fragment that was added, so callers can call into any
 * page; each title is the page title the tab row shows.
 */
public class VideoViewPagerAdapter extends FragmentPagerAdapter {

	private List<String> mTitles = new ArrayList<String>();
	private List<VideoFragment> mFragments = new ArrayList<VideoFragment>();

	public VideoViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(String title, VideoFragment fragment) {
		mTitles.add(title);
		mFragments.add(fragment);
	}

	@Override
	public VideoFragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
