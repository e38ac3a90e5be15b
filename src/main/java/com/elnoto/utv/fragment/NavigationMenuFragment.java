/*
 * Side menu listing channels, filled first from the local channel database and then from the
 * network. initData shows cached channels at once, reports the first through ChannelCallback, and
 * starts cacheChannelData, which replaces the stored rows with a fresh fetch without redrawing the
 * menu. With nothing cached, firstGetChannelData fetches, shows and stores the list instead.
 * Clicking a row marks it as the only selected one and reports its program id and name. isDestory,
 * set in onDestroy before the helper is closed, makes late replies return without touching the
 * database or adapter.
 */
package com.elnoto.utv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.HomePageActivity;
import com.elnoto.utv.database.ChannelDataBaseHelper;
import com.elnoto.utv.http.bean.ChannelBean;
import com.elnoto.utv.http.bean.ChannelListBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuFragment extends Fragment {
	private NavigationAdapter adapter;
	private ChannelCallback mCallback;
	private ChannelDataBaseHelper mChannelDataBaseHelper;
	/**
	 * Set in onDestroy so a late reply to the first fetch or the background refresh does not
	 * write to the closed database helper.
	 */
	private boolean isDestory = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper is opened in onCreate and closed in onDestroy, so it lives as long as the
		// fragment.
		mChannelDataBaseHelper = ChannelDataBaseHelper
				.getHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.fragment_navigation_menu, null);
		ListView list = (ListView) view.findViewById(R.id.navigation_menu_list);
		adapter = new NavigationAdapter(getActivity());
		list.setAdapter(adapter);

		// initData needs both the adapter created just above and the helper opened in onCreate.
		initData();
		return view;
	}

	/**
	 * Repeats the network fetch only while the menu is still empty, for example after a failed
	 * first load.
	 */
	public void reGetChannelData() {
		if (adapter.getCount() == 0) {
			firstGetChannelData();
		}
	}

	/**
	 * 缓存节目源数据
	 * 
	 * @param needDelChannels
	 *            需要删除的之前的缓存的节目源
	 */
	private void cacheChannelData(final List<ChannelBean> needDelChannels) {
		AsyncHttpClientImpl.getProgramList(new AsyncResultCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object result) {
				if (isDestory) {
					return;
				}

				// 缓存节目数据到本地
				ChannelListBean channelBean = (ChannelListBean) result;
				if (channelBean == null) {
					return;
				}

				ArrayList<ChannelBean> channels = channelBean.getChannels();
				// A missing or empty fresh list returns before the delete, so the stored channels
				// are kept rather than wiped.
				if (channels == null || channels.size() == 0) {
					return;
				}

				// Deletes the rows that were shown from the database, then inserts the fresh list;
				// the visible menu keeps the old items until the next load.
				mChannelDataBaseHelper.deleteChannels(needDelChannels);
				for (ChannelBean item : channels) {
					mChannelDataBaseHelper.insertChannel(item);
				}
			}

			@Override
			public void onFailure(String error) {
				// 缓存失败只记录日志，不显示报错
				Debug.LOG(error);
			}
		});
	}

	private void firstGetChannelData() {
		Log.d("wufl", "firstGetChannelData");
		AsyncHttpClientImpl.getProgramList(new AsyncResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object result) {
				if (isDestory) {
					return;
				}
				ChannelListBean channelBean = (ChannelListBean) result;
				if (channelBean == null) {
					return;
				}
				ArrayList<ChannelBean> channels = channelBean.getChannels();
				// addData replaces the menu contents before the channels are stored, so the list
				// appears without waiting for the inserts.
				adapter.addData(channels);

				// 缓存节目数据到本地
				for (ChannelBean item : channels) {
					mChannelDataBaseHelper.insertChannel(item);
				}

				// The callback fires only for a non-empty list, so channels.get(0) is reached only
				// when that element exists.
				if (mCallback != null && channels != null
						&& channels.size() != 0) {
					mCallback.onChannelClick(channels.get(0).getProgramId(),
							channels.get(0).getName());
				}
			}

			@Override
			public void onFailure(String error) {
				// Only HomePageActivity shows an error view; a detached fragment has no activity.
				if (getActivity() instanceof HomePageActivity) {
					HomePageActivity activity = (HomePageActivity) getActivity();
					activity.showErrorView();
				}
				Debug.LOG(error);
			}

		});
	}

	private void initData() {
		// 优先取本地缓存数据
		List<ChannelBean> dbChannels = mChannelDataBaseHelper
				.queryAllChannels();
		if (dbChannels == null || dbChannels.size() <= 0) {
			// 本地没有节目源数据，则从网络获取
			firstGetChannelData();
		} else {
			Log.d("wufl", "channel database has data.dbChannels.size()="
					+ dbChannels.size());
			// 取到节目源数据,则展现，并缓存
			adapter.addData(dbChannels);
			// The first channel is reported only if setChannelCallback ran before onCreateView;
			// otherwise it is shown but not reported.
			if (mCallback != null) {
				Log.d("wufl", "channel id=" + dbChannels.get(0).getProgramId());
				mCallback.onChannelClick(dbChannels.get(0).getProgramId(),
						dbChannels.get(0).getName());
			}
			// The shown channels are passed along so the refresh deletes exactly those rows before
			// inserting new ones.
			cacheChannelData(dbChannels);
		}
	}

	@Override
	public void onDestroy() {
		// The flag is set before close, so callbacks that arrive afterwards see it and leave the
		// helper alone.
		isDestory = true;
		mChannelDataBaseHelper.close();

		super.onDestroy();
	}

	class NavigationAdapter extends BaseAdapter {
		private List<ChannelItem> list = new ArrayList<ChannelItem>();
		private Context mContext;
		/**
		 * The first getView call selects whichever row it draws; the flag is never reset, so later
		 * addData calls get no default selection.
		 */
		private boolean isFirst = true;

		public NavigationAdapter(Context context) {
			this.mContext = context;
		}

		public void addData(List<ChannelBean> channels) {
			// The old list is replaced by freshly built items, so selection flags do not carry
			// over.
			list.clear();
			List<ChannelItem> items = new ArrayList<ChannelItem>();
			for (ChannelBean bean : channels) {
				ChannelItem item = new ChannelItem(bean);
				items.add(item);
			}
			list = items;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ChannelItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ChannelItem channel = getItem(position);
			LinearLayout view = null;
			MenuHolder holder = null;

			if (convertView != null) {
				view = (LinearLayout) convertView;
				holder = (MenuHolder) view.getTag();
			} else {
				view = (LinearLayout) LayoutInflater.from(mContext).inflate(
						R.layout.item_channel, null);
				holder = new MenuHolder();
				holder.img_icon = (ImageView) view
						.findViewById(R.id.item_channel_icon);
				holder.tv_name = (TextView) view
						.findViewById(R.id.item_channel_name);

				view.setTag(holder);
			}

			// 首次显示时默认选中第一项
			if (isFirst) {
				channel.setSelect(true);
				isFirst = false;
			}

			// The background is set on every bind, because a recycled view keeps the previous
			// row's background.
			if (channel.isSelect()) {
				view.setBackgroundResource(R.drawable.sidebar_button_bg_selected);
			} else {
				view.setBackgroundResource(android.R.color.transparent);
			}

			holder.tv_name.setText(channel.getName());

			// A fresh listener per bind captures this row's channel, so a recycled view reports
			// the row it now shows.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every flag before setting this one leaves exactly one row selected.
					for (ChannelItem item : list) {
						item.setSelect(false);
					}
					channel.setSelect(true);

					notifyDataSetChanged();

					if (mCallback != null) {
						Log.d("wufl", "channel id=" + channel.getProgramId());
						mCallback.onChannelClick(channel.getProgramId(),
								channel.getName());
					}
				}
			});

			return view;
		}

	}

	class MenuHolder {
		ImageView img_icon;
		TextView tv_name;
		boolean isSelect;
		boolean isLight;
	}

	class ChannelItem {
		private ChannelBean channel;
		private boolean isSelect;

		public ChannelItem() {
		}

		public ChannelItem(ChannelBean bean) {
			this.channel = bean;
			this.isSelect = false;
		}

		public ChannelBean getChannel() {
			return channel;
		}

		public void setChannel(ChannelBean channel) {
			this.channel = channel;
		}

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

		public String getName() {
			return channel.getName();
		}

		public String getProgramId() {
			return channel.getProgramId();
		}
	}

	public void setChannelCallback(ChannelCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Receives the program id and name of the channel chosen by a click or reported as the first
	 * channel on load.
	 */
	public interface ChannelCallback {
		public void onChannelClick(String id, String name);
	}
}
