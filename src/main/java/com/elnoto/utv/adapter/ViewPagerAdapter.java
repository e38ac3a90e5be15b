/*
 * Keeps titles and fragments in two parallel lists that addItem always grows together, so a page
 * and its title share an index; FragmentPagerAdapter asks getCount and getItem when it builds
 * pages, and the tab row asks getPageTitle.
 */
package com.elnoto.utv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order of addItem; each title is the page title the tab row shows.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Index i here belongs to index i of mFragments; both grow only in addItem.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(String title, Fragment fragment) {
		mTitles.add(title);
		mFragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		// Hands back the stored instance, not a new one; a position outside 0..getCount()-1 throws
		// IndexOutOfBoundsException.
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
