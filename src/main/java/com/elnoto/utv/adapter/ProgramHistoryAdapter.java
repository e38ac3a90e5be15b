/*
 * Backs the play-history list by wrapping each HistoryDao in a History that also notes whether a
 * finished download with the same source id exists, and its local path. addHistory matches each
 * new record against the download records fetched in the constructor and inserts it at the top.
 * getView binds rows and installs a click handler that plays the item, or toggles its selection
 * when isOption is set. In selection mode each tap reports the item count and the selected count
 * through SelectCallback. setOption and setSelectAll change every item's flag before refreshing.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.CachePlayerActivity;
import com.elnoto.utv.activity.ProgramPlayerActivity;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.HistoryDao;
import com.elnoto.utv.utils.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgramHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<History> mList = new ArrayList<History>();
	/**
	 * Download records obtained once at construction; every addHistory call matches against this
	 * same list object.
	 */
	private List<CacheDao> cacheList;
	/**
	 * Selection-mode flag; it switches both the visible edit icon and the meaning of a row tap.
	 */
	private boolean isOption = false;
	private SelectCallback mSelectCallback;

	public static interface SelectCallback {
		/**
		 * Called after each selection toggle with the total row count and the selected count, for
		 * example (4, 1).
		 */
		public void onHistorySelect(int all, int selects);
	}

	public void setSelectCallback(SelectCallback callback) {
		this.mSelectCallback = callback;
	}

	/**
	 * Per-row wrapper: the dao supplies name, picture, URLs, source id and play time, while
	 * selection and download state live only here. The getters that read through to dao need the
	 * one-argument constructor or setDao.
	 */
	public static class History {
		private HistoryDao dao;
		private boolean isSelect;
		private boolean hasDownload;
		private String playPath;

		public History() {

		}

		public History(HistoryDao dao) {
			this.dao = dao;
		}

		public HistoryDao getDao() {
			return dao;
		}

		public void setDao(HistoryDao dao) {
			this.dao = dao;
		}

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
		
		public void setDownload(boolean hasDownload){
			this.hasDownload = hasDownload;
		}
		
		public boolean hasDownload(){
			return hasDownload;
		}

		public String getPlayPath() {
			return playPath;
		}

		public void setPlayPath(String playPath) {
			this.playPath = playPath;
		}

		public String getName() {
			return dao.getName();
		}

		public String getPic() {
			return dao.getPic();
		}

		public String getPlayUrl() {
			return dao.getPlayUrl();
		}

		public String getListenUrl() {
			return dao.getListenUrl();
		}

		public String getDownUrl() {
			return dao.getDownUrl();
		}

		public String getSourceid() {
			return dao.getSourceid();
		}

		public int getPlayTime() {
			return dao.getPlayTime();
		}

	}

	public ProgramHistoryAdapter(Context context) {
		mContext = context;
		cacheList = DatabaseUtil.getInstance().getCacheList();
	}

	public void addHistory(HistoryDao dao) {
		History history = new History(dao);
		// All cache entries are scanned with no early exit, so if several finished entries share
		// this source id, the last one's path wins.
		for (CacheDao cache : cacheList) {
			if (cache.getSourceid().equals(history.getSourceid())) {
				// Only the literal state "完成" counts as downloaded; any other state leaves the
				// item without a local path.
				if(cache.getState().equals("完成")){
					history.setDownload(true);	
					history.setPlayPath(cache.getPath());
				}
			}
		}
		// New records go to the front, so records added in order X, Y display as Y, X. No refresh
		// happens here; call notifyDataSetChanged afterwards.
		mList.add(0, history);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Full scan on every call; its result is the second value passed to onHistorySelect.
	 */
	public int getSelectCount() {
		int select = 0;
		for (History history : mList) {
			if (history.isSelect()) {
				select++;
			}
		}
		return select;
	}

	@Override
	public History getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids of all existing rows move whenever addHistory inserts at
		// index 0.
		return position;
	}

	/**
	 * Builds a fresh list of the selected History objects, in display order, suitable for passing
	 * one by one to removeItem.
	 */
	public ArrayList<History> getSelectProgram() {
		ArrayList<History> selectList = new ArrayList<History>();
		for (History history : mList) {
			if (history.isSelect()) {
				selectList.add(history);
			}
		}
		return selectList;
	}

	/**
	 * History does not override equals, so only this exact instance is removed; the caller must
	 * refresh the list.
	 */
	public void removeItem(History history) {
		mList.remove(history);
	}

	/**
	 * Both switching selection mode on and switching it off clear every item's selection.
	 */
	public void setOption(boolean option) {
		isOption = option;
		for (History history : mList) {
			history.setSelect(false);
		}
		notifyDataSetChanged();
	}
	
	public void setSelectAll(boolean isSelect){
		for (History history : mList) {
			history.setSelect(isSelect);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final History history = getItem(position);
		View view = convertView;
		HistoryHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_history_detail, null);
			holder = getHolder(view);
			view.setTag(holder);
		} else {
			holder = (HistoryHolder) view.getTag();
		}
		holder.tv_title.setText(history.getName());
		// The download label appears only for items that addHistory matched to a finished cache
		// entry.
		if (history.hasDownload()) {
			holder.tv_down.setVisibility(View.VISIBLE);
		} else {
			holder.tv_down.setVisibility(View.GONE);
		}

		// The tag remembers the picture URL last loaded into this image view, so rebinding a
		// recycled row with the same picture issues no new load.
		if (holder.img_icon.getTag() == null
				|| !holder.img_icon.getTag().equals(history.getPic())) {
			ImageLoader.getInstance().displayImage(history.getPic(),
					holder.img_icon);
			holder.img_icon.setTag(history.getPic());
		}
		if (isOption) {
			holder.img_edit.setVisibility(View.VISIBLE);
			if (history.isSelect) {
				holder.img_edit
						.setBackgroundResource(R.drawable.cache_button_edit_selected);
			} else {
				holder.img_edit
						.setBackgroundResource(R.drawable.cache_button_edit);
			}
		} else {
			holder.img_edit.setVisibility(View.GONE);
		}
		final HistoryHolder clickHolder = holder;
		// The listener is replaced on each bind, so a reused row view always acts on the item it
		// currently shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isOption) {
					int network = NetworkUtil.getNetworkState(mContext);
					// Offline, only a downloaded item plays, from its local path in
					// CachePlayerActivity; any other item shows a short toast instead.
					if (network == NetworkUtil.NETWORK_NONE) {
						if(history.hasDownload()){
							Intent cachePlayer = new Intent(mContext,
									CachePlayerActivity.class);
							cachePlayer.putExtra("playerPath",
									history.getPlayPath());
							cachePlayer.putExtra("playerName",
									history.getName());
							mContext.startActivity(cachePlayer);
						}else{
							Toast.makeText(mContext, "网络连接失败，请检查网络是否连接",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Online, the stream URL is always used, even if a local copy exists.
						Intent programPlayer = new Intent(mContext,
								ProgramPlayerActivity.class);
						programPlayer
								.putExtra("playerPath", history.getPlayUrl());
						programPlayer.putExtra("playerName", history.getName());
						programPlayer.putExtra("playerPic", history.getPic());
						programPlayer.putExtra("playerSouceid",
								history.getSourceid());
						programPlayer.putExtra("downUrl", history.getDownUrl());
						programPlayer.putExtra("listenUrl",
								history.getListenUrl());
						mContext.startActivity(programPlayer);
					}
				} else {
					// Flips only this item's flag and redraws only its icon, without refreshing
					// the list. For example, with 4 rows and 2 selected, deselecting one reports
					// (4, 1).
					boolean isSelect = !history.isSelect();
					history.setSelect(isSelect);
					if (isSelect) {
						clickHolder.img_edit
								.setBackgroundResource(R.drawable.cache_button_edit_selected);
					} else {
						clickHolder.img_edit
								.setBackgroundResource(R.drawable.cache_button_edit);
					}
					if (mSelectCallback != null) {
						mSelectCallback.onHistorySelect(getCount(),
								getSelectCount());
					}
				}
			}
		});
		return view;
	}

	/**
	 * Finds the four child views once per inflated row so later rebinds reuse them.
	 */
	private HistoryHolder getHolder(View view) {
		HistoryHolder holder = new HistoryHolder();
		holder.img_edit = (ImageView) view
				.findViewById(R.id.history_item_edit_button);
		holder.img_icon = (ImageView) view
				.findViewById(R.id.history_item_image_icon);
		holder.tv_title = (TextView) view
				.findViewById(R.id.history_item_title);
		holder.tv_down = (TextView) view.findViewById(R.id.history_item_down);
		return holder;
	}

	/**
	 * Row view holder kept in the view's tag.
	 */
	class HistoryHolder {
		ImageView img_icon;
		ImageView img_edit;
		TextView tv_title;
		TextView tv_down;
	}

}
