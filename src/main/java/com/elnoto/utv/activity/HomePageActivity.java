/*
 * Shows the day's program guide for one channel in a list and overlays a live player on the row of
 * the program now airing, with a sliding left menu for picking channels. A menu pick sets the
 * static ChannelId, and a real change leads to refreshData, which fills the list from the local
 * guide database or from the network through refreshAdapter; that method also records the airing
 * row in curProgram. A one-second timer thread posts messages to mHandler, which either redraws
 * playback progress or moves the airing mark to the next program. The player view is created by
 * initLive, kept over the airing row by setLivePosition as the list scrolls, and torn down by
 * removeLivePlayer, while a broadcast for a switch to mobile data can pause it behind a reminder
 * dialog.
 */
package com.elnoto.utv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.adapter.HomeProgramAdapter.Program;
import com.elnoto.utv.adapter.HomeProgramAdapter.ProgramLiveCallback;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.ChannelRefreshTime;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.HomepageEpgDataBaseHelper;
import com.elnoto.utv.database.RemindDao;
import com.elnoto.utv.dialog.NetworkRemindDialog;
import com.elnoto.utv.dialog.NetworkRemindDialog.NetworkRemindCallback;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.fragment.NavigationMenuFragment;
import com.elnoto.utv.fragment.NavigationMenuFragment.ChannelCallback;
import com.elnoto.utv.global.ServerSetting;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.bean.EpgBean;
import com.elnoto.utv.http.bean.EpgListBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.RequestParamImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.media.widget.LiveVideoPlayerView;
import com.elnoto.utv.media.widget.LiveVideoPlayerView.PlayCompleteCallback;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager.ErrorViewOnClickListener;
import com.elnoto.utv.utils.TimeUtil;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends SlidingFragmentActivity {
	
	/**
	 * Current channel id, set from menu clicks and copied into UTVGlobal; it is compared with
	 * mPreChannelId to tell whether the guide must be reloaded.
	 */
	public static String ChannelId = "";
	private ListView mProgramListView;
	private HomeProgramAdapter adapter;
	private LiveVideoPlayerView live;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Channel whose guide was last requested; it stays empty until the first load, which is what
	 * isFirstLoading tests.
	 */
	private String mPreChannelId = "";
	private String mProgramName = "";
	/**
	 * Recreated by startTimer in every onStart and cancelled in onStop, so ticks run only while
	 * the activity is started.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	
	private ViewGroup mEmptyContainer;
	private ViewGroup mProgressContainer;
	private ViewGroup mErrorContainer;
	
	private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;
	private FrameLayout activityView;
	private NavigationMenuFragment leftMenuFragment;
	/**
	 * Set in onPause to record that the player was running, so that onResume and netRemind act
	 * only in that case. Cleared when the player is removed.
	 */
	private boolean isPlayState = false;
	/**
	 * Last bounds of the airing row, copied onto the player by setLivePosition.
	 */
	private int liveLeft = 0; 
	private int liveTop = 0; 
	private int liveBottom = 0;
	/**
	 * Side margin for the player, read in initSlidingMenu; onCreate runs that before initLive,
	 * which needs it.
	 */
	private int margin = 0; 
	/**
	 * Adapter index of the airing program; written by refreshAdapter and switchProgram on the UI
	 * thread and read by the timer thread in PlayerTask.
	 */
	private int curProgram = 0;
	/**
	 * True while a guide reload is under way, so PlayerTask posts nothing; refreshAdapter() clears
	 * it once the new rows are in.
	 */
	private boolean isAdapterChanging = false;
	/**
	 * True from startLivePlayer until removeLivePlayer; setLivePosition uses it to hide the player
	 * when its row scrolls away and show it again on return.
	 */
	private boolean isLivePlaying = false;
	
	HomepageEpgDataBaseHelper mHomepageEpgDataBaseHelper;

	/**
	 * Set by the first back press in portrait and cleared two seconds later, so a second press
	 * inside that window exits.
	 */
	private boolean isExist = false;

	/**
	 * Message codes for mHandler; each value is distinct, and the retry code is 13.
	 */
	private final int SWITCH_PROGRAM = 1;
	private final int PROGRESS_CHANGING = 2;
	private final int LIVE_VIDEO_REMOVE = 3;
	private final int LIVE_VIDEO_ERRORCLICK = 13;
	private final int VIDEO_PLAYER_HIDE = 4;
	private final int VIDEO_PLAYER_PAUSE = 5;
	private final int SWITCH_NET_MOBILE = 6;
	/**
	 * Created as a field of the activity, this handler runs on the main thread, so messages from
	 * the timer thread and player callbacks do their view work there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SWITCH_PROGRAM:
				// 切换自动切换节目
				switchProgram();
				break;

			case PROGRESS_CHANGING:
				// 更新播放进度
				progressChange();
				break;

			case LIVE_VIDEO_REMOVE:
				removeLivePlayer();
				break;
			// Retry after a player error: the old player is removed, then a new one starts on the
			// airing row; if that start throws, the player is removed instead.
			case LIVE_VIDEO_ERRORCLICK:

				removeLivePlayer();

				try {

					startLivePlayer(curProgram);
				}

				catch (Exception e) {

					mHandler.sendEmptyMessage(LIVE_VIDEO_REMOVE);
				}
				;

				break;

			case VIDEO_PLAYER_HIDE:
				if (live != null) {
					live.setHideController();
				}
				break;
				
			case VIDEO_PLAYER_PAUSE:
				if (live != null) {
					live.pause();
					Debug.LOG("home page lock screen live pause");
				}
				break;
			case SWITCH_NET_MOBILE:
				netRemind();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The setup order matters: initSlidingMenu sets margin and leftMenuFragment, which
		// initView's error listener and initLive both use.
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_home_page);
		activityView = (FrameLayout) findViewById(R.id.activity_home_page);
		
		mHomepageEpgDataBaseHelper = HomepageEpgDataBaseHelper.getHelper(this);

		initSlidingMenu();
		initView();
		initLive();
		initMacId();
	}

	private void initView() {
		mProgramListView = (ListView) findViewById(R.id.home_page_program_list);
		adapter = new HomeProgramAdapter(this);
		mProgramListView.setAdapter(adapter);
		
		mEmptyContainer = (ViewGroup) findViewById(R.id.empty_container);
		mProgressContainer = (ViewGroup) findViewById(R.id.progress_container);
		mErrorContainer = (ViewGroup) findViewById(R.id.error_container);

		// The manager swaps the list for the progress, error or empty container; the loading view
		// is shown until the first guide arrives.
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(this, mProgramListView, mEmptyContainer, mProgressContainer, mErrorContainer);
		mShowProgressErrorEmptyManager.setErrorLayoutResId(R.layout.error_view);
		mShowProgressErrorEmptyManager.setProgressLayoutResId(R.layout.progress_loading_view);
		
		// Error view click: show loading again and, after one second, replace the player with a
		// fresh hidden one, reload the channel menu and reload the guide.
		mErrorViewOnClickListener = new ErrorViewOnClickListener() {
			
			@Override
			public void onErrorViewClick() {
				mShowProgressErrorEmptyManager.showProgressView(false, false);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// Stops PlayerTask from acting on the old rows while the reload runs.
						isAdapterChanging = true;
						if(live != null) {
							live.setVisibility(View.INVISIBLE);
							live.stop();
							// Unlike removeLivePlayer, this leaves orientation and the wake lock
							// alone and only detaches the view before a new one is added.
							activityView.removeViewInLayout(live);
							initLive();
						}
						leftMenuFragment.reGetChannelData();
						refreshData();
					}
				}, 1000);
				
			}
		};
		mShowProgressErrorEmptyManager.setErrorViewOnClickListener(mErrorViewOnClickListener);
		mShowProgressErrorEmptyManager.showProgressView(false, false);
	}

	private void initSlidingMenu() {
		getSupportActionBar().setTitle("UTV电视");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setIcon(R.drawable.navbar_button_list);
		setBehindContentView(R.layout.slidingmenu_left_frame);

		getSlidingMenu().setMode(SlidingMenu.LEFT);//左边栏为左拉显示栏   
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSlidingMenu().setBehindWidth(getResources().getDimensionPixelSize(R.dimen.home_slidingmenu_logo_width));

		// Looking up the fragment by its tag reuses one restored after recreation instead of
		// adding a second menu fragment.
		leftMenuFragment = (NavigationMenuFragment) getSupportFragmentManager().findFragmentByTag("navigation");

		if (leftMenuFragment == null) {

			leftMenuFragment = new NavigationMenuFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.slidingmenu_left_frame, leftMenuFragment, "navigation").commit();
		} else {

			getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenu_left_frame, leftMenuFragment, "navigation").commit();
		}
		margin = getResources().getDimensionPixelSize(R.dimen.program_item_margin_bottom_12dp);
		leftMenuFragment.setChannelCallback(new ChannelCallback() {

			@Override
			public void onChannelClick(String programId, String programName) {

				onLeftMenuClick(programId, programName);
			}
		});

		getSlidingMenu().setOnClosedListener(new OnClosedListener() {

			@Override
			public void onClosed() {

				onSlidingMenuClosed();
			}
		});
		// Opening the menu pauses a visible player and shows its paused state; the wake lock is
		// released, and the empty catch absorbs the error release throws when the lock is not
		// held.
		getSlidingMenu().setOnOpenListener(new OnOpenListener() {

			@Override
			public void onOpen() {
				if(live != null && live.getVisibility() == View.VISIBLE) {
					live.pause();
					live.setPauseView(true);
					try {
						mWakeLock.release();
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/* 显示ErrorView */
	public void showErrorView() {
		mShowProgressErrorEmptyManager.showErrorView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are handed to EventBus subscribers; returning false leaves the key
		// unconsumed by this activity.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			EventBus.getDefault().post(new EventBusMsgOnKeyDown(keyCode));
			Log.d("devlog","homepage onKeyDown" + keyCode);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isFirstLoading() {
		return TextUtils.isEmpty(mPreChannelId);
	}
	/**
	 * On the first load the guide is fetched at once through onSlidingMenuClosed; later, a new
	 * channel shows the loading view and closes the menu, and the close listener does the loading.
	 */
	private void onLeftMenuClick(String programId, String programName)
	{
		ChannelId = programId;
		UTVGlobal.getInstance().ChannelId = ChannelId;
		mProgramName = programName;
		getSupportActionBar().setTitle(mProgramName);
		if(isFirstLoading()){
			onSlidingMenuClosed();
		}else{
			if (ChannelId.equals(mPreChannelId)) {
				getSlidingMenu().showContent();
				Debug.LOG("ChannelId 相同");
			} else {
				mShowProgressErrorEmptyManager.showProgressView(true, true);
				getSlidingMenu().showContent();
			}
		}
	}

	/**
	 * A real change marks the adapter as changing, records the channel, replaces a player that
	 * exists with a fresh hidden one and reloads the guide; the same channel does nothing.
	 */
	private void onSlidingMenuClosed() {
		if (ChannelId.equals(mPreChannelId)) {
			Debug.LOG("ChannelId 相同");
		} else {
			isAdapterChanging = true;
			mPreChannelId = ChannelId;
			
			if(live != null) {
				
				removeLivePlayer();
				initLive();
			}
			refreshData();
		}
	}

	private ErrorViewOnClickListener mErrorViewOnClickListener;

	/**
	 * Picks the data source: a stored refresh time from an earlier day forces a network fetch that
	 * replaces the stored rows, stored rows from today are shown at once and may be refreshed, and
	 * no rows means a fetch.
	 */
	private void refreshData() {
		Log.d("devlog", "refreshData start...");
		List<EpgBean> dbEpgBeans = mHomepageEpgDataBaseHelper.queryEgpsByChannelId(ChannelId);
		final ChannelRefreshTime dbRefreshTime = mHomepageEpgDataBaseHelper.queryRefreshTime(ChannelId);
		// For example, a guide stored late yesterday and viewed this morning fails the same-day
		// test and takes this branch.
		if(dbRefreshTime != null && !TimeUtil.isSameDayOfMillis(dbRefreshTime.getRefreshTime(), System.currentTimeMillis())) {
			Log.d("devlog", "isSameDayOfMillis=false delete all epg data.");
			reGetEpgs(dbRefreshTime, dbEpgBeans);
		} else if (dbEpgBeans != null && dbEpgBeans.size() > 0) {
			Log.d("devlog", "refreshData from db...");
			refreshAdapter(dbEpgBeans);
			cacheEpgData(dbRefreshTime, dbEpgBeans);
		} else {
			reGetEpgs(dbRefreshTime, dbEpgBeans);
		}
	}
	/**
	 * Refetches only when there is no stored refresh time or it is more than 600000 ms away from
	 * now; stored at 10:00 and viewed at 10:12 gives 720000 and refetches.
	 */
	private void cacheEpgData(final ChannelRefreshTime lastRefreshTime, final List<EpgBean> needDelEpgs) {
		// Captured now so a reply that arrives after the user moved to another channel still
		// updates the database but not the list.
		final String channelId = ChannelId;
		// 缓存超过10分钟时重新获取最新完整节目单
		if(lastRefreshTime == null || Math.abs(System.currentTimeMillis() - lastRefreshTime.getRefreshTime()) > 600000L) {
			AsyncHttpClientImpl.getEpgList(ChannelId, new AsyncResultCallback() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onSuccess(Object result) {
					EpgListBean bean = (EpgListBean) result;
					if (bean != null) {
						Log.d("devlog", "cacheEpgData update db...");
						List<EpgBean> epgBeans = bean.getEpgList();
						//更新节目单数据库
						mHomepageEpgDataBaseHelper.deleteEpgs(needDelEpgs);
						for(EpgBean epgBean : epgBeans) {
							mHomepageEpgDataBaseHelper.insertEgp(epgBean);
						}
						mHomepageEpgDataBaseHelper.deleteRefreshTime(lastRefreshTime);
						mHomepageEpgDataBaseHelper.insertRefreshTime(new ChannelRefreshTime(channelId, System.currentTimeMillis()));
						//更新adapter
						if (channelId.equals(ChannelId))
							refreshAdapter(epgBeans);
					}
				}
				
				
				
				@Override
				public void onFailure(String failure) {
					Debug.LOG("getEpgList failure=" + failure);
				}
			});
		}
	}
	
	/**
	 * Unconditional network fetch used when today's guide is not stored; on success it replaces
	 * the stored rows and refresh time exactly as cacheEpgData does.
	 */
	private void reGetEpgs(final ChannelRefreshTime lastRefreshTime, final List<EpgBean> needDelEpgs) {
		final String channelId = ChannelId;
		//重新获取最新完整节目单
		AsyncHttpClientImpl.getEpgList(ChannelId, new AsyncResultCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(Object result) {
				Log.d("devlog", "reGetEpgs from net...");
				EpgListBean bean = (EpgListBean) result;
				if (bean != null) {
					Log.d("devlog", "reGetEpgs update db...");
					List<EpgBean> epgBeans = bean.getEpgList();
					//更新节目单数据库
					mHomepageEpgDataBaseHelper.deleteEpgs(needDelEpgs);
					for(EpgBean epgBean : epgBeans) {
						mHomepageEpgDataBaseHelper.insertEgp(epgBean);
					}
					mHomepageEpgDataBaseHelper.deleteRefreshTime(lastRefreshTime);
					mHomepageEpgDataBaseHelper.insertRefreshTime(new ChannelRefreshTime(channelId, System.currentTimeMillis()));
					//更新adapter
					if (channelId.equals(ChannelId))
						refreshAdapter(epgBeans);
				}
			}
			
			@Override
			public void onFailure(String failure) {
				Debug.LOG("getEpgList failure=" + failure);
				// On this path no rows have been shown yet, so a failure replaces the loading view
				// with the error view, whose click listener retries; a reply for a channel left
				// meanwhile changes nothing.
				if (channelId.equals(ChannelId))
					mShowProgressErrorEmptyManager.showErrorView();
			}
		});
		
	}
	
	/**
	 * Turns guide entries into list rows and marks each with its reminder, download and favorite
	 * state from the local database before handing the rows to the adapter.
	 */
	private void refreshAdapter(List<EpgBean> epgBeans) {
		List<RemindDao> reminds = DatabaseUtil.getInstance().getRemindList();
		List<CacheDao> caches = DatabaseUtil.getInstance().getCacheList();
		List<CollectDao> collects = DatabaseUtil.getInstance().getCollectList();

		int len = epgBeans.size();
		long curTime = System.currentTimeMillis();
		ArrayList<Program> programs  = new ArrayList<Program>();
		for (int i = 0; i < len; i++) {
			EpgBean epg = epgBeans.get(i);
			Program program = new Program();
			program.setName(epg.getName());
			program.setStartTime(epg.getPlaytime());
			program.setSourceId(epg.getSourceid());

			// A program's length is the gap to the next program's start, and its end time is its
			// start plus that gap; only the last entry uses its own stored duration.
			if (i < len - 1) {
				EpgBean afterEpg = epgBeans.get(i + 1);
				int dur = DateUtil.getDurationFromTime(afterEpg.getPlaytime(), epg.getPlaytime());
				program.setTotalTime("" + dur);
				program.setEndTime(DateUtil.getTimeOfDay(epg.getPlaytime(), dur));
			} else {
				program.setEndTime(DateUtil.getTimeOfDay(epg.getPlaytime(), epg.getDuration()));
				program.setTotalTime(epg.getDuration());
			}
			
			// The play state is set against the current time; if several rows come out live, the
			// last one wins curProgram.
			program.setPlayStateFromTime(curTime);
			if (program.getPlayState() == Program.PROGRAM_LIVE) {
				curProgram = i;
			}
			for (RemindDao remind : reminds) {
				// Reminders match on both start time and source id, while downloads and favorites
				// below match on source id alone.
				if (remind.getPlayTime().equals(program.getStartTime()) && remind.getSourceId().equals(program.getSourceId())) {
					program.setRemind(true);
				}
			}
			for (CacheDao cache : caches) {
				if (cache.getSourceid().equals(program.getSourceId())) {
					program.setDownload(true);
					break;
				}
			}
			for (CollectDao collect : collects) {
				if (collect.getSourceid().equals(program.getSourceId())) {
					program.setCollect(true);
					break;
				}
			}
			programs.add(program);
		}
		// Hides the loading and error views before the rows appear, then refreshAdapter() scrolls
		// and wires the callbacks.
		mShowProgressErrorEmptyManager.hideAll();
		adapter.addData(programs);
		refreshAdapter();
	}

	private void refreshAdapter() {

		// Puts the item two rows above the airing one at the top, so the airing row is third; with
		// curProgram 5 the list starts at row 3.
		mProgramListView.setSelectionFromTop(curProgram - 2, 0);

		mProgramListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// getChildAt returns null when the airing row is off screen, which makes
				// setLivePosition move the player below the screen.
				View item = view.getChildAt(curProgram - firstVisibleItem);
				setLivePosition(item);
			}
		});

		adapter.setProgramLiveCallback(new ProgramLiveCallback() {

			@Override
			public void play(final int position) {
				if (NetworkUtil.getNetworkState(HomePageActivity.this) == NetworkUtil.NETWORK_NONE) {
					Toast.makeText(HomePageActivity.this, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				} else if (NetworkUtil.getNetworkState(HomePageActivity.this) == NetworkUtil.NETWORK_MOBILE) {
					if (SPFSaveUtils.getSettingNetworkRemind(HomePageActivity.this) && SPFSaveUtils.getSettingPlayerRemind(HomePageActivity.this)) {
						SPFSaveUtils.putSettingInfo(HomePageActivity.this, "player_remind", false);
						NetworkRemindDialog dialog = new NetworkRemindDialog(HomePageActivity.this);
						dialog.setNetworkRemindCallback(new NetworkRemindCallback() {
							
							@Override
							public void onSure() {
								startLivePlayer(position);
							}
							
							@Override
							public void onCancel() {
							}
						});
						dialog.show();
					} else if(SPFSaveUtils.getSettingPlayerRemind(HomePageActivity.this)) {
						SPFSaveUtils.putSettingInfo(HomePageActivity.this, "player_remind", false);
						Toast.makeText(HomePageActivity.this, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
						startLivePlayer(position);
					} else {
						startLivePlayer(position);
					}

				} else {
					startLivePlayer(position);
				}
				
			}

			@Override
			public void onCollect(int position) {
				if(curProgram == position) {
					if(live != null && live.getVisibility() == View.VISIBLE) {

						live.setCollected(true);
					}
				}
			}
		});
		// Lets PlayerTask tick again now that curProgram matches the new rows.
		isAdapterChanging = false;
	}

	/**
	 * Shows the player over the row at position and streams the current channel; the title, time
	 * and collected state come from curProgram, not from position.
	 */
	private void startLivePlayer(final int position) {
		if(live == null) {
			initLive();
		}
		isLivePlaying = true;
		// Held until removeLivePlayer, the menu opening or setWakeLock releases it.
		mWakeLock.acquire();
		live.setVisibility(View.VISIBLE);
		int firstVisibleItem = mProgramListView.getFirstVisiblePosition();
		View item = mProgramListView.getChildAt(position - firstVisibleItem);
		setLivePosition(item);
		String playPath = ServerSetting.live() + "/livestream/" + ChannelId;
		live.startPlayerLive(playPath);
		Debug.LOG("playPath  : " + playPath );
		Program program = adapter.getItem(curProgram);
		// Keeps the first five characters of each time, so start and end times must be at least
		// that long; "19:30:00" becomes "19:30".
		live.setPlayTime(program.getStartTime().substring(0,5)+" - "+program.getEndTime().substring(0,5));
		live.setPlayName(program.getName());
		List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
		for (CollectDao collect : collectList) {
			if (collect.getSourceid().equals(program.getSourceId())) {
				live.setCollected(true);
				break;
			}
		}
		// Player events are routed through mHandler so they run on the main thread.
		live.setPlayCompleteCallback(new PlayCompleteCallback() {

			@Override
			public void onCompletion() {
				Debug.LOG("live  LIVE_VIDEO_REMOVE  ");
				mHandler.sendEmptyMessage(LIVE_VIDEO_REMOVE);
			}

			@Override
			public void onHide() {
				mHandler.sendEmptyMessage(VIDEO_PLAYER_HIDE);
			}

			// Retry after a player error, gated by network the same way as starting play;
			// cancelling the mobile-data dialog removes the player.
			@Override
			public void onErrorClick() {
				if (NetworkUtil.getNetworkState(HomePageActivity.this) == NetworkUtil.NETWORK_NONE) {
					Toast.makeText(HomePageActivity.this, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				} else if (NetworkUtil.getNetworkState(HomePageActivity.this) == NetworkUtil.NETWORK_MOBILE) {
					if (SPFSaveUtils.getSettingNetworkRemind(HomePageActivity.this) && SPFSaveUtils.getSettingPlayerRemind(HomePageActivity.this)) {
						
						SPFSaveUtils.putSettingInfo(HomePageActivity.this, "player_remind", false);
						NetworkRemindDialog dialog = new NetworkRemindDialog(HomePageActivity.this);
						dialog.setNetworkRemindCallback(new NetworkRemindCallback() {
							
							@Override
							public void onSure() {
								mHandler.sendEmptyMessage(LIVE_VIDEO_ERRORCLICK);
							}
							
							@Override
							public void onCancel() {
								mHandler.sendEmptyMessage(LIVE_VIDEO_REMOVE);
							}
						});
						dialog.show();
					} else if(SPFSaveUtils.getSettingPlayerRemind(HomePageActivity.this)) {
						SPFSaveUtils.putSettingInfo(HomePageActivity.this, "player_remind", false);
						Toast.makeText(HomePageActivity.this, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(LIVE_VIDEO_ERRORCLICK);
					} else {
						mHandler.sendEmptyMessage(LIVE_VIDEO_ERRORCLICK);
					}

				} else {
					mHandler.sendEmptyMessage(LIVE_VIDEO_ERRORCLICK);
				}
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCollect(View view) {

				Program program = adapter.getItem(curProgram);
				List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
				for(CollectDao collect : collectList) {
										
					if(collect.getSourceid().equals(program.getSourceId())) {
						Toast.makeText(HomePageActivity.this, "视频已收藏", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				CollectDao collect = new CollectDao();
				collect.setName(program.getName());
				collect.setPic(program.getPic()); 
				collect.setSourceid(program.getSourceId()); 
				collect.setPlayUrl(program.getPlayUrl());
				collect.setDownUrl(program.getDownUrl());
				collect.setListenUrl(program.getListenUrl());
				DatabaseUtil.getInstance().insertCollect(collect);
				program.setCollect(true);
				adapter.notifyDataSetChanged();
				view.setBackgroundResource(R.drawable.player_big_button_collected);
				Toast.makeText(HomePageActivity.this, "视频已加入收藏列表", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPauseByLockScreen() {
				Debug.LOG("home page lock screen call back");
				mHandler.sendEmptyMessage(VIDEO_PLAYER_PAUSE);
			}
		});
		
		// Draws progress at once instead of waiting up to a second for the next timer tick.
		progressChange();
	}

	/**
	 * Each call adds a new hidden player to the root layout; every caller here either removes the
	 * old player first or has none.
	 */
	private void initLive() {
		Debug.LOG("live player is init");
		
		live = new LiveVideoPlayerView(this);

		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.program_live_image_height_189dp));
		params.setMargins(margin, 0, margin, 0);
		live.setVisibility(View.GONE);
		activityView.addView(live, params);

		Debug.LOG("activityView count ---> " + activityView.getChildCount());
	}

	/**
	 * Moves the player over the given row in portrait only; a null row sends it 100 px below the
	 * screen height and hides it while playing, and a row brings it back.
	 */
	private void setLivePosition(View item) {

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && live != null) {

			if (item == null) {

				// 当前节目不在可见范围内，把播放器移出屏幕
				live.setTop(UTVGlobal.getInstance().displayHeight + 100);
				live.setLeft(0);
				if (isLivePlaying) {
					live.setVisibility(View.INVISIBLE);
				}

			} else {

				if (isLivePlaying) {

					if (live.getVisibility() == View.INVISIBLE) {

						live.setVisibility(View.VISIBLE);
					}
				}

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) live.getLayoutParams();
				// The top margin keeps the position across later layout passes, while the setTop,
				// setLeft and setBottom calls move it right away.
				params.topMargin = item.getTop();

				liveTop = item.getTop();
				liveLeft = item.getLeft();
				liveBottom = item.getBottom();

				live.setTop(liveTop);
				live.setLeft(liveLeft);
				live.setBottom(liveBottom);
				live.requestLayout();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The one menu item is matched by its title in onOptionsItemSelected; any other selection,
		// such as the home icon, opens the channel menu.
		menu.add("空间").setIcon(R.drawable.navbar_button_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle().equals("空间")) {

			Intent userCenter = new Intent(this, PersonalCenterActivity.class);
			// The player is stopped and its wake lock released before leaving for the personal
			// center.
			removeLivePlayer();
			startActivity(userCenter);
		} else {

			getSlidingMenu().showMenu(true);
		}
		return true;
	}

	@Override
	protected void onStop() {

		super.onStop();
		ZalsalinClickAgent.onStop(this);
		// Ends the tick thread started in onStart; the receiver registered there is released in
		// the same step.
		mTimer.cancel();
		mTimer.purge();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onPause() {

		super.onPause();
		ZalsalinClickAgent.onPause(this);
		// Records whether the visible player was running, so onResume resumes only a player this
		// pause stopped.
		if (live != null && live.getVisibility() == View.VISIBLE) {

			if (!live.isVideoPause()) {
				isPlayState = true;
				live.pause();
			} else {
				isPlayState = false;
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		// In landscape, back returns to portrait and clears the full-screen flags instead of
		// leaving.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attrs1 = getWindow().getAttributes();
			// AND with the inverted flag clears FLAG_FULLSCREEN and keeps every other window flag.
			attrs1.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs1);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (live != null && live.getVisibility() == View.VISIBLE)
				live.setControllerFullScreenIcon(false);
		} else if (!isExist) {
			isExist = true;
			Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
			// This is a separate local timer; its task clears the flag and ends the timer's thread.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					isExist = false;
					timer.cancel();
				}

			};
			timer.schedule(task, 2000);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(HomePageActivity.this);
		// Resumes only a player that onPause found running; one the user had paused stays paused.
		if (live != null && live.getVisibility() == View.VISIBLE && isPlayState) {
			live.resume();
		}
	}

	/**
	 * Coming back always restores portrait, and a player that is not showing is replaced by a new
	 * one.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("devlog", "onRestart");
		if (adapter != null) {
			adapter.refreshAdapter();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		if(live == null || live.getVisibility() != View.VISIBLE) {
			
			removeLivePlayer();
			initLive();
		}
	}

	/**
	 * FULL_WAKE_LOCK keeps the screen on during playback. The lock is created on the first start
	 * and kept, so a lock held across a stop can still be released; a new receiver is created on
	 * every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mWakeLock == null)
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "UTV HOMEPAGE");
		mReceiver = new UTVNetworkRemindReceiver();
		// Registered on every start and unregistered in onStop, which keeps the pair balanced.
		registerReceiver(mReceiver, mReceiver.getIntentFilter());
		startTimer();
	}

	/**
	 * Moves the playing mark on once the current program has ended, skipping ended programs but
	 * never past the last item. Nothing happens when curProgram is already the last item.
	 */
	private void switchProgram() {
		// Nothing comes after the last row, so the airing mark stays put.
		if (curProgram + 1 >= adapter.getCount()) {
			return;
		}
		
		int temp = curProgram + 1;
		Program tempProgram = adapter.getItem(temp);
		// 跳过已经结束的节目
		while(temp + 1 < adapter.getCount() && !DateUtil.isBeforeTheTime(tempProgram.getEndTime(), System.currentTimeMillis())) {
			adapter.getItem(curProgram).setPlayState(Program.PROGRAM_BACK);
			adapter.getItem(curProgram + 1).setPlayState(Program.PROGRAM_LIVE);
			curProgram = temp;
			temp = temp + 1;
			tempProgram = adapter.getItem(temp);
		}
		
		// In landscape the switch is immediate: the next row becomes live and the full-screen
		// player's title, time and collected state are updated without animation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			adapter.getItem(curProgram).setPlayState(Program.PROGRAM_BACK);// 老的先设置为已经播放
			Program cProgram = adapter.getItem(curProgram + 1);
			cProgram.setPlayState(Program.PROGRAM_LIVE);// 切换新的进行自动播放
			adapter.notifyDataSetChanged();
			curProgram += 1;
			live.setPlayName(cProgram.getName());
			live.setPlayTime(cProgram.getStartTime().substring(0,5)+" - "+cProgram.getEndTime().substring(0,5));
			List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
			boolean isCollect = false;
			for(CollectDao collect : collectList) {
				if(collect.getSourceid().equals(cProgram.getSourceId())) {
					isCollect = true;
					break;
				}
			}
			live.setCollected(isCollect);
			mProgramListView.setSelectionFromTop(curProgram - 2, 0);
		} else {
			// In portrait the player shrinks first; curProgram is advanced only when that
			// animation ends, so the collected state is read for curProgram + 1.
			mProgramListView.setSelectionFromTop(curProgram - 2, 0);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.live_player_scale_small);
			if(live == null) {
				initLive();
			}
			Program cProgram = adapter.getItem(curProgram + 1);
			List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
			boolean isCollect = false;
			for(CollectDao collect : collectList) {
				if(collect.getSourceid().equals(cProgram.getSourceId())) {
					isCollect = true;
					break;
				}
			}
			live.setCollected(isCollect);
			live.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Marks the ended row as past and advances the index before the growing
					// animation starts.
					adapter.getItem(curProgram).setPlayState(Program.PROGRAM_BACK);// 老的先设置为已经播放
					adapter.notifyDataSetChanged();
					curProgram+=1;
					startListAnimation();
				}
			});
		}

	}
	
	/**
	 * Marks the new row live, updates the player's title and time, grows the player back, then
	 * scrolls the list by one row over 2000 ms so the scroll listener moves the player onto the
	 * new row.
	 */
	private void startListAnimation() {
		adapter.getItem(curProgram).setPlayState(Program.PROGRAM_LIVE);
		Program cProgram = adapter.getItem(curProgram);
		if(cProgram != null) {
			live.setPlayName(cProgram.getName());
			live.setPlayTime(cProgram.getStartTime().substring(0,5)+" - "+cProgram.getEndTime().substring(0,5));
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.live_player_scale_normal);
			live.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mProgramListView.smoothScrollBy(getResources().getDimensionPixelSize(R.dimen.program_item_height), 2000);
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape gives the player the whole screen: the action bar and list are hidden, menu
		// swiping is turned off and the player's margins are cleared.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			getSupportActionBar().hide();
			mProgramListView.setVisibility(View.GONE);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			live.clearAnimation();
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) live.getLayoutParams();
			layout.width = LayoutParams.MATCH_PARENT;
			layout.height = LayoutParams.MATCH_PARENT;
			layout.setMargins(0, 0, 0, 0);
			live.setTop(0);
			live.setLeft(0);
			activityView.requestLayout();
		} else {

			getSupportActionBar().show();
			mProgramListView.setVisibility(View.VISIBLE);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			if (live != null) {
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) live.getLayoutParams();
				layout.width = LayoutParams.MATCH_PARENT;
				layout.height = getResources().getDimensionPixelSize(R.dimen.program_live_image_height_189dp);
				layout.leftMargin = margin;
				layout.rightMargin = margin;
			}
		}
	}

	/**
	 * Ticks every 1000 ms from now on a separate timer thread.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTask = new PlayerTask();
		mTimer.schedule(mTask, 0, 1000);
	}

	/**
	 * Runs on the timer thread and only posts messages: a switch once the airing program has
	 * ended, a progress redraw otherwise; it does nothing while a reload is under way.
	 */
	private class PlayerTask extends TimerTask {
		@Override
		public void run() {
			if (!isAdapterChanging && adapter != null) {
				Program program = adapter.getItem(curProgram);
				if (program != null) {
					program.getEndTime();
					if (!DateUtil.isBeforeTheTime(program.getEndTime(), System.currentTimeMillis())) {
						mHandler.sendEmptyMessage(SWITCH_PROGRAM);
					} else {
						mHandler.sendEmptyMessage(PROGRESS_CHANGING);
					}
				}
			}
		}
	}

	/**
	 * Progress is elapsed time over total time, both in the same unit; total 30 and elapsed 12
	 * give 0.4, so a 1000 px wide player shows a 400 px bar, otherwise the airing row's own bar is
	 * sized.
	 */
	private void progressChange() {

		int firstVisibleItem = mProgramListView.getFirstVisiblePosition();
		View curLiveView = mProgramListView.getChildAt(curProgram - firstVisibleItem);
		Program program = adapter.getItem(curProgram);
		if (program != null) {
			// parseInt throws if the stored total time is not a whole number.
			int total = Integer.parseInt(program.getTotalTime());
			int dur = DateUtil.getLastTime(program.getStartTime());// 从当前流逝了多少时间
			float percent = (float) dur / (float) total;
			if (live != null && live.getVisibility() == View.VISIBLE) {
				int lw = live.getWidth();
				int progressWidth = (int) (lw * percent);
				live.setProgressBar(progressWidth);
			} else {
				if (curLiveView != null) {
					ImageView progress = (ImageView) curLiveView.findViewById(R.id.item_program_live_progress);
					int width = curLiveView.getWidth();
					int progressWidth = (int) (width * percent);
					// The catch leaves the row unchanged when the progress view cannot be found in
					// it.
					try {
						progress.getLayoutParams().width = progressWidth;
						progress.requestLayout();
					} catch (Exception e) {
					}
				}
			}

		}
	}

	/**
	 * Returns to portrait, clears both playing flags, stops and detaches the player and drops the
	 * reference, so the next play builds a new one; without a player only the orientation and
	 * flags change.
	 */
	public void removeLivePlayer() {
		Debug.LOG("Configuration  :  ORIENTATION_LANDSCAPE");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WindowManager.LayoutParams attrs1 = getWindow().getAttributes();
		attrs1.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs1);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isLivePlaying = false;
		isPlayState = false;
		if (live != null) {

			live.setVisibility(View.GONE);
			live.stop();
			activityView.removeViewInLayout(live);
			live = null;
			try{
				// Balances the acquire in startLivePlayer; when the lock is not held the error is
				// logged and ignored.
				mWakeLock.release();
			} catch(Exception e) {
				Debug.LOG("removeLivePlayer  mWakeLock");
			}
		}
	}

	/**
	 * Created and registered in onStart, unregistered in onStop.
	 */
	private UTVNetworkRemindReceiver mReceiver;
	// 2g 3g 通知
	class UTVNetworkRemindReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// isNetMobileRemind keeps repeated broadcasts from stacking reminders; it is cleared
			// once the user answers or a toast is shown instead.
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.elnoto.utv.network.change")) {
					Debug.LOG("HomePage net change to mobile");
					if (!isNetMobileRemind) {
						isNetMobileRemind = true;
						mHandler.sendEmptyMessage(SWITCH_NET_MOBILE);
					} 
				}
			}
		}
		
		/**
		 * Listens only for the app's own network-change action.
		 */
		public IntentFilter getIntentFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elnoto.utv.network.change");
			return filter;
		}
		
	}
	private boolean isNetMobileRemind = false;
	/*
	 * isPlayState为true；表示播放意味着需要暂停，为false；表示暂停意味着不改变
	 */
	private void netRemind() {
		if (!isPlayState) {
			Toast.makeText(this, "您正在使用2G/3G网络，注意流量哦", Toast.LENGTH_SHORT).show();
			isNetMobileRemind = false;
			return;
		}
		// If the player is running it is paused while the dialog is up, and "player_remind" is
		// cleared so the play paths do not prompt again.
		NetworkRemindDialog dialog = new NetworkRemindDialog(this);
		boolean isPlay = false;
		if (!live.isVideoPause()) {
			isPlay = true;
		} else {
			isPlay = false;
		}
		if (isPlay) {
			live.pause();
		}
		SPFSaveUtils.putSettingInfo(HomePageActivity.this, "player_remind", false);
		final boolean wasPlaying = isPlay;
		dialog.setNetworkRemindCallback(new NetworkRemindCallback() {
			
			@Override
			public void onSure() {
				// Only a player this reminder paused is resumed; cancelling removes the player
				// altogether.
				if(wasPlaying) {
					if (live != null)
						live.resume();
				}
				isNetMobileRemind = false;
			}
			
			@Override
			public void onCancel() {
				mHandler.sendEmptyMessage(LIVE_VIDEO_REMOVE);
				isNetMobileRemind = false;
			}
		});
		// The dialog is shown only when the network reminder setting is on; otherwise a toast is
		// shown and the flag is cleared.
		if (SPFSaveUtils.getSettingNetworkRemind(this)) {
			dialog.show();
		} else {
			Toast.makeText(this, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
			isNetMobileRemind = false;
		}
	}

	// 锁屏播放时控制屏幕常亮
	public void setWakeLock(boolean acquire) {
		// The catch absorbs a release when the lock is not held, or any call made before onStart
		// has created the lock.
		try{
			if (acquire)
				mWakeLock.acquire();
			else
				mWakeLock.release();
		} catch(Exception e) {
			
		}
	}

	private void initMacId() {
		// Registers the client only while no macId is stored; a status of 1 stores resultObj,
		// while a parse error or failure stores nothing, so the request runs again on the next
		// create.
		if (SPFSaveUtils.getUserInfo(this, "macId").equals("")) {
			String jsonParam = RequestParamImpl.getClientParams(this);
			AsyncHttpClientImpl.clientStart(jsonParam, new AsyncResultCallback() {

				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject json = new JSONObject((String) result);
						if (json.getInt("status") == 1) {
							String macId = json.getString("resultObj");
							SPFSaveUtils.putUser(HomePageActivity.this, "macId", macId);
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(String failure) {

				}
			});
		}
	}
}
