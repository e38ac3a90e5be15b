/*
 * Plays one program either as video through a VideoPlayerView or as background audio through
 * MediaPlayManager, with tabs below for related videos, reading and comments. Intent extras fill
 * the shared program fields (path, name, picture, source id, download and listen URLs), and when
 * no path is given, loadVideo fetches it by source id before playback starts. Player callbacks and
 * the network-change receiver post messages to mHandler, which pauses, seeks or rebuilds the
 * player on the UI thread. The collect, download, share and history actions all read those same
 * fields, so a new program must replace every field before the player is rebuilt. The receiver is
 * registered in onStart and unregistered in onStop, and that same pair saves and restores the
 * playback position around sharing.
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ViewPagerAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.HistoryDao;
import com.elnoto.utv.dialog.NetworkRemindDialog;
import com.elnoto.utv.dialog.PlayerShareDialog;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.fragment.ProgramCommentFragment;
import com.elnoto.utv.fragment.ProgramReadFragment;
import com.elnoto.utv.fragment.ProgramRecommendFragment;
import com.elnoto.utv.global.UDownloadUtil;
import com.elnoto.utv.global.ServerSetting;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.global.VideoInfo;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.media.controller.MediaPlayManager;
import com.elnoto.utv.media.widget.MusicAnimation;
import com.elnoto.utv.media.widget.VideoPlayerView;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShareUtils;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class ProgramPlayerActivity extends SherlockFragmentActivity {

	private final String TAG = "ProgramPlayerActivity";

	private TabPageIndicator mTabPageIndicator;
	private ViewPager mViewPager;
	private LinearLayout program_player_container;
	private ViewPagerAdapter adapter;
	private ProgramRecommendFragment mProgramRecommend;
	private ProgramReadFragment mProgramRead;
	private ProgramCommentFragment mProgramComment;
	private PowerManager.WakeLock mWakeLock;

	private VideoPlayerView player;
	private String playerPath;
	private String playerName;
	private String playerPic;
	private String playerSouceid;
	private String mDownUrl;
	private String mListenUrl;
	private ViewGroup mProgressContainer;
	private ViewGroup mErrorContainer;
	/**
	 * Last known playback position, refreshed on each VIDEO_PLAY_TIME tick and used to seek a
	 * rebuilt player after completion, error or sharing; it is reset to 0 after each use and is -1
	 * only until something first sets it.
	 */
	private int playPosition = -1;
	private boolean isListen;
	/**
	 * Set by both startPlayer overloads and cleared by removePlayer; netRemind uses it to choose
	 * between a plain toast and pausing with a dialog.
	 */
	private boolean isVideoPlaying = false;
	/**
	 * Once a recommendation starts, this makes any pending loadVideo result be ignored so the
	 * result cannot overwrite the newly chosen program.
	 */
	private boolean isRecommendPlaying = false;
	/**
	 * Set in onDestroy so that late HTTP results and player errors no longer touch the views or
	 * rebuild the player.
	 */
	private boolean isDestory = false;
	/**
	 * Set after a share choice; onStop then saves the position and tears down the player, and
	 * onStart restarts it at that position.
	 */
	private boolean isShare = false;
	private MusicAnimation music;

	/**
	 * Message codes handled by mHandler; they must stay distinct because handleMessage switches on
	 * them.
	 */
	public final int VIDEO_PLAY_TIME = 1;
	public final int VIDEO_PLAY_COMPLETE = 2;
	public final int VIDEO_PLAY_ERROR = 3;
	public final int VIDEO_PLAY_HIDE = 4;
	public final int VIDEO_PLAY_PAUSE = 5;
	public final int VIDEO_PLAY_RECOMMEND = 11;
	public final int SWITCH_NET_MOBILE = 6;

	/**
	 * Created during activity construction on the main thread, so player callbacks that post here
	 * are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive while no player exists, as in listen mode or after
			// removePlayer, are dropped, including the mobile-network prompt.
			if (player == null)
				return;

			switch (msg.what) {

			case VIDEO_PLAY_RECOMMEND:

				// Seeks to the saved position and resets it; if the play path is still unknown, it
				// is fetched first, otherwise playback starts and history is recorded.
				player.seekToPosition(playPosition);
				playPosition = 0;
				if (playerPath == null)
					loadVideo();
				else {
					startPlayer();
					addHistory();
				}

				break;

			case SWITCH_NET_MOBILE:

				netRemind();
				break;

			case VIDEO_PLAY_TIME:
				if (player != null) {
					player.setPlayTime();
					playPosition = player.getCurrentPosition();
				}
				break;

			case VIDEO_PLAY_PAUSE:
				Debug.LOG("player page lock screen player pause");
				player.setVideoPause();
				break;

			// Completion and error both replace the player with a fresh one that differs only in
			// the flag passed to initVideoController, and seek it to the last reported position.
			case VIDEO_PLAY_COMPLETE:
				removePlayer();
				initPlayer();
				player.initVideoController(false);
				player.seekToPosition(playPosition);
				playPosition = 0;
				break;

			case VIDEO_PLAY_ERROR:
				removePlayer();
				initPlayer();
				player.initVideoController(true);
				player.seekToPosition(playPosition);
				playPosition = 0;

				break;

			case VIDEO_PLAY_HIDE:
				player.setHideController();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						"UTV HOMEPAGE");

		initView();
		initData();
	}

	/**
	 * Set by the receiver when it posts a switch prompt, so repeated broadcasts queue at most one
	 * prompt until netRemind clears the flag.
	 */
	private boolean isNetMobileRemind = false;

	private void initView() {
		Intent intent = getIntent();

		// A null playerPath means the path must be fetched by playerSouceid through loadVideo
		// before playing.
		playerPath = intent.getStringExtra("playerPath");
		playerName = intent.getStringExtra("playerName");
		playerPic = intent.getStringExtra("playerPic");
		playerSouceid = intent.getStringExtra("playerSouceid");
		mDownUrl = intent.getStringExtra("downUrl");
		mListenUrl = intent.getStringExtra("listenUrl");

		isListen = intent.getBooleanExtra("isListen", false);

		Debug.LOG("playerPath : " + playerPath);
		Debug.LOG("playerPic : " + playerPic);

		setContentView(R.layout.activity_program_player);

		getSupportActionBar().setTitle(playerName);
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.navbar_bg));

		program_player_container = (LinearLayout) findViewById(R.id.program_player_container);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.program_player_mid_menus);
		mViewPager = (ViewPager) findViewById(R.id.program_player_menu_details);
		music = (MusicAnimation) findViewById(R.id.program_player_music);

		// Listen mode shows the animation and creates no video player; video mode stops any listen
		// audio first so the two never play together.
		if (isListen) {
			music.setVisibility(View.VISIBLE);
		} else {
			// 如果需要播放视频，则关闭listen流媒体
			MediaPlayManager.getInstance().stopPlay();
			initPlayer();
		}

		if (playerPath == null) {
			loadVideo();
		} else {

			// On mobile data with both the network and player reminders on, player_remind is
			// cleared and a dialog decides; with only the player reminder on, it is cleared with a
			// toast. Example: the first video on mobile shows the dialog, and the next one starts
			// directly because player_remind is now false.
			if (NetworkUtil.getNetworkState(this) == NetworkUtil.NETWORK_MOBILE) {

				if (SPFSaveUtils.getSettingNetworkRemind(this) == true
						&& SPFSaveUtils.getSettingPlayerRemind(this) == true) {
					SPFSaveUtils.putSettingInfo(this,
							"player_remind", false);
					NetworkRemindDialog dialog = new NetworkRemindDialog(this);
					dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {

						@Override
						public void onSure() {
							if (!isListen)
								startPlayer();
							addHistory();
						}

						@Override
						public void onCancel() {
							// Cancelling sets up the player's controller without starting playback
							// or writing history.
							if (!isListen)
								player.initVideoController(false);
						}

					});

					dialog.show();
				} else if (SPFSaveUtils.getSettingPlayerRemind(this) == true) {
					SPFSaveUtils.putSettingInfo(this,
							"player_remind", false);
					Toast.makeText(this,
							"您正在2/3G网络下正观看视频",
							Toast.LENGTH_SHORT).show();
					if (!isListen)
						startPlayer();
					addHistory();
				} else {
					if (!isListen)
						startPlayer();
					addHistory();
				}

			} else {
				if (!isListen)
					startPlayer();
				addHistory();
			}

			mTabPageIndicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int position) {
							// Index 2 is the comments tab, the third one added in initData.
							switch (position) {
							case 2:
								mProgramComment.initData(playerSouceid,
										"很好和那哈");
								break;

							default:
								break;
							}
						}

					});

		}

	}

	private void initData() {
		// A limit of 4 covers all three tabs, so none of the fragments is destroyed when the user
		// swipes away.
		mViewPager.setOffscreenPageLimit(4);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		mProgramRead = new ProgramReadFragment();
		mProgramRecommend = new ProgramRecommendFragment();
		mProgramComment = new ProgramCommentFragment();
		// The recommend and comment fragments share this one Bundle, so both read the same
		// programId.
		Bundle bundle = new Bundle();
		bundle.putString("programId", playerSouceid);
		mProgramRecommend.setArguments(bundle);
		mProgramComment.setArguments(bundle);

		// The order added fixes tab indexes: 0 related, 1 reading, 2 comments, which the page
		// listeners' position checks rely on.
		adapter.addItem("相关视频", mProgramRecommend);
		adapter.addItem("悦读", mProgramRead);
		adapter.addItem("详情评论", mProgramComment);

		mViewPager.setAdapter(adapter);

		mTabPageIndicator.setViewPager(mViewPager);

		mTabPageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 2:
							mProgramComment.initData(playerSouceid, "暂无内容");
							break;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// Besides selection, each scroll callback reporting position 2 reloads
						// comments, so a single swipe can call initData several times.
						if (position == 2)
							mProgramComment.initData(playerSouceid, "暂无内容");
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		mProgramRecommend
				.setPlayCallback(new ProgramRecommendFragment.PlayCallback() {

					@Override
					public void onPlay(String title, String sourceid,
							String url, String pic, String downUrl,
							String listenUrl) {

						// Every program field is replaced before the player is rebuilt, because
						// initPlayer, collect, cache and history all read these fields.
						playerPath = url;
						playerName = title;
						playerPic = pic;
						playerSouceid = sourceid;
						mDownUrl = downUrl;
						mListenUrl = listenUrl;

						// Prevents a pending loadVideo from overriding this choice; hidePromt
						// clears any loading or error overlay left from that fetch.
						isRecommendPlaying = true;
						hidePromt();

						getSupportActionBar().setTitle(playerName);

						removePlayer();
						initPlayer();
						startPlayer();

						addHistory();

					}

				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are broadcast on EventBus; returning false leaves the key unhandled, so the
		// normal volume change still happens.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			EventBus.getDefault().post(new EventBusMsgOnKeyDown(keyCode));
			Log.d("utvdebug", "ProgramPlayerActivity onKeyDown" + keyCode);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// The first item's title depends on the mode, and onOptionsItemSelected dispatches by
		// comparing titles, so the strings here and there must match exactly.
		if (isListen)
			menu.add("视频").setIcon(R.drawable.list_button_play)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		else
			menu.add("视听").setIcon(R.drawable.player_button_listen)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add("分享").setIcon(R.drawable.player_button_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("下载").setIcon(R.drawable.player_button_cache)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getTitle().equals("视听")) {
			// Switching to listen discards the video player, shows the animation and plays the
			// listen URL as background audio.
			isListen = true;
			item.setTitle("视频");
			item.setIcon(R.drawable.list_button_play);
			removePlayer();
			music.setVisibility(View.VISIBLE);
			// 播放听歌的后台音频
			MediaPlayManager.getInstance().play(mListenUrl, null);
		} else if (item.getTitle().equals("视频")) {
			// Switching back stops the audio and starts playback; startPlayer builds a new player
			// because the old one was removed.
			isListen = false;
			MediaPlayManager.getInstance().stopPlay();
			item.setTitle("视听");
			item.setIcon(R.drawable.player_button_listen);
			music.setVisibility(View.INVISIBLE);
			startPlayer();
		} else if (item.getTitle().equals("分享")) {
			PlayerShareDialog dialog = new PlayerShareDialog(this,
					new PlayerShareDialog.OnDialogItemClickListener() {

						@Override
						public void itemOnClickListener(int postion) {

							// The share link joins the CMS base from ServerSetting with the
							// download URL; choice 0 opens ShareActivity with the name and
							// picture, while choices 1 and 2 hand the link to ShareUtils.
							String url = ServerSetting.cms() + "/utvcms-1.0/share?source="+mDownUrl;
							Log.d("ProgramPlayerActivity", "微信：　"+url);
							switch (postion) {
							case 0:
								
							    Intent intent = new Intent(ProgramPlayerActivity.this,
							            ShareActivity.class);
							    intent.putExtra("shareContent",
							    		playerName);
							    intent.putExtra("shareImgUrl", playerPic);
							    startActivity(intent);
								
								break;
							case 1:
								
								ShareUtils.weixinShare(ProgramPlayerActivity.this, url, playerName, playerName, null);
								
								break;
							case 2:
								
								ShareUtils.shareWeiXinFriends(ProgramPlayerActivity.this, url, playerName, playerName, null);
								
								break;

							default:
								break;
							}

							// This is set for any choice, even one outside 0–2, so the next
							// onStop/onStart pair treats the activity as left for sharing.
							isShare = true;
						}
					});
			dialog.show();
		} else if (item.getTitle().equals("下载")) {
			// The menu path checks for an existing cache entry before the network, while onCache
			// in initPlayer checks the network first; both use the same cache_remind rules.
			final CacheDao cache = new CacheDao();
			cache.setName(playerName);
			cache.setState("等待中");
			cache.setDownUrl(mDownUrl);
			cache.setPic(playerPic);
			cache.setSourceid(playerSouceid);

			if (DatabaseUtil.getInstance().isCacheExist(cache)) {
				Toast.makeText(ProgramPlayerActivity.this,
						"视频已缓存",
						Toast.LENGTH_SHORT).show();
			} else {

				if (NetworkUtil.getNetworkState(this) == NetworkUtil.NETWORK_NONE) {
					Toast.makeText(ProgramPlayerActivity.this,
							"网络连接失败，请检查网络是否连接",
							Toast.LENGTH_SHORT).show();
				} else if (NetworkUtil.getNetworkState(this) == NetworkUtil.NETWORK_MOBILE) {

					// Example: on mobile with both reminders on, the first download shows a dialog
					// and clears cache_remind; a later download on mobile is queued directly with
					// no dialog or warning.
					if (SPFSaveUtils.getSettingNetworkRemind(this) == true
							&& SPFSaveUtils.getSettingCacheRemind(this) == true) {
						SPFSaveUtils.putSettingInfo(this,
								"cache_remind", false);

						NetworkRemindDialog dialog = new NetworkRemindDialog(
								ProgramPlayerActivity.this);

						dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {

							@Override
							public void onSure() {
								UDownloadUtil.addDownload(cache);
								Toast.makeText(ProgramPlayerActivity.this,
										"视频已加入缓存列表", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onCancel() {
							}

						});
						dialog.show();
					} else {

						if (SPFSaveUtils.getSettingCacheRemind(this) == true) {
							SPFSaveUtils.putSettingInfo(this,
									"cache_remind", false);
							Toast.makeText(
									ProgramPlayerActivity.this,
									"您正在2/3G网络下正下载",
									Toast.LENGTH_SHORT).show();
						}
						UDownloadUtil.addDownload(cache);
						Toast.makeText(ProgramPlayerActivity.this,
								"视频已加入缓存列表", Toast.LENGTH_SHORT).show();
					}

				} else {
					UDownloadUtil.addDownload(cache);
					Toast.makeText(ProgramPlayerActivity.this, "视频已加入缓存列表",
							Toast.LENGTH_SHORT).show();
				}

			}

		} else {
			// Any other item, such as the home/up icon, closes the activity.
			finish();
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the tabs and action bar and lets the player container fill its parent;
		// portrait restores the fixed height from dimens. The cast requires the container's parent
		// to be a FrameLayout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTabPageIndicator.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);

			getSupportActionBar().hide();
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) program_player_container
					.getLayoutParams();
			layout.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layout.height = FrameLayout.LayoutParams.MATCH_PARENT;

		} else {
			mTabPageIndicator.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);

			getSupportActionBar().show();
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) program_player_container
					.getLayoutParams();
			layout.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layout.height = getResources().getDimensionPixelSize(
					R.dimen.player_program_page_player_height);

		}
	}

	@SuppressWarnings("deprecation")
	private void initPlayer() {
		// Replaces any existing player with a new one in the container; the path is set only when
		// known, so during loadVideo the player gets it later through setPlayPath.
		if (player != null) {
			player.stop();
			program_player_container.removeAllViews();
		}

		player = new VideoPlayerView(this);
		program_player_container.addView(player);
		Debug.LOG("player contianer child count : "
				+ program_player_container.getChildCount());
		if (playerPath != null)
			player.setPlayPath(playerPath);
		player.setPlayerTitle(playerName);

		List<CollectDao> collectList = DatabaseUtil.getInstance()
				.getCollectList();
		// Marks the player as collected when any saved collect entry has this source id, stopping
		// at the first match.
		for (CollectDao collect : collectList) {
			if (collect.getSourceid().equals(playerSouceid)) {
				player.setCollected(true);
				break;
			}
		}

		// Every callback only posts a message, so player changes happen in mHandler rather than
		// inside the player's own callback.
		player.setVideoCallback(new VideoPlayerView.VideoCallback() {

			@Override
			public void playTimeChange() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_TIME);
			}

			@Override
			public void onCompletion() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_COMPLETE);
			}

			@Override
			public void onHide() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_HIDE);
			}

			@Override
			public void onPauseByLockScreen() {
				Debug.LOG("player page lock screen callback");
				mHandler.sendEmptyMessage(VIDEO_PLAY_PAUSE);
			}

			@Override
			public void onCollect(View view) {
				// Inserts a collect entry built from the current fields unless one exists for this
				// source id, then switches the button image to the collected state.
				if (DatabaseUtil.getInstance().isCollectExist(playerSouceid)) {
					Toast.makeText(ProgramPlayerActivity.this,
							"视频已收藏",
							Toast.LENGTH_SHORT).show();
				} else {
					CollectDao collect = new CollectDao();
					collect.setName(playerName);
					collect.setPic(playerPic);
					collect.setSourceid(playerSouceid);
					collect.setPlayUrl(playerPath);
					collect.setDownUrl(mDownUrl);
					collect.setListenUrl(mListenUrl);
					DatabaseUtil.getInstance().insertCollect(collect);

					view.setBackgroundResource(R.drawable.player_big_button_collected);
					Toast.makeText(ProgramPlayerActivity.this,
							"视频已加入收藏列表",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onCache() {
				// Same reminder rules as the menu download: a dialog only when both settings are
				// on, a one-time warning toast when only cache_remind is on.
				if (NetworkUtil.getNetworkState(ProgramPlayerActivity.this) == NetworkUtil.NETWORK_NONE) {
					Toast.makeText(ProgramPlayerActivity.this,
							"网络连接失败，请检查网络是否连接",
							Toast.LENGTH_SHORT).show();
				} else {

					final CacheDao cache = new CacheDao();
					cache.setName(playerName);
					cache.setDownUrl(mDownUrl);
					cache.setPic(playerPic);
					cache.setSourceid(playerSouceid);
					cache.setState("等待中");
					if (DatabaseUtil.getInstance().isCacheExist(cache)) {
						Toast.makeText(ProgramPlayerActivity.this,
								"视频已缓存",
								Toast.LENGTH_SHORT).show();
					} else {

						if (NetworkUtil
								.getNetworkState(ProgramPlayerActivity.this) == NetworkUtil.NETWORK_MOBILE) {

							if (SPFSaveUtils
									.getSettingNetworkRemind(ProgramPlayerActivity.this) == true
									&& SPFSaveUtils
											.getSettingCacheRemind(ProgramPlayerActivity.this) == true) {
								SPFSaveUtils.putSettingInfo(
										ProgramPlayerActivity.this,
										"cache_remind",
										false);
								NetworkRemindDialog dialog = new NetworkRemindDialog(
										ProgramPlayerActivity.this);
								dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {

									@Override
									public void onSure() {
										UDownloadUtil.addDownload(cache);
										Toast.makeText(
												ProgramPlayerActivity.this,
												"视频已加入缓存列表",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onCancel() {
									}

								});
								dialog.show();
							} else {
								if (SPFSaveUtils
										.getSettingCacheRemind(ProgramPlayerActivity.this) == true) {
									SPFSaveUtils
											.putSettingInfo(
													ProgramPlayerActivity.this,
													"cache_remind",
													false);
									Toast.makeText(
											ProgramPlayerActivity.this,
											"您正在2/3G网络下正下载",
											Toast.LENGTH_SHORT).show();

								}

								UDownloadUtil.addDownload(cache);
								Toast.makeText(ProgramPlayerActivity.this,
										"视频已加入缓存列表", Toast.LENGTH_SHORT).show();
							}
						} else {
							UDownloadUtil.addDownload(cache);
							Toast.makeText(ProgramPlayerActivity.this,
									"视频已加入缓存列表", Toast.LENGTH_SHORT).show();
						}

					}
				}

			}

			@Override
			public void onError() {
				// Errors after destruction are ignored so no new player is built for a finished
				// activity.
				if (!isDestory)
					mHandler.sendEmptyMessage(VIDEO_PLAY_ERROR);
			}
		});

	}

	/**
	 * Creates a player when none exists, as after switching back from listen mode, and marks video
	 * as playing.
	 */
	private void startPlayer() {
		if (player == null)
			initPlayer();
		isVideoPlaying = true;
		player.startPlayer();
	}

	/**
	 * Used after returning from sharing, where onStop has already removed the player, so a new one
	 * is created and started at the saved position.
	 */
	private void startPlayer(int pos) {
		if (player == null)
			initPlayer();
		isVideoPlaying = true;
		player.startPlayer(pos);
	}

	private void removePlayer() {
		isVideoPlaying = false;
		// Leaves landscape full screen first by forcing portrait and clearing the full-screen and
		// no-limits window flags.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 退出全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		if (player != null) {
			player.stop();
			program_player_container.removeAllViews();
			// Nulling the field makes the next startPlayer build a new player and makes mHandler
			// drop messages until then.
			player = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZalsalinClickAgent.onPause(ProgramPlayerActivity.this);
		// Pauses only a running player so that an already paused one is left alone.
		if (player != null && !player.isPause())
			player.setVideoPause();
	}

	@Override
	protected void onStop() {
		// 分享时如果正在播放视频，记录播放位置并销毁播放器
		if (isShare && !isListen) {
			if (player != null) {
				playPosition = player.getCurrentPosition();
				removePlayer();
			}
		}

		super.onStop();
		ZalsalinClickAgent.onStop(ProgramPlayerActivity.this);

		// Pairs with registerReceiver in onStart; each onStart registers a fresh receiver
		// instance.
		unregisterReceiver(mReceiver);

		Debug.LOG("program player is stop");
	}

	@Override
	protected void onDestroy() {

		// 销毁界面时同时关闭视频播放器和listen流媒体
		removePlayer();

		MediaPlayManager.getInstance().stopPlay();

		// Set after teardown so that callbacks which arrive later see the activity as gone.
		isDestory = true;
		super.onDestroy();

		Debug.LOG("program player is onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(ProgramPlayerActivity.this);

		// Resumes only when the player does not report itself paused.
		if (player != null && !player.isPause()) {
			player.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册网络切换提醒的广播接收器
		mReceiver = new UTVNetworkRemindReceiver();
		registerReceiver(mReceiver, mReceiver.getIntentFilter());

		// 视频播放时点击分享，退出分享后重新开始视频播放
		if (isShare && !isListen) {
			// The flag is cleared before restarting so that a later stop without sharing does not
			// tear the player down again.
			isShare = false;
			startPlayer(playPosition);
			playPosition = 0;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from another screen always restores portrait without full screen and tells
		// the player about the orientation before resuming.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 退出全屏

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (player != null) {
			player.setOrientationChange(Configuration.ORIENTATION_PORTRAIT);
			if (!player.isPause())
				player.resume();
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back only rotates to portrait and keeps the activity open.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (player != null)
				player.setOrientationChange(Configuration.ORIENTATION_PORTRAIT);
			return;
		}
		super.onBackPressed();
	}

	private void netRemind() {
		// With no video playing only a toast is shown and isNetMobileRemind stays set, so later
		// switch broadcasts post nothing more.
		if (!isVideoPlaying) {
			Toast.makeText(this, "您正在使用2G/3G网络，注意流量哦",
					Toast.LENGTH_SHORT).show();
		} else {
			// Remembers whether the video was running before pausing it, so Sure resumes only a
			// video that was playing. Example: a running video is paused and the dialog appears;
			// Sure resumes it, while Cancel posts VIDEO_PLAY_COMPLETE to rebuild a stopped player
			// at the last position.
			boolean isPlay = true;
			if (player.isPause())
				isPlay = false;
			if (isPlay)
				player.setVideoPause();

			SPFSaveUtils.putSettingInfo(this,
					"player_remind", false);
			NetworkRemindDialog dialog = new NetworkRemindDialog(this);
			final boolean resumeAfter = isPlay;
			dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {

				@Override
				public void onSure() {
					isNetMobileRemind = false;
					if (resumeAfter)
						player.resume();
				}

				@Override
				public void onCancel() {
					mHandler.sendEmptyMessage(VIDEO_PLAY_COMPLETE);
					isNetMobileRemind = false;
				}

			});

			if (SPFSaveUtils.getSettingNetworkRemind(this)) {
				// 如果设置了网络提醒则弹出提示框
				dialog.show();
			} else {
				// With the network reminder off, the user only gets a toast and the player is
				// rebuilt stopped at the last position, the same as cancelling.
				Toast.makeText(this, "您正在2/3G网络下正观看视频",
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(VIDEO_PLAY_COMPLETE);
				isNetMobileRemind = false;
			}
		}

	}

	private void loadVideo() {
		// The overlay containers are looked up only here, so showProgress, showError and hidePromt
		// do nothing before the first fetch.
		mProgressContainer = (ViewGroup) findViewById(R.id.act_program_player_progress_container);
		mErrorContainer = (ViewGroup) findViewById(R.id.act_program_player_error_container);

		// The loading overlay consumes touches so the player beneath cannot be used while loading;
		// tapping the error overlay hides it and retries the fetch.
		mProgressContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mErrorContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePromt();
				loadVideo();
				return true;
			}
		});

		showProgress();

		AsyncHttpClientImpl.getVedio(playerSouceid, new AsyncResultCallback() {

			@Override
			public void onSuccess(Object o) {

				// Results are ignored once a recommendation has started or the activity is
				// destroyed.
				if (!isRecommendPlaying && !isDestory) {
					VedioBean vedio = (VedioBean) o;
					String url = vedio.getUrl();
					// A null or empty URL is treated as a failure and shows the error overlay.
					if (!TextUtils.isEmpty(url)) {
						playerPath = url;
						playerPic = vedio.getPic();

						// 播放指定节目
						if (!isListen)
							player.setPlayPath(playerPath);
						

						Log.d(TAG, "pic : " + playerPic);

						

							// Registers the fetched path and picture in the UTVGlobal pool, then
							// updates any existing cache or collect entry for this source id with
							// the new data.
							UTVGlobal.getInstance().addEPGToPool(
									playerSouceid,
									new VideoInfo(playerSouceid, playerPath,
											playerPic));

							// 点播时，视频信息有所修改，这时如果收藏、缓存列表内有
							// 该视频，更新该视频的收藏、缓存信息
							CacheDao cache = DatabaseUtil.getInstance()
									.getCacheFormSourceId(playerSouceid);
							if (null != cache) {
								cache.setDownUrl(mDownUrl);
								cache.setPic(playerPic);
								DatabaseUtil.getInstance().updateCache(cache);
							}

							CollectDao collect = DatabaseUtil.getInstance()
									.getCollectFromSourceId(playerSouceid);
							if (null != collect) {
								collect.setPlayUrl(playerPath);
								collect.setDownUrl(mDownUrl);
								collect.setListenUrl(mListenUrl);
								collect.setPic(playerPic);
								DatabaseUtil.getInstance().updateCollect(
										collect);
							}

						// History is written after playerPath and playerPic are set, so the record
						// holds the fetched values.
						addHistory();

						hidePromt();
						if (!isListen)
							startPlayer();
					} else {
						showError();
					}
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(String err) {
				if (!isRecommendPlaying && !isDestory)
					showError();
			}
		});
	}

	private void showProgress() {
		if (mProgressContainer != null) {
			mProgressContainer.setVisibility(View.VISIBLE);
			mErrorContainer.setVisibility(View.GONE);
		}
	}

	private void showError() {
		if (mProgressContainer != null) {
			mProgressContainer.setVisibility(View.GONE);
			mErrorContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hidePromt() {
		if (mProgressContainer != null) {
			mProgressContainer.setVisibility(View.GONE);
			mErrorContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Listens only for the app's network-change action and reacts only when the new state is
	 * mobile data.
	 */
	class UTVNetworkRemindReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action.equals("com.elnoto.utv.network.change")) {

				if (NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_MOBILE) {
					Debug.LOG("ProgramPlayer net change to mobile");
					// Posts at most one pending prompt; netRemind clears the flag once the user
					// answers or the no-dialog path runs.
					if (!isNetMobileRemind) {
						isNetMobileRemind = true;
						mHandler.sendEmptyMessage(SWITCH_NET_MOBILE);
					}
				}

			}
		}

		public IntentFilter getIntentFilter() {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.elnoto.utv.network.change");
			return mFilter;
		}

	}

	private UTVNetworkRemindReceiver mReceiver;

	private void addHistory() {
		// Takes a snapshot of the current program fields, so it must run after they have been
		// updated for the new program.
		HistoryDao history = new HistoryDao();
		history.setPlayUrl(playerPath);
		history.setDownUrl(mDownUrl);
		history.setListenUrl(mListenUrl);

		history.setName(playerName);
		history.setPic(playerPic);
		history.setSourceid(playerSouceid);
		// add to the database
		DatabaseUtil.getInstance().insertHistory(history);
	}

}
