/*
 * Lists the user's viewing records from DatabaseUtil and lets them select and delete records in an
 * edit mode. onCreate binds the views, then initData fills a new ProgramHistoryAdapter and sets
 * isShowMenu. onCreateOptionsMenu reads isShowMenu to show an action, and isHistoryOption to title
 * it 编辑 or 完成. 编辑 installs the select-all, selection-callback and delete handlers, and 完成 removes
 * the edit bar. onRestart resets edit mode and reloads the records when the page is shown again.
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
import com.elnoto.utv.adapter.ProgramHistoryAdapter;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.HistoryDao;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryPageActivity extends SherlockActivity {
	
	private ListView mList;
	private LinearLayout mEmptyInfo;
	private ProgramHistoryAdapter mAdapter;
	private LinearLayout mMenuBar;
	private TextView mSelect;
	private TextView mDelete;
	/**
	 * True only when the last read of the history table found records. invalidateOptionsMenu must
	 * follow any change so the action bar matches.
	 */
	private boolean isShowMenu = false;
	/**
	 * Edit-mode flag; it picks the action title 完成 over 编辑.
	 */
	private boolean isHistoryOption = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("观看记录");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_history_center);
		
		initView();
		
		initData();
	}
	
	private void initView() {
		mList = (ListView) findViewById(R.id.act_history_list);
		mMenuBar = (LinearLayout) findViewById(R.id.act_history_edit_menubar);
		mEmptyInfo = (LinearLayout) findViewById(R.id.act_history_center_empty_info);
		mSelect = (TextView) findViewById(R.id.act_history_center_edit_select);
		mDelete = (TextView) findViewById(R.id.act_history_center_edit_delete);
	}
	
	private void initData() {
		mAdapter = new ProgramHistoryAdapter(this);
		List<HistoryDao> historyList = DatabaseUtil.getInstance().getHistoryList();
		for (HistoryDao history : historyList) {
			mAdapter.addHistory(history);
		}
		
		if (mAdapter.getCount() == 0) {
			mEmptyInfo.setVisibility(View.VISIBLE);
		}
		mList.setAdapter(mAdapter);
		// Taken from the database list, then invalidateOptionsMenu lets onCreateOptionsMenu add or
		// drop the action.
		isShowMenu = historyList.size() == 0 ? false : true;
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// No records means no action is added at all.
		if (isShowMenu) {
			if (isHistoryOption) {
				menu.add("完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Titles are compared as strings, so they must match those in onCreateOptionsMenu. An
		// unmatched item, such as the home icon, closes the page.
		if (item.getTitle().equals("编辑")) {
			isHistoryOption = true;
			mAdapter.setOption(true);
			item.setTitle("完成");
			
			mMenuBar.setVisibility(View.VISIBLE);
			// Each entry into edit mode sets these handlers again, and each new listener replaces
			// the old one.
			mSelect.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The button text holds the state. 全选 selects every row and shows the total,
					// so 4 rows give 删除(4). 取消全选 clears the selection.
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
			
			mAdapter.setSelectCallback(new ProgramHistoryAdapter.SelectCallback(){

				@Override
				public void onHistorySelect(int itemCount, int selectNum) {
					// Example: with 2 of 6 selected the labels read 全选 and 删除(2). With 6 of 6 they
					// read 取消全选 and 删除(6).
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
					ArrayList<ProgramHistoryAdapter.History> historyList = mAdapter.getSelectProgram();
					// Taken before the loop, so the toast shows only if something was deleted.
					int len = historyList.size();
					for (ProgramHistoryAdapter.History history : historyList) {
						mAdapter.removeItem(history);
						// Each record is removed from the adapter and from the database by its
						// source id.
						DatabaseUtil.getInstance().deleteHistory(history.getSourceid());
					}
					if (len > 0) {
						Toast.makeText(HistoryPageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
					
					mAdapter.notifyDataSetChanged();
					
					mDelete.setText("删除");
					// The record count is read again from the database. Once it reaches zero, the
					// action goes away and the bar is set to GONE.
					isShowMenu = DatabaseUtil.getInstance().getHistoryList().size() == 0 ? false : true;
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
			isHistoryOption = false;
			// Turning edit mode off hides the bar as INVISIBLE, which keeps its space, and
			// restores the default labels.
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
		
		// This reloads the records after returning from another screen. It builds a fresh adapter
		// with edit mode off, so the page leaves edit mode as 完成 does.
		if (isHistoryOption) {
			isHistoryOption = false;
			mMenuBar.setVisibility(View.INVISIBLE);
			mSelect.setText("全选");
			mDelete.setText("删除");
		}
		// initData replaces the adapter, which drops any earlier selection, and refreshes the
		// menu.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume is reported to the analytics agent, paired with the pause below.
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
		// The stop is forwarded too, so the agent sees each lifecycle stage of this page.
		ZalsalinClickAgent.onStop(this);
	}

}
