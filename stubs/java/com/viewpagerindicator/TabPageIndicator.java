/*
 * Stand-in for ViewPagerIndicator's com.viewpagerindicator.TabPageIndicator (its apklib does not
 * compile against Android 15). A row of tabs titled from the pager adapter's getPageTitle: a tap on
 * a tab selects that page, the current page's tab is marked, and page changes are passed on to the
 * listener given to setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements OnPageChangeListener {

	private static final int[] SELECTED = { android.R.attr.state_selected };

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mSelectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Takes the pager and builds the tabs of its adapter's pages (again, when called again). */
	public void setViewPager(ViewPager view) {
		// ViewPagerIndicator returns at once when given the pager it already has, and throws
		// IllegalStateException for a pager without an adapter. This stub rebuilds the tabs on
		// every call, and a pager without an adapter fails with a NullPointerException in
		// buildTabs.
		if (mViewPager != null && mViewPager != view) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		buildTabs();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	private void buildTabs() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			mTabLayout.addView(newTab(i, title == null ? "" : title),
					new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		mSelectedIndex = Math.min(mViewPager.getCurrentItem(), Math.max(0, count - 1));
		markCurrent();
	}

	private TextView newTab(final int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tab.setPadding(pad, pad / 2, pad, pad / 2);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setText(title);
		// These colours are fixed, unlike the library, whose tabs take their look from the
		// vpiTabPageIndicatorStyle theme attribute.
		tab.setTextColor(new ColorStateList(new int[][] { SELECTED, {} },
				new int[] { Color.rgb(0x00, 0x6a, 0x8e), Color.BLACK }));
		StateListDrawable background = new StateListDrawable();
		background.addState(SELECTED, new ColorDrawable(Color.rgb(0xdd, 0xf0, 0xf8)));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		tab.setBackgroundDrawable(background);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		return tab;
	}

	private void markCurrent() {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == mSelectedIndex);
		}
		if (mSelectedIndex < count) {
			final View tab = mTabLayout.getChildAt(mSelectedIndex);
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedIndex = position;
		markCurrent();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
