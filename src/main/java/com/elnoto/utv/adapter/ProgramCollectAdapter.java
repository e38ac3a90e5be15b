/*
 * Backs a list of saved programs by wrapping each CollectDao in a Collect that also records
 * whether a finished download with the same source id exists, and where it is stored. Items come
 * in through addCollect, which checks the download records fetched from DatabaseUtil in the
 * constructor and puts the new item first. getView binds each row and attaches a click handler
 * whose behaviour depends on isOption. Outside selection mode a tap opens a streaming or a cached
 * player according to network state. Inside it, a tap toggles the row's selection and reports the
 * totals through SelectCallback.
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
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.utils.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgramCollectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Collect> mList = new ArrayList<Collect>();
	/**
	 * Download records obtained once in the constructor; every addCollect call matches against
	 * this same list object.
	 */
	private List<CacheDao> cacheList;
	/**
	 * True while the list is in selection mode; it decides both whether the edit icon shows and
	 * what a row tap does.
	 */
	private boolean isOption = false;
	private SelectCallback mSelectCallback;

	public static interface SelectCallback {
		/**
		 * Receives the total item count and the number now selected after each tap in selection
		 * mode, for example (5, 3).
		 */
		public void onCollectSelect(int all, int selects);
	}

	public void setSelectCallback(SelectCallback callback) {
		this.mSelectCallback = callback;
	}

	/**
	 * One row's data: the stored record, per-row selection state, and download info filled in by
	 * addCollect. The name, picture and URL getters read through to dao, so they need the dao that
	 * the one-argument constructor sets.
	 */
	public static class Collect {
		private CollectDao dao;
		private boolean isSelect;
		private boolean hasDownload;
		private String playPath;

		public Collect() {

		}

		public Collect(CollectDao dao) {
			this.dao = dao;
		}

		public CollectDao getDao() {
			return dao;
		}

		public void setDao(CollectDao dao) {
			this.dao = dao;
		}

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

		public void setDownload(boolean hasDownload) {
			this.hasDownload = hasDownload;
		}

		public boolean hasDownload() {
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

		public String getDownUrl() {
			return dao.getDownUrl();
		}

		public String getListenUrl() {
			return dao.getListenUrl();
		}

		public String getSourceid() {
			return dao.getSourceid();
		}

	}

	public ProgramCollectAdapter(Context context) {
		mContext = context;
		cacheList = DatabaseUtil.getInstance().getCacheList();
	}

	public void addCollect(CollectDao dao) {
		Collect collect = new Collect(dao);
		// Every cache entry is checked without stopping at a match, so if several finished entries
		// share the source id, the last one's path is kept.
		for (CacheDao cache : cacheList) {
			if (cache.getSourceid().equals(collect.getSourceid())) {
				// Only an entry whose state equals the literal "完成" marks the item as downloaded;
				// any other state leaves hasDownload false and playPath null.
				if (cache.getState().equals("完成")) {
					collect.setDownload(true);
					collect.setPlayPath(cache.getPath());
				}
			}
		}
		// Inserting at index 0 reverses arrival order: adding A then B gives [B, A]. Nothing
		// refreshes here, so the caller must call notifyDataSetChanged.
		mList.add(0, collect);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Scans the whole list on each call; it supplies the second argument of the select callback.
	 */
	public int getSelectCount() {
		int select = 0;
		for (Collect collect : mList) {
			if (collect.isSelect()) {
				select++;
			}
		}
		return select;
	}

	@Override
	public Collect getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so every existing row's id shifts when addCollect inserts at the
		// front.
		return position;
	}

	/**
	 * Returns a new list holding the selected Collect objects themselves, in display order, ready
	 * to be passed to removeItem.
	 */
	public ArrayList<Collect> getSelectProgram() {
		ArrayList<Collect> selectList = new ArrayList<Collect>();
		for (Collect collect : mList) {
			if (collect.isSelect()) {
				selectList.add(collect);
			}
		}
		return selectList;
	}

	/**
	 * Collect does not override equals, so this removes that exact instance; the list is not
	 * refreshed here.
	 */
	public void removeItem(Collect collect) {
		mList.remove(collect);
	}

	/**
	 * Entering or leaving selection mode clears every selection, so each selection session starts
	 * at zero.
	 */
	public void setOption(boolean option) {
		isOption = option;
		for (Collect collect : mList) {
			collect.setSelect(false);
		}
		notifyDataSetChanged();
	}
	
	public void setSelectAll(boolean isSelect){
		for (Collect collect : mList) {
			collect.setSelect(isSelect);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Collect collect = getItem(position);
		View view = convertView;
		CollectHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_collect_detail, null);
			holder = getHolder(view);
			view.setTag(holder);
		} else {
			holder = (CollectHolder) view.getTag();
		}
		holder.tv_title.setText(collect.getName());
		// The download label shows only when addCollect found a finished download for this source
		// id.
		if (collect.hasDownload()) {
			holder.tv_down.setVisibility(View.VISIBLE);
		} else {
			holder.tv_down.setVisibility(View.GONE);
		}

		// The image view's tag holds the last picture URL loaded into it, so a recycled row
		// already showing this picture skips another load.
		if (holder.img_icon.getTag() == null
				|| !holder.img_icon.getTag().equals(collect.getPic())) {
			ImageLoader.getInstance().displayImage(collect.getPic(),
					holder.img_icon);
			holder.img_icon.setTag(collect.getPic());
		}
		if (isOption) {
			holder.img_edit.setVisibility(View.VISIBLE);
			if (collect.isSelect) {
				holder.img_edit
						.setBackgroundResource(R.drawable.cache_button_edit_selected);
			} else {
				holder.img_edit
						.setBackgroundResource(R.drawable.cache_button_edit);
			}
		} else {
			holder.img_edit.setVisibility(View.GONE);
		}
		final CollectHolder clickHolder = holder;
		// A new listener is set on every bind, so a recycled row view acts on the item it now
		// shows rather than the one it was inflated for.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isOption) {
					int network = NetworkUtil.getNetworkState(mContext);
					// With no network only a downloaded copy can play: its local path goes to
					// CachePlayerActivity; without one a short toast appears and nothing opens.
					if (network == NetworkUtil.NETWORK_NONE) {
						if (collect.hasDownload()) {
							Intent cachePlayer = new Intent(mContext,
									CachePlayerActivity.class);
							cachePlayer.putExtra("playerPath",
									collect.getPlayPath());
							cachePlayer.putExtra("playerName",
									collect.getName());
							mContext.startActivity(cachePlayer);
						} else {
							Toast.makeText(mContext, "网络连接失败，请检查网络是否连接",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// With any network the stream URL is used, even when a local copy exists.
						Intent programPlayer = new Intent(mContext,
								ProgramPlayerActivity.class);
						programPlayer.putExtra("playerPath",
								collect.getPlayUrl());
						programPlayer.putExtra("playerName", collect.getName());
						programPlayer.putExtra("playerPic", collect.getPic());
						programPlayer.putExtra("playerSouceid",
								collect.getSourceid());
						programPlayer.putExtra("downUrl", collect.getDownUrl());
						programPlayer.putExtra("listenUrl",
								collect.getListenUrl());
						mContext.startActivity(programPlayer);
					}
				} else {
					// Toggles only this item and repaints only its icon, without
					// notifyDataSetChanged. For example, with 5 rows and 2 selected, tapping an
					// unselected row reports (5, 3).
					boolean isSelect = !collect.isSelect();
					collect.setSelect(isSelect);
					if (isSelect) {
						clickHolder.img_edit
								.setBackgroundResource(R.drawable.cache_button_edit_selected);
					} else {
						clickHolder.img_edit
								.setBackgroundResource(R.drawable.cache_button_edit);
					}
					if (mSelectCallback != null) {
						mSelectCallback.onCollectSelect(getCount(),
								getSelectCount());
					}
				}
			}
		});
		return view;
	}

	/**
	 * Looks up the four child views once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	private CollectHolder getHolder(View view) {
		CollectHolder holder = new CollectHolder();
		holder.img_edit = (ImageView) view
				.findViewById(R.id.collect_item_edit_button);
		holder.img_icon = (ImageView) view
				.findViewById(R.id.collect_item_image_icon);
		holder.tv_title = (TextView) view
				.findViewById(R.id.collect_item_title);
		holder.tv_down = (TextView) view.findViewById(R.id.collect_item_down);
		return holder;
	}

	/**
	 * Stored as the row view's tag and read back when convertView is reused.
	 */
	class CollectHolder {
		ImageView img_icon;
		ImageView img_edit;
		TextView tv_title;
		TextView tv_down;
	}

}
