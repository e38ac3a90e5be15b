/*
 * Shows offline cached videos in two swipeable tabs, finished and in progress, both built from one
 * list read from the database, under a bar showing used and free external storage. The action-bar
 * item switches between Edit and Done. While editing, a bottom bar with shared select-all and
 * delete buttons acts on whichever tab last entered edit mode, because each edit setup replaces
 * those buttons' listeners. isShowMenu decides whether the item appears at all and isCacheOption
 * decides its label; each change is followed by invalidateOptionsMenu so the menu is rebuilt.
 */
package com.elnoto.utv.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.CacheCompleteAdapter;
import com.elnoto.utv.adapter.CacheUNCompleteAdapter;
import com.elnoto.utv.adapter.ViewPagerAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.fragment.CacheCompleteFragment;
import com.elnoto.utv.fragment.CacheUNCompleteFragment;
import com.elnoto.utv.global.UDownloadUtil;
import com.elnoto.utv.utils.EnvironmentUtil;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存中心
 */
public class CacheCenterActivity extends SherlockFragmentActivity {

	private final String TAG = "CacheCenterActivity";
	
	
	private TextView mMemoryUsed, mMemoryAvailable;
	private ImageView mMemoryBackground;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private ViewPagerAdapter mAdapter;
	private CacheCompleteFragment cacheCompleteFragment;
	private CacheUNCompleteFragment cacheUnCompleteFragment;
	/**
	 * True when the tab in view has at least one entry. When false, no Edit or Done item is added
	 * to the action bar.
	 */
	private boolean isShowMenu = false;
	/**
	 * True while editing; when the menu is rebuilt it selects the Done label instead of Edit.
	 */
	private boolean isCacheOption = false;
	
	// 编辑缓存时，底部运行菜单
	private LinearLayout mEditMenuBar;
	private TextView mSelectButton, mDeleteButton;
	
	/**
	 * Tab index kept by the page listener. The delete handlers use it to decide which tab's count
	 * sets isShowMenu.
	 */
	private int mViewPagePosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound first, because initData and initMemory use the pager, the indicator
		// and the storage labels.
		initView();
		initData();
		initMemory();
	}
	
	private void initView() {
		getSupportActionBar().setTitle("离线缓存");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		setContentView(R.layout.activity_cache_center);
		mPager = (ViewPager) findViewById(R.id.cache_center_pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.cache_center_indicator);
		
		mMemoryBackground = (ImageView) findViewById(R.id.personal_cache_memory_available_background);
		mMemoryUsed = (TextView) findViewById(R.id.personal_cache_memory_used_num);
		mMemoryAvailable = (TextView) findViewById(R.id.personal_cache_memory_available_num);
		
		mEditMenuBar = (LinearLayout) findViewById(R.id.activity_cache_center_edit_menubar);
		mSelectButton = (TextView) findViewById(R.id.activity_cache_center_edit_select);
		mDeleteButton = (TextView) findViewById(R.id.activity_cache_center_edit_delete);
	}
	
	private void initData() {

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		List<CacheDao> cacheList = DatabaseUtil.getInstance()
				.getCacheList();

		// Both fragments get the same whole list, so which entries each one shows is decided
		// inside the fragment.
		cacheCompleteFragment = new CacheCompleteFragment(cacheList, this);
		cacheUnCompleteFragment = new CacheUNCompleteFragment(cacheList, this);

		// Insertion order fixes the tab indexes, 0 for finished and 1 for in progress, and the
		// position checks elsewhere rely on that.
		mAdapter.addItem("已完成", cacheCompleteFragment);
		mAdapter.addItem("缓存中", cacheUnCompleteFragment);
		
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		
		// The finished tab is shown first, so its count alone decides whether Edit appears at
		// start.
		isShowMenu = (cacheCompleteFragment.getCompleteNum() != 0 )? true
				: false;
		invalidateOptionsMenu();

		// 页面切换监听
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Leaving a tab takes the other fragment out of edit and selection mode and clears
				// isCacheOption, so every tab is entered in the non-editing state with Edit as the
				// label.
				mViewPagePosition = position;

				if (position == 0) {
					cacheUnCompleteFragment.setEditable(false);
					cacheUnCompleteFragment.setOpration(false);

					// Resets the bottom bar and button labels unless the selected fragment still
					// reports itself editable.
					if (!cacheCompleteFragment.isEditable()) {
						FragmentChange();
					}
					// 更新滑动更新编辑按钮
					isShowMenu = (cacheCompleteFragment.getCompleteNum() == 0) ? false: true;
					
					isCacheOption = false;
					invalidateOptionsMenu();
				} else {
					cacheCompleteFragment.setEditable(false);
					cacheCompleteFragment.setOpration(false);
					if (!cacheUnCompleteFragment.isEditable()) {
						FragmentChange();
					}
					isShowMenu = (cacheUnCompleteFragment.getUncompleteCount() == 0) ? false
							: true;
					isCacheOption = false;
					invalidateOptionsMenu();

				}

			}

		});

		// When an in-progress download finishes, its entry is handed to the finished tab and the
		// storage figures are refreshed, since the file now takes space.
		cacheUnCompleteFragment.setCompleteListener(new CacheUNCompleteFragment.DownloadCompleteListener() {

			@Override
			public void onComplete(CacheDao cache) {

				cacheCompleteFragment.updateData(cache);
				initMemory();
			}

		});

	}
	
	

	/**
	 * 初始化内存
	 */
	private void initMemory() {
		long total = EnvironmentUtil.getTotalExternalMemorySize();
		long available = EnvironmentUtil.getAvailableExternalMemorySize();
		// Used space is derived as total minus available: with 16 GB total and 4 GB free, the used
		// label formats 12 GB.
		mMemoryUsed.setText(EnvironmentUtil.getMemoryString(total - available));
		mMemoryAvailable.setText(EnvironmentUtil.getMemoryString(available));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 根据缓存数量进行判断，为0时不显示
		if (isShowMenu) {
			// Nothing is added when the tab in view is empty, which leaves only the up arrow.
			if (isCacheOption) {
				menu.add("完成").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("编辑").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by their title text, so these labels must exactly match the ones added
		// in onCreateOptionsMenu.
		if (item.getTitle().equals("编辑")) {

			mEditMenuBar.setVisibility(View.VISIBLE);
			isCacheOption = true;
			// getCurrentItem picks the fragment that enters edit mode: 0 is finished, anything
			// else is in progress.
			if (mPager.getCurrentItem() == 0) {
				editCacheComplete();
			} else {
				editCacheUnComplete();
			}

			// The label is changed on the item itself; isCacheOption keeps it as Done if the menu
			// is rebuilt later.
			item.setTitle("完成");
		} else if (item.getTitle().equals("完成")) {
			isCacheOption = false;
			if (mPager.getCurrentItem() == 0) {
				cacheCompleteFragment.setOpration(false);
			} else {
				cacheUnCompleteFragment.setOpration(false);
			}

			// INVISIBLE keeps the bar's space in the layout, unlike the GONE used after a delete.
			mEditMenuBar.setVisibility(View.INVISIBLE);
			mSelectButton.setText("全选");
			mDeleteButton.setText("删除");

			item.setTitle("编辑");
		} else {
			// Any other item, including the home-as-up arrow, closes the screen.
			finish();
		}
		return true;
	}
	
	private void editCacheComplete() {

		cacheCompleteFragment.setOpration(true);

		// The callback reports the total and selected counts. For example, total 5 with select 2
		// gives 删除(2) and 全选, select 5 gives 取消全选, and select 0 restores plain 删除.
		cacheCompleteFragment.setSelectListener(new CacheCompleteAdapter.SelectCallback() {

			@Override
			public void onCacheSelect(int total, int select) {

				if (select == 0) {
					mDeleteButton.setText("删除");
				} else {
					mDeleteButton.setText("删除" + "(" + select + ")");
				}

				if (select < total) {
					mSelectButton.setText("全选");
				} else {
					mSelectButton.setText("取消全选");
				}
			}

		});

		// 点击全选触发
		mSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's own text holds the toggle state: 全选 means none or only some are
				// selected, so a tap selects all and shows the count on the delete button.
				if (mSelectButton.getText().equals("全选")) {
					cacheCompleteFragment.setSelectAll();
					mDeleteButton.setText("删除"
							+ "("
							+ cacheCompleteFragment.getSelectNum()
							+ ")");
					mSelectButton.setText("取消全选");
				} else {
					mSelectButton.setText("全选");
					mDeleteButton.setText("删除");
					cacheCompleteFragment.cleanSelectAll();
				}
			}

		});

		// 删除操作
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The bar is hidden first and shown again below only if the tab in view still has
				// entries.
				mEditMenuBar.setVisibility(View.GONE);
				ArrayList<CacheDao> select = cacheCompleteFragment
						.getSelectCaches();

				// Each selected download is deleted before the fragment drops its entries. With
				// nothing selected, the loop and the toast are skipped but the list is still
				// refreshed.
				for (CacheDao cache : select) {
					UDownloadUtil.deleteDownload(cache);
				}

				if (select.size() > 0) {
					Toast.makeText(CacheCenterActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				cacheCompleteFragment.removeCaches(select);// 刷新整个缓存列表视图

				mDeleteButton.setText("删除");

				// isShowMenu is recomputed from whichever tab mViewPagePosition names; if that tab
				// is now empty, both the Edit item and the bar disappear.
				if (mViewPagePosition == 0) {
					Log.d("wufl","cacheCompleteFragment.getCompleteNum()=" + cacheCompleteFragment.getCompleteNum());
					
					isShowMenu = (cacheCompleteFragment.getCompleteNum() == 0) ? false: true;
					invalidateOptionsMenu();
					if (isShowMenu) {
						mEditMenuBar.setVisibility(View.VISIBLE);
					} else {
						mEditMenuBar.setVisibility(View.GONE);
					}
				} else {
					Log.d("wufl","acheUnCompleteFragment.getUncompleteCount() =" + cacheUnCompleteFragment.getUncompleteCount());
					
					isShowMenu = (cacheUnCompleteFragment
							.getUncompleteCount() == 0) ? false
							: true;
					invalidateOptionsMenu();
					if (isShowMenu) {
						mEditMenuBar.setVisibility(View.VISIBLE);
					} else {
						mEditMenuBar.setVisibility(View.GONE);
					}

				}
				// Deleting files frees storage, so the used and free labels are recalculated.
				initMemory();
			}
		});

	}

	
	/**
	 * Mirrors editCacheComplete for the in-progress tab. Calling it replaces the shared buttons'
	 * listeners, so they then act only on this fragment.
	 */
	private void editCacheUnComplete() {

		cacheUnCompleteFragment.setOpration(true);

		cacheUnCompleteFragment.setSelectListener(new CacheUNCompleteAdapter.SelectCallback() {

			@Override
			public void onCacheSelect(int total, int select) {

				if (select == 0) {
					mDeleteButton.setText("删除");
				} else {
					mDeleteButton.setText("删除" + "(" + select + ")");
				}
				if (select < total) {
					mSelectButton.setText("全选");
				} else {
					mSelectButton.setText("取消全选");
				}
			}

		});

		// 点击全选触发
		mSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectButton.getText().equals("全选")) {
					cacheUnCompleteFragment.setSelectAll();
					mDeleteButton.setText("删除"
							+ "("
							+ cacheUnCompleteFragment.getSelectNum()
							+ ")");
					mSelectButton.setText("取消全选");
				} else {
					mSelectButton.setText("全选");
					mDeleteButton.setText("删除");
					cacheUnCompleteFragment.cleanSelectAll();
				}
			}

		});

		// 删除操作
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<CacheDao> select = cacheUnCompleteFragment.getSelectCaches();
				for (CacheDao cache : select) {
					UDownloadUtil.deleteDownload(cache);
				}

				if (select.size() > 0) {
					Toast.makeText(CacheCenterActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				cacheUnCompleteFragment.removeCaches(select);// 刷新未完成列表

				mDeleteButton.setText("删除");

				// The first remaining entry is started only when entries remain and none is
				// downloading, so removing the active download lets the queue continue.
				if (cacheUnCompleteFragment.getCaches().size() > 0 && !cacheUnCompleteFragment.hasDownLoadCache()) {
					// 触发其他任务下载
					UDownloadUtil.startDonwload(cacheUnCompleteFragment.getCaches().get(0));
				}
				// Same menu and bar recomputation as the finished-tab delete, driven by the tab
				// index kept by the page listener.
				if (mViewPagePosition == 0) {
					Log.d("wufl","cacheCompleteFragment.getCompleteNum()=" + cacheCompleteFragment.getCompleteNum());
					
					isShowMenu = (cacheCompleteFragment
							.getCompleteNum() == 0) ? false
							: true;
					invalidateOptionsMenu();
					if (isShowMenu) {
						mEditMenuBar.setVisibility(View.VISIBLE);
					} else {
						mEditMenuBar.setVisibility(View.GONE);
					}
				} else {
					Log.d("wufl","acheUnCompleteFragment.getUncompleteCount() =" + cacheUnCompleteFragment.getUncompleteCount());
					
					isShowMenu = (cacheUnCompleteFragment
							.getUncompleteCount() == 0) ? false
							: true;
					invalidateOptionsMenu();
					if (isShowMenu) {
						mEditMenuBar.setVisibility(View.VISIBLE);
					} else {
						mEditMenuBar.setVisibility(View.GONE);
					}

				}
				// Removing partial downloads changes free space, so the storage labels are
				// refreshed.
				initMemory();
			}
		});

	}

	/**
	 * Returns the edit bar to its idle look: hidden but still taking its space, with plain
	 * select-all and delete labels.
	 */
	private void FragmentChange() {
		mEditMenuBar.setVisibility(View.INVISIBLE);
		mSelectButton.setText("全选");
		mDeleteButton.setText("删除");
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		ZalsalinClickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}

}
