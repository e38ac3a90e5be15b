/*
 * Backs a list of programs in three row layouts chosen by each program's play state: finished
 * shows get cache, collect, listen and open-player buttons, live shows get a tappable icon and
 * collect, and upcoming shows get a reminder toggle. getView inflates or reuses a row, binds its
 * holder, and attaches click listeners that write to the DatabaseUtil singleton, schedule
 * AlarmManager broadcasts, queue downloads through UDownloadUtil, or drive MediaPlayManager. Each
 * Program in the shared list carries both its data and the toggled UI flags, so a flag survives
 * row recycling and is redrawn from the model. refreshAdapter resyncs the download and collect
 * flags from the database, and hosts receive events through the two callback interfaces.
 */
package com.elnoto.utv.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.HomePageActivity;
import com.elnoto.utv.activity.ProgramPlayerActivity;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.dialog.NetworkRemindDialog;
import com.elnoto.utv.dialog.NetworkRemindDialog.NetworkRemindCallback;
import com.elnoto.utv.global.UDownloadUtil;
import com.elnoto.utv.media.controller.MediaPlayManager;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HomeProgramAdapter extends BaseAdapter {
	final private String TAG = "HomeProgramAdapter";

	/**
	 * Backing list for every row. addData swaps in the caller's list itself rather than copying
	 * it, so later addItem and removeItem calls change that same list.
	 */
	private ArrayList<Program> list = new ArrayList<Program>();
	private Context mContext;
	/**
	 * Image options for non-live rows only; showIcon loads live rows without them.
	 */
	private DisplayImageOptions options;

	public boolean isBusy;
	/**
	 * Set by the host and possibly null; every use checks for null first. mCallback serves live
	 * rows and mProgramBackCallback serves the open-player tap on finished rows.
	 */
	private ProgramLiveCallback mCallback;
	private ProgramBackCallback mProgramBackCallback;
	/** 增加数据 */
	public void addData(ArrayList<Program> arrayList) {
		// The old list is emptied before it is dropped, so any other code still holding that old
		// list sees it become empty.
		list.clear();
		list = arrayList;
		this.notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must do so before the new row is drawn.
	 */
	public void addItem(Program program){
		list.add(program);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.remove does.
	 */
	public void removeItem(int position){
		list.remove(position);
		notifyDataSetChanged();
	}

	public HomeProgramAdapter(Context context) {
		mContext = context;
		// Shows the loading logo while loading and for an empty URI, caches in memory and on disk,
		// stretches the image to the view, and fades it in over 500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.player_loading_logo)
				.showImageForEmptyUri(R.drawable.player_loading_logo)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new FadeInBitmapDisplayer(500)).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Program getItem(int position) {
		// A position at or past the end returns null instead of throwing; a negative position
		// still throws from list.get.
		return position >= list.size() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	/**
	 * Like addItem, it does not notify; the view keeps showing old rows until notifyDataSetChanged
	 * is called.
	 */
	public void removeAllData() {
		list.clear();
	}
	
	/**
	 * Used by the listen toggle so that only the tapped program is left with the listen flag set.
	 */
	private void clearListen(){
		for(Program p : list){
			p.setListen(false);
		}
	}

	/**
	 * One schedule entry plus the row's UI flags. The three state constants are also returned by
	 * getItemViewType, so playState must stay within 0 to 2 to match getViewTypeCount.
	 */
	public static class Program {
		final public static int PROGRAM_BACK = 0;
		final public static int PROGRAM_LIVE = 1;
		final public static int PROGRAM_READY = 2;
		private int playState = PROGRAM_BACK;
		private String name;
		private String endTime;
		private String startTime;
		private String totalTime;
		private String pic;
		private String playUrl;
		private String downUrl;
		private String listenUrl;
		private boolean isListen;
		private boolean isConnect;
		private String sourceId;
		private boolean isRemind;
		private boolean isDownload;
		private boolean isCollect;
		

		public boolean isCollect() {
			return isCollect;
		}

		public void setCollect(boolean isCollect) {
			this.isCollect = isCollect;
		}

		public Program() {
			playState = PROGRAM_BACK;
		}

		/**
		 * type should be one of PROGRAM_BACK, PROGRAM_LIVE or PROGRAM_READY, because getView only
		 * binds rows for those three values.
		 */
		public Program(int type) {
			playState = type;
		}

		public String getPlayUrl() {
			return playUrl;
		}

		public void setPlayUrl(String playUrl) {
			this.playUrl = playUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getStartTime() {
			return startTime;
		}
		
		
		/**
		 * Keeps only the last eight characters when the trimmed value is longer than eight, so a
		 * date-and-time string ending in "08:30:00" is stored as "08:30:00"; a null argument
		 * throws NullPointerException at trim().
		 */
		public void setStartTime(String startTime) {
			if(startTime.trim().length() > 8){
				this.startTime = startTime.substring(startTime.length() - 8, startTime.length());
			}else{
				this.startTime = startTime;
			}
			
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public int getPlayState() {
			return playState;
		}

		public void setPlayState(int playState) {
			this.playState = playState;
		}

		public String getDownUrl() {
			return downUrl;
		}

		public void setDownUrl(String downUrl) {
			this.downUrl = downUrl;
		}

		public String getListenUrl() {
			return listenUrl;
		}

		public void setListenUrl(String listenUrl) {
			this.listenUrl = listenUrl;
		}

		/**
		 * startTime and endTime must already be set, since both go to DateUtil.inTheTime together
		 * with the given server time.
		 */
		public void setPlayStateFromTime(long serverTime) {
			// 1：已播完，2：正在直播，其余：未开播
			int timeState = DateUtil.inTheTime(startTime, endTime, serverTime);
			if (timeState == 1) {
				this.playState = PROGRAM_BACK;
			} else if (timeState == 2) {
				this.playState = PROGRAM_LIVE;
			} else {
				this.playState = PROGRAM_READY;
			}

		}

		public boolean isListen() {
			return isListen;
		}

		public void setListen(boolean isListen) {
			this.isListen = isListen;
		}

		public String getSourceId() {
			return sourceId;
		}

		public void setSourceId(String sourceId) {
			this.sourceId = sourceId;
		}

		public boolean isConnect() {
			return isConnect;
		}

		public void setConnect(boolean isConnect) {
			this.isConnect = isConnect;
		}

		public String getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(String totalTime) {
			this.totalTime = totalTime;
		}

		public boolean isRemind() {
			return isRemind;
		}

		public void setRemind(boolean isRemind) {
			this.isRemind = isRemind;
		}

		public boolean isDownload() {
			return isDownload;
		}

		public void setDownload(boolean isDownload) {
			this.isDownload = isDownload;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Three layouts, one for each play-state constant.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The play state is the view type, so the list only offers a recycled row that was built
		// for the same state.
		return list.get(position).getPlayState();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "HomeProgramAdaptergetView : item -- " + position);
		Holder_Back holder_back = null;
		Holder_Live holder_live = null;
		Holder_Ready holder_ready = null;
		// list.get throws for a position past the end, unlike getItem.
		final Program program = list.get(position);

		// A fresh row is inflated with the layout for this state, and its holder is stored in the
		// view tag for later reuse.
		if (convertView == null) {
			switch (program.getPlayState()) {
			case Program.PROGRAM_BACK:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_program_back, null);
				holder_back = getBack(convertView);
				convertView.setTag(holder_back);
				break;
			case Program.PROGRAM_LIVE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_program_live, null);
				holder_live = getLive(convertView);
				convertView.setTag(holder_live);
				break;
			case Program.PROGRAM_READY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_program_ready, null);
				holder_ready = getReady(convertView);
				convertView.setTag(holder_ready);
				break;
			}
		} else {
			// 复用的 View 类型不符时重新创建
			switch (program.getPlayState()) {
			case Program.PROGRAM_BACK:
				// A tag holding a different holder type makes the cast throw ClassCastException;
				// the catch then inflates a new row of the right layout.
				try {
					holder_back = (Holder_Back) convertView.getTag();
				} catch (Exception e) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_home_program_back, null);
					holder_back = getBack(convertView);
					convertView.setTag(holder_back);
				}
				break;
			case Program.PROGRAM_LIVE:
				try {
					holder_live = (Holder_Live) convertView.getTag();
				} catch (Exception e) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_home_program_live, null);
					holder_live = getLive(convertView);
					convertView.setTag(holder_live);
				}

				break;
			case Program.PROGRAM_READY:
				try {
					holder_ready = (Holder_Ready) convertView.getTag();
				} catch (Exception e) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_home_program_ready, null);
					holder_ready = getReady(convertView);
					convertView.setTag(holder_ready);
				}

				break;
			}

		}
		// Each branch uses only the holder that the matching case above filled in, so the branch
		// and the case must agree on the state.
		if (program.getPlayState() == Program.PROGRAM_READY) {
			holder_ready.name.setText(program.getName());
			// Shows the first five characters, e.g. "08:30:00" becomes "08:30"; a start time
			// shorter than five characters throws StringIndexOutOfBoundsException.
			holder_ready.time.setText(program.getStartTime().substring(0, 5));
			holder_ready.icon.setTag(position);
			loadIcon(program, holder_ready.icon, position);
			if(program.isRemind()){
				holder_ready.remind.setBackgroundResource(R.drawable.list_button_remind_selected);
			}else{
				holder_ready.remind.setBackgroundResource(R.drawable.list_button_remind);
			}
			// The listener captures this row's program, so its state must be read from the model
			// inside onClick rather than from the view.
			holder_ready.remind.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flipped first: from here on, true means the user is setting a reminder and
					// false means cancelling one.
					program.setRemind(!program.isRemind());
					// untilStart is handled as milliseconds until the start time, so 600000 is ten
					// minutes. For example, a show 30 minutes away gives 1800000, and the alarm is
					// set 1800000 - 600000 = 1200000 ms (20 minutes) from now.
					int untilStart = -DateUtil.getLastTime(program.getStartTime()) * 1000;
					// 距开播超过十分钟时提前十分钟提醒，否则开播时提醒
					boolean isOuter = false;
					// Ten minutes or more ahead selects the early alarm and the "out" action;
					// anything less selects the "in" action.
					if(untilStart >= 600000){
						isOuter = true;
					}else{
						// The countdown toast appears only when the reminder is being turned on,
						// not when it is cancelled.
						if(program.isRemind()){
							// Whole minutes, truncated. An untilStart of 330000 shows "5 minutes", and
							// anything under 60000 gives 0, which falls back to the "starting
							// soon" message.
							int minite = untilStart / 1000 / 60;
							String notice = "节目马上就要开播了";
							if(minite != 0){
								notice = "离节目开始还有" + minite + "分钟";
							}
							Toast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
						}
					}
				    // This default lead is used for the ten-minutes-early alarm. For the near case
				    // it is replaced by untilStart below, so the alarm fires at the start time.
				    int alarmDelay = untilStart - 600000;
				    // Start time plus source id identify one reminder. Its hash is the database
				    // key and the PendingIntent request code, so setting and cancelling the same
				    // show reach the same row; the alarm also needs the action it was set with.
				    int brodcastId = (program.getStartTime()+program.getSourceId()).hashCode();
					Intent intent = new Intent();
					if(isOuter){
						intent.setAction("com.elnoto.utv.remind.brodcast.out");
					}else{
						intent.setAction("com.elnoto.utv.remind.brodcast.in");
					}
					intent.putExtra("playerName", program.getName());
					intent.putExtra("remindTime", 10);
					intent.putExtra("brodcastId", brodcastId);
					int requestCode = brodcastId;
					// FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same
					// request code and intent, so setting it again does not stack a second alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							mContext, requestCode, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					if(program.isRemind()){
						// The existence check keeps repeated taps from inserting duplicate rows
						// for the same show.
						if(!DatabaseUtil.getInstance().isRemindExist(brodcastId)){
							DatabaseUtil.getInstance().insertRemind(program.getStartTime(), program.getSourceId(), program.getName(), brodcastId);
						}
						if(isOuter){
							Toast.makeText(mContext, "预约成功", Toast.LENGTH_SHORT).show();
						}else{
							alarmDelay = untilStart;
						}
						v.setBackgroundResource(R.drawable.list_button_remind_selected);
						// RTC_WAKEUP schedules against wall-clock time, and it wakes the device. A
						// delay of zero or less puts the trigger time in the past, which
						// AlarmManager fires right away.
						manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmDelay, pendingIntent);
						Debug.LOG("设置闹钟" + alarmDelay + "秒后开启");
					}else{
						Toast.makeText(mContext, "取消预约", Toast.LENGTH_SHORT).show();
						// The database row and the pending alarm are both removed, keyed by the
						// same brodcastId.
						DatabaseUtil.getInstance().deleteRemind(brodcastId);
						// This first cancel matches an alarm set with the action chosen above.
						// AlarmManager matches on the intent's action and request code and ignores
						// extras.
						manager.cancel(pendingIntent);
						// An alarm set while the show was over ten minutes away carries the out
						// action, so that one is cancelled too.
						intent.setAction("com.elnoto.utv.remind.brodcast.out");
						manager.cancel(PendingIntent.getBroadcast(mContext, requestCode, intent,
								PendingIntent.FLAG_CANCEL_CURRENT));
						v.setBackgroundResource(R.drawable.list_button_remind);
					}
					
				}
			});
		} else if (program.getPlayState() == Program.PROGRAM_BACK) {
			holder_back.name.setText(program.getName());
			holder_back.icon.setTag(position);
			// Both times need at least five characters, or substring throws
			// StringIndexOutOfBoundsException.
			holder_back.time.setText(program.getStartTime()
					.substring(0, 5)
					+ " - "
					+ program.getEndTime().substring(0, 5));
			loadIcon(program, holder_back.icon, position);
			// Button images are set from the model flags each time, so a recycled row does not
			// keep the previous program's state.
			if(program.isDownload()){
				holder_back.cache.setBackgroundResource(R.drawable.list_button_cache_selected);
			}else{
				holder_back.cache.setBackgroundResource(R.drawable.list_button_cache);
			}
			if(program.isCollect()){
				holder_back.collect.setBackgroundResource(R.drawable.list_button_collect_selected);
			}else{
				holder_back.collect.setBackgroundResource(R.drawable.list_button_collect);
			}
			if(program.isListen()){
				holder_back.listen.setBackgroundResource(R.drawable.list_button_listen_cancel);
			}else{
				holder_back.listen.setBackgroundResource(R.drawable.list_button_listen);
			}
			// Final copies let the anonymous listeners below reach this row's views.
			final ImageView cacheIcon = holder_back.cache;
			holder_back.cache.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cache record is built first because it is both the lookup key for the
					// existence check and the item handed to the downloader.
					final CacheDao cache = new CacheDao();
					cache.setName(program.getName());
					cache.setState("等待中");
					cache.setDownUrl(program.getDownUrl());
					cache.setPic(program.getPic());
					cache.setSourceid(program.getSourceId());
					if(DatabaseUtil.getInstance().isCacheExist(cache)){
						Toast.makeText(mContext, "视频已缓存",  Toast.LENGTH_SHORT).show();
					}else{
						// Three network cases: none, where nothing is queued; mobile, where the
						// user may be warned first; and anything else, where the download is
						// queued at once.
						if(NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_NONE){
							Toast.makeText(mContext, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
						}else if(NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_MOBILE){
							// 移动网络下缓存
							if(SPFSaveUtils.getSettingNetworkRemind(mContext) && SPFSaveUtils.getSettingCacheRemind(mContext)){
								SPFSaveUtils.putSettingInfo(mContext, "cache_remind", false);
								NetworkRemindDialog dialog = new NetworkRemindDialog(mContext);
								dialog.setNetworkRemindCallback(new NetworkRemindCallback() {
									
									@Override
									public void onSure() {
										UDownloadUtil.addDownload(cache);
										cacheIcon.setBackgroundResource(R.drawable.list_button_cache_selected);
										program.setDownload(true);
										Toast.makeText(mContext, "视频已加入缓存列表", Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void onCancel() {
										// Cancelling queues nothing and leaves the row's cache
										// flag unchanged.
										SPFSaveUtils.putSettingInfo(mContext, "cache_remind", false);
									}
								});
								dialog.show();
							}else{
								// Without the dialog, a one-time toast warns about mobile data
								// when cache_remind is still on, and the download is queued either
								// way.
								if(SPFSaveUtils.getSettingCacheRemind(mContext)){
									SPFSaveUtils.putSettingInfo(mContext, "cache_remind", false);
									Toast.makeText(mContext, "您正在2/3G网络下正下载", Toast.LENGTH_SHORT).show();
								}
								UDownloadUtil.addDownload(cache);
								cacheIcon.setBackgroundResource(R.drawable.list_button_cache_selected);
								program.setDownload(true);
								Toast.makeText(mContext, "视频已加入缓存列表", Toast.LENGTH_SHORT).show();
							}
						}else{
							// Queues the download, marks the button and the model as downloaded,
							// and confirms with a toast.
							UDownloadUtil.addDownload(cache);
							cacheIcon.setBackgroundResource(R.drawable.list_button_cache_selected);
							program.setDownload(true);
							Toast.makeText(mContext, "视频已加入缓存列表", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			});
			holder_back.into.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_NONE){
						Toast.makeText(mContext, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(mContext,
								ProgramPlayerActivity.class);
						intent.putExtra("playerPath", program.getPlayUrl());
						intent.putExtra("playerName", program.getName());
						intent.putExtra("playerPic", program.getPic());
						intent.putExtra("playerSouceid",
								program.getSourceId());
						intent.putExtra("downUrl", program.getDownUrl());
						intent.putExtra("listenUrl", program.getListenUrl());
						// The player receives the current listen flag, and the flag is then
						// cleared on the model. No notifyDataSetChanged follows, so the listen
						// icon updates only when the row is next bound.
						intent.putExtra("isListen", program.isListen());
						program.setListen(false);
						// The live player is removed only when the adapter's context is
						// HomePageActivity; any other host skips this step.
						if(mContext instanceof HomePageActivity){
							((HomePageActivity)(mContext)).removeLivePlayer();
						}
						// The host is notified before the player activity starts.
						if(mProgramBackCallback != null){
							mProgramBackCallback.onPlayBack();
						}
						mContext.startActivity(intent);
					}
					
				}
			});
			final ImageView collect = holder_back.collect;
			holder_back.collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_NONE){
						Toast.makeText(mContext, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
					}else{
						// Favourites are keyed by sourceId, so the same show from another row
						// counts as already collected.
						if(DatabaseUtil.getInstance().isCollectExist(program.getSourceId())){
							Toast.makeText(mContext, "视频已收藏", Toast.LENGTH_SHORT).show();
						}else{
							collect.setBackgroundResource(R.drawable.list_button_collect_selected);
							program.setCollect(true);
							CollectDao collectDao = new CollectDao();
							collectDao.setName(program.getName());
							collectDao.setSourceid(program.getSourceId());
							collectDao.setPic(program.getPic());
							collectDao.setPlayUrl(program.getPlayUrl());
							collectDao.setDownUrl(program.getDownUrl());
							collectDao.setListenUrl(program.getListenUrl());
							DatabaseUtil.getInstance().insertCollect(collectDao);
							Toast.makeText(mContext, "视频已加入收藏列表", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			holder_back.listen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon and the media player switch first, based on the flag before the
					// tap.
					if(program.isListen()){
						v.setBackgroundResource(R.drawable.list_button_listen);
						MediaPlayManager.getInstance().stopPlay();
					}else{
						v.setBackgroundResource(R.drawable.list_button_listen_cancel);
						MediaPlayManager.getInstance().play(program.getListenUrl(), null);
					}
					// The old flag is saved before clearListen wipes every program, and only this
					// program then gets the opposite value. The full refresh redraws the other
					// rows so their listen icons reset.
					boolean isListen = program.isListen();
					clearListen();
					program.setListen(!isListen);
					HomeProgramAdapter.this.notifyDataSetChanged();
				}
			});
		} else if (program.getPlayState() == Program.PROGRAM_LIVE) {
			// Live rows have no cache or listen buttons; the icon tap plays through the host and
			// collect works as on finished rows.
			holder_live.name.setText(program.getName() + "(正在直播)");
			holder_live.icon.setTag(position);
			holder_live.time.setText(program.getStartTime().substring(0,
					5)
					+ " - "
					+ program.getEndTime().substring(0, 5));
			loadIcon(program, holder_live.icon, position);
			if(program.isCollect()){
				holder_live.collect.setBackgroundResource(R.drawable.list_button_collect_selected);
			}else{
				holder_live.collect.setBackgroundResource(R.drawable.list_button_collect);
			}
			// Playback of a live row is left to the host, which gets the row position.
			holder_live.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mCallback != null){
						mCallback.play(position);
					}
					
				}
			});
			holder_live.collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_NONE){
						Toast.makeText(mContext, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
					}else{
						if(DatabaseUtil.getInstance().isCollectExist(program.getSourceId())){
							Toast.makeText(mContext, "视频已收藏", Toast.LENGTH_SHORT).show();
						}else{
							v.setBackgroundResource(R.drawable.list_button_collect_selected);
							program.setCollect(true);
							CollectDao collectDao = new CollectDao();
							collectDao.setName(program.getName());
							collectDao.setSourceid(program.getSourceId());
							collectDao.setPic(program.getPic());
							collectDao.setPlayUrl(program.getPlayUrl());
							collectDao.setDownUrl(program.getDownUrl());
							collectDao.setListenUrl(program.getListenUrl());
							DatabaseUtil.getInstance().insertCollect(collectDao);
							// After a live row is collected, the host is also told the position.
							if(mCallback != null){
								mCallback.onCollect(position);
							}
							Toast.makeText(mContext, "视频已加入收藏列表", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Looks up the child views once per inflated row; getView then reuses them through the view
	 * tag.
	 */
	private Holder_Ready getReady(View v) {
		Holder_Ready holder = new Holder_Ready();
		holder.time = (TextView) v.findViewById(R.id.item_program_ready_time);
		holder.icon = (ImageView) v.findViewById(R.id.item_program_ready_icon);
		holder.name = (TextView) v.findViewById(R.id.item_program_ready_name);
		holder.remind = (LinearLayout) v.findViewById(R.id.item_program_ready_remind);
		return holder;
	}

	private Holder_Live getLive(View v) {
		Holder_Live holder = new Holder_Live();
		holder.time = (TextView) v.findViewById(R.id.item_program_live_time);
		holder.icon = (ImageView) v.findViewById(R.id.item_program_live_icon);
		holder.name = (TextView) v.findViewById(R.id.item_program_live_name);
		holder.collect = (ImageView) v.findViewById(R.id.item_program_live_collect);
		return holder;
	}

	private Holder_Back getBack(View v) {
		Holder_Back holder = new Holder_Back();
		holder.into = (LinearLayout) v.findViewById(R.id.item_program_back_into);
		holder.cache = (ImageView) v.findViewById(R.id.item_program_back_cache);
		holder.time = (TextView) v.findViewById(R.id.item_program_back_time);
		holder.icon = (ImageView) v.findViewById(R.id.item_program_back_icon);
		holder.name = (TextView) v.findViewById(R.id.item_program_back_name);
		holder.collect = (ImageView) v.findViewById(R.id.item_program_back_collect);
		holder.listen = (ImageView) v.findViewById(R.id.item_program_back_listen);
		return holder;
	}

	/**
	 * View references for a finished-show row, filled by getBack.
	 */
	class Holder_Back {
		LinearLayout into;
		ImageView cache;
		TextView time;
		ImageView icon;
		TextView name;
		ImageView collect;
		ImageView listen;
		ImageView remind;
	}

	class Holder_Live {
		TextView time;
		ImageView icon;
		TextView name;
		ImageView collect;
	}

	class Holder_Ready {
		TextView time;
		ImageView icon;
		TextView name;
		LinearLayout remind;
	}

	/**
	 * Logs the image URL, then delegates to showIcon; the position argument is not read here.
	 */
	private void loadIcon(final Program program, ImageView icon, final int pos) {
		Log.d(TAG, "epg pic : " + program.getPic());
		showIcon(program, icon);

	}
	
	
	public void setProgramLiveCallback(ProgramLiveCallback callback){
		mCallback = callback;
	}
	
	public void setProgramBackCallback(ProgramBackCallback callback){
		mProgramBackCallback = callback;
	}
	
	/**
	 * Rebuilds download and collect flags from the database. Both flags are first reset on every
	 * program, so a row whose record was deleted shows as not cached and not collected. The work
	 * grows with the number of programs times the number of stored records.
	 */
	public void refreshAdapter(){
		List<CacheDao> listCache = DatabaseUtil.getInstance().getCacheList();
		List<CollectDao> listCollect = DatabaseUtil.getInstance().getCollectList();
		for(Program p : list){
			p.setDownload(false);
			p.setCollect(false);
			for(CacheDao cache : listCache){
				// The first cache record with the same sourceId marks the program as downloaded. A
				// program with a null sourceId throws NullPointerException here.
				if(p.getSourceId().equals(cache.getSourceid())){
					p.setDownload(true);
					if(cache.getPic() != null){
						p.setPic(cache.getPic());
					}
					if(cache.getDownUrl() != null){
						p.setDownUrl(cache.getDownUrl());
					}
					break;
				}
			}
			// The collect pass runs after the cache pass, so when both records exist, the collect
			// record's non-null pic and downUrl overwrite those copied from the cache.
			for(CollectDao collect : listCollect){
				if(p.getSourceId().equals(collect.getSourceid())){
					p.setCollect(true);
					if(collect.getPic() != null){
						p.setPic(collect.getPic());
					}
					if(collect.getPlayUrl() != null){
						p.setPlayUrl(collect.getPlayUrl());
					}
					if(collect.getDownUrl() != null){
						p.setDownUrl(collect.getDownUrl());
					}
					if(collect.getListenUrl() != null){
						p.setListenUrl(collect.getListenUrl());
					}
					break;
				}
			}
		}
		notifyDataSetChanged();
		
	}
	
	/**
	 * Live rows load with the loader's default options, so the placeholder and fade in the
	 * adapter's options apply only to the other two states.
	 */
	private void showIcon(Program program,ImageView icon){
		if(program.getPlayState() == Program.PROGRAM_LIVE){
			ImageLoader.getInstance().displayImage(program.getPic(), icon);
	    }else{
	    	try {
	    		ImageLoader.getInstance().displayImage(program.getPic(), icon, options);
			} catch (Exception e) {
				// Any exception from the non-live load is swallowed after System.gc() is
				// requested, and nothing is rethrown to getView.
				System.gc();
			}
	    }
	}
	
	/**
	 * Implemented by the host. play gets the position of a tapped live icon, and onCollect gets
	 * the position of a live row that was just collected.
	 */
	public interface ProgramLiveCallback{
		public void play(int position);
		public void onCollect(int position);
	}
	
	/**
	 * onPlayBack is called just before the player activity starts for a finished show.
	 */
	public interface ProgramBackCallback{
		public void onPlayBack();
	}
	
}
