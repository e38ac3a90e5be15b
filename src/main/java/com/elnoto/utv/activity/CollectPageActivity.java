/*
 * Lists the user's saved collect entries from DatabaseUtil and lets them select and delete entries
 * in an edit mode. onCreate binds the views, then initData fills a new ProgramCollectAdapter and
 * sets isShowMenu. onCreateOptionsMenu reads isShowMenu to decide whether an action appears, and
 * isCollectOption to choose its title, 编辑 or 完成. Choosing 编辑 wires the select-all,
 * selection-callback and delete handlers. 完成 turns edit mode off, and onRestart reloads the list
 * whenever the page comes back into view.
 */
package com.elnoto.utv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ProgramCollectAdapter;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.utils.CollectUtil;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectPageActivity extends SherlockActivity {
	
	private ListView mList;
	private LinearLayout mEmptyInfo;
	private LinearLayout mMenuBar;
	private TextView mSelect;
	private TextView mDelete;
	private ProgramCollectAdapter mAdapter;
	/**
	 * True only when the most recently read list had entries; each change is followed by
	 * invalidateOptionsMenu so the action bar is rebuilt from it.
	 */
	private boolean isShowMenu = false;
	/**
	 * Whether edit mode is on; it decides whether the action reads 完成 or 编辑.
	 */
	private boolean isCollectOption = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("我的收藏");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_collect_center);
		
		initView();
		initData();
	}
	
	private void initView() {
		mList = (ListView) findViewById(R.id.act_collect_list);
		mMenuBar = (LinearLayout) findViewById(R.id.act_collect_edit_menubar);
		mEmptyInfo = (LinearLayout) findViewById(R.id.act_collect_center_empty_info);
		mSelect = (TextView) findViewById(R.id.act_collect_center_edit_select);
		mDelete = (TextView) findViewById(R.id.act_collect_center_edit_delete);
	}
	
	private void initData() {
		mAdapter = new ProgramCollectAdapter(this);
		List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
		for (CollectDao collect : collectList) {
			mAdapter.addCollect(collect);
		}
		
		if (mAdapter.getCount() == 0) {
			mEmptyInfo.setVisibility(View.VISIBLE);
		}
		mList.setAdapter(mAdapter);
		// The menu rule comes from the database list, not the adapter. invalidateOptionsMenu makes
		// onCreateOptionsMenu run again with the new value.
		isShowMenu = collectList.size() == 0 ? false : true;
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// With no entries, no item is added, so only the home icon remains.
		if (isShowMenu) {
			if (isCollectOption) {
				menu.add("完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title, so these strings must match those added in
		// onCreateOptionsMenu. Any other item, such as the home icon, finishes the page.
		if (item.getTitle().equals("编辑")) {
			isCollectOption = true;
			mAdapter.setOption(true);
			// Renaming the item in place flips the action without rebuilding the menu.
			item.setTitle("完成");
			
			mMenuBar.setVisibility(View.VISIBLE);
			// These handlers are set again on each entry into edit mode, and each set replaces the
			// previous listener.
			mSelect.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The button's own text serves as its state. 全选 selects every row and shows
					// the count, so 5 rows give 删除(5).
					if (mSelect.getText().equals("全选")) {
						mAdapter.setSelectAll(true);
						mDelete.setText("删除(" + mAdapter.getSelectCount() + ")");
						mSelect.setText("取消全选");
					} else if (mSelect.getText().equals("取消全选")) {
						mAdapter.setSelectAll(false);
						mDelete.setText("删除");
						mSelect.setText("全选");
					}
				}
				
			});
			
			mAdapter.setSelectCallback(new ProgramCollectAdapter.SelectCallback(){

				@Override
				public void onCollectSelect(int itemCount, int selectNum) {
					// For example, with 3 of 3 rows selected the labels become 取消全选 and 删除(3).
					// With 0 selected they become 全选 and 删除.
					if (itemCount == selectNum) {
						mSelect.setText("取消全选");
					} else {
						mSelect.setText("全选");
					}
					if (selectNum != 0) {
						mDelete.setText("删除(" + selectNum + ")");
					} else {
						mDelete.setText("删除");
					}
				}
				
			});
			
			mDelete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ArrayList<ProgramCollectAdapter.Collect> collectList = mAdapter.getSelectProgram();
					// The count is taken before the loop, so the toast appears only if at least
					// one entry was removed.
					int len = collectList.size();
					for (ProgramCollectAdapter.Collect collect : collectList) {
						mAdapter.removeItem(collect);
						CollectUtil.deleteCollect(collect.getDao());
					}
					if (len > 0) {
						Toast.makeText(CollectPageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
					
					mAdapter.notifyDataSetChanged();
					
					mDelete.setText("删除");
					// The count is read again from the database. When the last entry is gone, the
					// action disappears and the bar is set to GONE.
					isShowMenu = DatabaseUtil.getInstance().getCollectList().size() == 0 ? false : true;
					invalidateOptionsMenu();
					if (isShowMenu) {
						mMenuBar.setVisibility(View.VISIBLE);
					} else {
						mMenuBar.setVisibility(View.GONE);
					}
					
					if (mAdapter.getCount() == 0) {
						mEmptyInfo.setVisibility(View.VISIBLE);
					}
				}
				
			});
		} else if (item.getTitle().equals("完成")) {
			isCollectOption = false;
			// Leaving edit mode hides the bar as INVISIBLE, so it keeps its layout space, and
			// resets both labels.
			mAdapter.setOption(false);
			item.setTitle("编辑");
			mMenuBar.setVisibility(View.INVISIBLE);
			mSelect.setText("全选");
			mDelete.setText("删除");
		} else {
			finish();
		}
		return true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// This reloads the list after returning from another screen. It builds a fresh adapter
		// with edit mode off, so the page leaves edit mode as 完成 does.
		if (isCollectOption) {
			isCollectOption = false;
			mMenuBar.setVisibility(View.INVISIBLE);
			mSelect.setText("全选");
			mDelete.setText("删除");
		}
		// initData builds a new adapter, so any earlier selection is dropped, and it rebuilds the
		// menu from the reset flag.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of each resume, with a matching pause in onPause.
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
		// The stop is also reported, so the agent sees each stage of the page's lifecycle.
		ZalsalinClickAgent.onStop(this);
	}

}
