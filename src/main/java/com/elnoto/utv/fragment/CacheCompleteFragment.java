/*
 * Shows the cached entries whose state is "完成" in a list, backed by a CacheCompleteAdapter that
 * the data constructor fills before any view exists. onCreateView binds that adapter and reveals
 * the empty-state layout when it has no rows. The host then drives it through pass-throughs:
 * updateData adds a newly finished record unless the adapter already holds it, removeCaches drops
 * deleted ones, and the selection methods forward to the adapter's edit mode. The empty-state
 * views are looked up only in onCreateView, so updateData and removeCaches expect the view to
 * exist already.
 */
package com.elnoto.utv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.CacheCompleteAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.utils.TestUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CacheCompleteFragment extends Fragment {
	private List<CacheDao> mList;
	private Context mContext;
	private CacheCompleteAdapter adapter;
	private final String TAG = "CacheCompleteFragment";
	private boolean isEditable;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyInfo;

	public CacheCompleteFragment() {
	}

	/**
	 * The list must be non-null, since initData iterates it at once to build the adapter.
	 */
	public CacheCompleteFragment(List<CacheDao> list, Context context) {
		this();
		this.mContext = context;
		this.mList = list;

		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cache_list, null);

		ListView list = (ListView) view.findViewById(R.id.fragment_cache_list);
		mEmptyLayout = (LinearLayout) view.findViewById(R.id.fragment_cache_empty_layout);
		mEmptyInfo = (TextView) view.findViewById(R.id.fragment_cache_empty_info);

		list.setAdapter(adapter);
		// The null check covers a fragment built through the no-argument constructor, where
		// initData never ran.
		if (adapter != null && adapter.getCount() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyInfo.setText("暂无完成视频");
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps only records whose state equals "完成"; the null check skips records with no state
	 * before equals is called.
	 */
	private void initData() {
		adapter = new CacheCompleteAdapter(mContext);
		for (CacheDao cache : mList) {
			if(cache.getState() != null && cache.getState().equals("完成")){
				// 长度未记录时从本地文件读取
				if(cache.getTotalLength() == 0){
					// File.length() returns 0 for a missing file, so in that case the recorded
					// length stays 0.
					File file = new File(cache.getPath());
					cache.setTotalLength(file.length());
				}
				adapter.addItem(cache);
			}
		}
	}

	public void updateData(CacheDao cache) {
		mEmptyLayout.setVisibility(View.GONE);
		TestUnit.e(TAG, "adapter is refreshing");
		// The existence check keeps a record reported twice from appearing twice;
		// notifyDataSetChanged still runs so changed fields redraw.
		if (!adapter.isCacheExist(cache)) {
			TestUnit.e(TAG, "adapter is not contain cache");
			adapter.addItem(cache);
		}
		adapter.notifyDataSetChanged();

	}

	public void setOpration(boolean isOperation) {
		adapter.setOperation(isOperation);
	}

	public void setSelectAll() {
		adapter.setSelectAll();
	}

	public void cleanSelectAll() {
		adapter.cleanSelectAll();
	}
	
	public void removeCaches(ArrayList<CacheDao> list) {
		for (CacheDao cache : list) {
			adapter.removeItem(cache);
		}
		Log.d("wufl","removeCaches--------------------");
		adapter.notifyDataSetChanged();
		if (adapter.getCount() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyInfo.setText("暂无完成视频");
		}
	}

	public int getSelectNum() {
		return adapter.getSelectNum();
	}
	
	public int getCompleteNum() {
		return adapter.getCount();
	}

	public ArrayList<CacheDao> getSelectCaches() {
		return adapter.getSelectCaches();
	}
	
	public void setSelectListener(CacheCompleteAdapter.SelectCallback callback) {
		adapter.setOnSelectCallback(callback);
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
