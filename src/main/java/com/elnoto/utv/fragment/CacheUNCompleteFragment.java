/*
 * Lists downloads that are not yet finished and keeps them in step with the download manager.
 * initData fills a CacheUNCompleteAdapter with each record whose state is neither null nor "完成".
 * onCreateView registers mDownloadCallback with UDownloadManager and onDestroy clears it; each
 * callback maps the bean's state code to a display string for updateData. updateData finds the row
 * by URL, writes progress, path and state back through DatabaseUtil, and refreshes that row. On
 * completion the row is removed, the DownloadCompleteListener is told, and a download from the
 * wait list is started.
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
import com.elnoto.utv.adapter.CacheUNCompleteAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.download.DownloadBean;
import com.elnoto.utv.download.DownloadCallback;
import com.elnoto.utv.download.UDownloadManager;
import com.elnoto.utv.global.UDownloadUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CacheUNCompleteFragment extends Fragment {
	private List<CacheDao> mList = new ArrayList<CacheDao>();
	private Context mContext;
	private CacheUNCompleteAdapter adapter;
	private final String TAG = "CacheUNCompleteFragment";
	private DownloadCompleteListener mDownloadCompleteListener;
	private boolean isEditable;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyInfo;
	private ListView mListView;

	public CacheUNCompleteFragment() {
	}

	public CacheUNCompleteFragment(List<CacheDao> list, Context context) {
		this();
		this.mContext = context;
		this.mList = list;

		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cache_list, null);

		mListView = (ListView) view.findViewById(R.id.fragment_cache_list);
		mEmptyLayout = (LinearLayout) view
				.findViewById(R.id.fragment_cache_empty_layout);
		mEmptyInfo = (TextView) view.findViewById(R.id.fragment_cache_empty_info);
		
		// Rebuilt by the system (rotation, restore) through the no-argument constructor: the list
		// is read again from the database.
		if (adapter == null) {
			mContext = getActivity();
			mList = DatabaseUtil.getInstance().getCacheList();
			initData();
		}
		mListView.setAdapter(adapter);
		adapter.setListView(mListView);
		if (adapter.getCount() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyInfo.setText("暂无缓存视频");
		}
		// Registering only after the adapter exists means every callback that arrives has an
		// adapter to search.
		UDownloadManager.getInstance().setDownloadCallback(mDownloadCallback);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the callback stops the manager from delivering updates to this destroyed
		// fragment's adapter and views.
		UDownloadManager.getInstance().clearDownloadCallback();
	}

	private void initData() {
		adapter = new CacheUNCompleteAdapter(mContext);
		for (CacheDao cache : mList) {
			// Records with a null state are skipped here as well as finished ones, so this
			// fragment and CacheCompleteFragment split the cache list with no overlap.
			if (cache.getState() == null || cache.getState().equals("完成")) {
				continue;
			}
			adapter.addItem(cache);
		}
	}
	

	private int notifyCount = 0;

	private void updateData(DownloadBean downBean, String state) {
		if (downBean != null) {
			// Rows are keyed by download URL; a bean whose URL is not in this list is ignored.
			CacheDao cache = adapter.getItem(downBean.getUrl());
			if (cache == null) {
				return;
			}
			// state.equals needs a non-null state; each call from mDownloadCallback passes a
			// literal.
			if(!state.equals(cache.getState())){
				Log.d("wufl","name="+cache.getName()+",state changed to "+state+" ,pic : "+cache.getPic());
			}
			// The record is written to the database before it leaves the adapter, so the listener
			// receives a record already marked "完成" with its final path.
			if("完成".equals(state)){
				cache.setDownUrl(downBean.getUrl());
				cache.setPath(downBean.getPath());
				cache.setState(state);
				DatabaseUtil.getInstance().updateCache(cache);
				CacheDao dao = adapter.getItem(downBean.getUrl());
				adapter.removeItem(dao);
				adapter.notifyDataSetChanged();
				if (mDownloadCompleteListener != null) {
					mDownloadCompleteListener.onComplete(cache);
				}
				// Once a download completes, UDownloadUtil is asked to start one from its wait
				// list.
				UDownloadUtil.startDownloadFromWaitList();
			}else{
				cache.setTotalLength(downBean.getTotalLength());
				cache.setCurPosition(downBean.getCurLength());
				int percent = 0;
				// Avoids division by zero while the total is still 0. Multiplying before dividing
				// keeps integer division from always giving 0, e.g. 300 of 1200 gives 30000 / 1200
				// = 25; the product is a long, so a file past 21 MB does not overflow it.
				if (downBean.getTotalLength() != 0) {
					percent = (int) (downBean.getCurLength() * 100L
							/ downBean.getTotalLength());
				}
				// Integer division truncates, so 299 of 1200 gives 24, not 25; percent stays 0
				// until a total is known.
				cache.setPrecent(percent);
				cache.setDownUrl(downBean.getUrl());
				cache.setPath(downBean.getPath());
				cache.setState(state);
				DatabaseUtil.getInstance().updateCache(cache);
				// Only this record is refreshed; unlike the completion branch,
				// notifyDataSetChanged is not called here.
				adapter.refreshItem(cache);
			}
			
		}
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

	public int getSelectNum() {
		return adapter.getSelectNum();
	}

	public ArrayList<CacheDao> getSelectCaches() {
		return adapter.getSelectCaches();
	}
	
	public ArrayList<CacheDao> getCaches() {
		return adapter.getCaches();
	}
	
	public int getUncompleteCount() {
		return adapter.getCount();
	}
	
	/**
	 * True once a single row is in state "缓存中", the string the callback uses for STATE_DOWNLOAD.
	 */
	public boolean hasDownLoadCache(){
		for(CacheDao cache : adapter.getCaches()){
			if("缓存中".equals(cache.getState())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike removeCaches, this neither notifies the adapter nor shows the empty-state view.
	 */
	public void removeCache(CacheDao cache) {
		adapter.removeItem(cache);
	}
	
	public void removeCaches(ArrayList<CacheDao> list) {
		for (CacheDao cache : list) {
			adapter.removeItem(cache);
		}
		adapter.notifyDataSetChanged();
		if (adapter.getCount() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyInfo.setText("暂无缓存视频");
		}
	}
	
	public void setSelectListener(CacheUNCompleteAdapter.SelectCallback callback) {
		adapter.setOnSelectCallback(callback);
	}
	
	public void setCompleteListener(DownloadCompleteListener callback) {
		mDownloadCompleteListener = callback;
	}

	/**
	 * Receives a record once it reaches "完成" and has left this list.
	 */
	public interface DownloadCompleteListener {
		public void onComplete(CacheDao cache);
	}

	// 将下载状态码映射为显示的缓存状态
	private DownloadCallback mDownloadCallback = new DownloadCallback() {
		@Override
		public void onReceive(DownloadBean downBean) {

			// STATE_ADD and STATE_WAIT both show as "等待中"; unknown codes fall to default and
			// change nothing.
			switch (downBean.getState()) {
			case DownloadBean.STATE_ADD:
			case DownloadBean.STATE_WAIT:
				updateData(downBean, "等待中");
				break;
			case DownloadBean.STATE_PAUSE:
				updateData(downBean, "已暂停");
				break;
			case DownloadBean.STATE_DOWNLOAD:
				updateData(downBean, "缓存中");
				break;
			case DownloadBean.STATE_FAIL:
				updateData(downBean, "下载失败");
				break;
			case DownloadBean.STATE_COMPLETE:
				updateData(downBean, "完成");
				break;
			default:
				break;
			}
		}
	};

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
