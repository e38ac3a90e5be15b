/*
 * Plays one live stream full screen in a YzVideoView, with a control bar, volume bar and collect
 * button laid over it. onCreate reads the stream URL, title, source id, time and collect flag from
 * the launching intent's extras, builds the views, registers a broadcast receiver and posts
 * PARSE_URL_PLAY so that videoplay runs on the handler. Info code 54 hides the loading view and
 * arms a six-second Timer; its PlayTask posts CONTROLLER_HIDE back to the handler. Errors,
 * completion and two other info codes finish the activity. The lifecycle methods save the position
 * on pause, pause on stop and restart from that position on resume, while broadcasts either swap
 * the program details or resize a progress strip.
 */
package com.elnoto.utv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.media.widget.AudioSeekBar;
import com.tt.yzvideo.yzvideoview.YzVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放直播视频
 */
public class LivePlayerActivity extends SherlockActivity implements
		YzVideoView.YzOnCompletionListener, YzVideoView.YzOnErrorListener, YzVideoView.YzOnInfoListener {

	private static final String TAG = "LivePlayerActivity";

	/**
	 * Position read in onPause and passed to yzVideoView.start when onResume restarts after a
	 * stop.
	 */
	private int current_time;

	/**
	 * Set by onStop and cleared by info code 54, and onResume restarts playback only while it is
	 * true. Because it starts false, the first onResume after onCreate does not start a second
	 * play.
	 */
	private boolean is_stop = false; // 记录是否onStop

	private static final int PARSE_URL_PLAY = 32;  //播放直播
	private static final int CONTROLLER_HIDE = 33; //隐藏播放控制模块

	/**
	 * Third argument to yzVideoView.start for the first play; restarts in onResume pass 100
	 * instead.
	 */
	public static final int BUFF_TIME = 3000;

	// ----------- 播放器参数
	private Handler handler;

	private YzVideoView yzVideoView;
	private AudioSeekBar seekbar_audio; // 音量条的seekbar
	private ImageView iv_volume; // 音量按钮

	private AudioManager mAudioManager; // 音量管理

	private String playPath; // 播放url
	private String playTitle; // 节目title
	private String sourceId;
	private String time;
	private RelativeLayout mPlayerCotroller; // 直播播放器控制
	private LinearLayout show_progress; // loading
	private TextView mLiveTitle;
	private TextView mLiveTime;
	private ImageView mProgress;

	// === 节目收藏
	private ImageView mCollect;
	private boolean isCollect; // 节目是否收藏

	private ProgressChangedReceiver mReceiver; // 接收播放节目切换

	private Timer mTimer; // 播放控制定时器
	private TimerTask mPlayTask;

	/**
	 * Width of the control bar, read on the first progress broadcast and reused for later ones.
	 */
	private int screenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle("退出播放");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_live_play);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏

		// Created on the main thread, so CONTROLLER_HIDE messages posted from the Timer's thread
		// change views on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PARSE_URL_PLAY:
					videoplay();
					break;
				case CONTROLLER_HIDE:
					mPlayerCotroller.setVisibility(View.GONE);
					break;
				}
			}
		};

		// All five values come from extras the launcher supplies; a missing string reads null and
		// a missing collect flag reads false.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		playPath = bundle.getString("playPath");
		playTitle = bundle.getString("title");
		sourceId = bundle.getString("sourceId");
		time = bundle.getString("time");
		isCollect = bundle.getBoolean("collect");

		// initView sets the title and time from the fields read above, so it must follow them, and
		// initHSM must run before PARSE_URL_PLAY is handled because videoplay uses yzVideoView.
		initVolunmSshow(); // 初始化音量控制

		initView();
		initHSM();

		// === 接收节目切换
		mReceiver = new ProgressChangedReceiver();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, getReceiverFilter());

		// === 开始播放
		handler.sendEmptyMessage(PARSE_URL_PLAY);
	}

	/**
	 * 播放视频
	 */
	private void videoplay() {
		// Starts from position 0; the loading view set visible in initView stays up until info
		// code 54 arrives.
		yzVideoView.setVisibility(View.VISIBLE);
		yzVideoView.setFocusable(true);
		yzVideoView.start(playPath, 0, BUFF_TIME);
	}

	/**
	 * 初始化音量控制
	 */

	private void initVolunmSshow() {

		seekbar_audio = (AudioSeekBar) findViewById(R.id.act_live_player_volume_progress);
		iv_volume = (ImageView) findViewById(R.id.act_live_player_volume_play);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Maps the system music volume onto a 0–100 bar; for example, cur 7 of max 15 gives
		// 7*100/15 = 46.
		int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekbar_audio.setProgress(cur * 100 / max);
		seekbar_audio.setMax(100);

		if (cur == 0) {
			iv_volume
					.setImageResource(R.drawable.player_big_button_volume_off);
		} else {
			iv_volume
					.setImageResource(R.drawable.player_big_button_volume_2x);
		}

		// Returning false leaves the touch to the seek bar's own handling.
		seekbar_audio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		iv_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The mute button only zeroes the bar; the change listener below then sets the
				// stream volume to 0 and shows the off icon.
				seekbar_audio.setProgress(0);

				seekbar_audio.invalidate();
			}
		});

		seekbar_audio
				.setOnSeekBarChangeListener(new AudioSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(AudioSeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(AudioSeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(AudioSeekBar seekBar,
							int progress, boolean fromUser) {
						int max = mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// Reverse mapping from percent to stream steps, rounding down: progress 46
						// with max 15 gives 46*15/100 = 6, one step below the 7 that produced 46.
						int cur = progress * max / 100;

						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						seekbar_audio.setProgress(progress);
						if (seekbar_audio.getProgress() == 0) {
							iv_volume.setImageResource(
									R.drawable.player_big_button_volume_off);
						} else {
							iv_volume.setImageResource(
									R.drawable.player_big_button_volume_2x);
						}
					}
				});
	}

	private void initView() {
		mPlayerCotroller = (RelativeLayout) findViewById(R.id.act_live_player_controller);
		show_progress = (LinearLayout) findViewById(R.id.act_live_player_loading);
		mLiveTitle = (TextView) findViewById(R.id.act_live_player_title);
		mLiveTime = (TextView) findViewById(R.id.act_live_player_time);
		mCollect = (ImageView) findViewById(R.id.act_live_player_button_collect);
		mProgress = (ImageView) findViewById(R.id.act_live_player_progress);

		// The receiver overwrites both texts when the program switches.
		mLiveTitle.setText(playTitle);
		mLiveTime.setText(time);

		show_progress.setVisibility(View.VISIBLE);

		// Only the collected state sets an icon here; otherwise the layout's own background stays.
		if (isCollect) {
			mCollect.setBackgroundResource(R.drawable.player_big_button_collected);
		}
		mCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collecting stores the row and flips the flag and icon; this button has no path
				// back to uncollected.
				if (!isCollect) {
					isCollect = true;
					CollectDao collect = new CollectDao();
					collect.setName(playTitle);
					collect.setSourceid(sourceId);
					collect.setPlayUrl(playPath);
					// isCollect is set before the insert, so a second tap gets the
					// already-collected toast instead of another row.
					DatabaseUtil.getInstance().insertCollect(collect);
					mCollect.setBackgroundResource(R.drawable.player_big_button_collected);
					Toast.makeText(LivePlayerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LivePlayerActivity.this, "节目已收藏", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 初始化HSM
	 */
	private void initHSM() {

		// onCreate calls this once, so the lookup and listener wiring happen on the first call;
		// the else branch reuses an existing view by clearing surfaceDestroy and showing it.
		if (yzVideoView == null) {
			yzVideoView = (YzVideoView) findViewById(R.id.act_live_yzVideoView);
			yzVideoView.setVideoScale(1);

			yzVideoView.requestFocus();
			// 视频完成事件
			yzVideoView.setmYzOnCompletionListener(this);
			// 错误事件
			yzVideoView.setmYzOnErrorListener(this);
			// 播发信息事件(用于动态获取是否可播放)
			yzVideoView.setmYzOnInfoListener(this);
			// A tap toggles the control bar. Showing it restarts the six-second hide timer; hiding
			// it leaves any pending timer running.
			yzVideoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPlayerCotroller != null) {
						if (mPlayerCotroller.getVisibility() == View.GONE) {
							mPlayerCotroller.setVisibility(View.VISIBLE);
							startTimer();
						} else {
							mPlayerCotroller.setVisibility(View.GONE);
						}
					}
				}
			});

		} else {
			yzVideoView.surfaceDestroy = false;
			yzVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 音量控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key's step is applied here and the key consumed, so the bar shows the new level and
		// the system does not step again.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int max = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Clamped to 0..max: at 15 of max 15 an up key stays 15, and at 0 a down key stays 0.
			// Then, for example, 8 of 15 gives progress 8*100/15 = 53.
			cur = Math.max(0, Math.min(max,
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ? cur + 1 : cur - 1));
			int progress = cur * 100 / max;
			Log.d("TAG", "cur=" + cur);
			Log.d("TAG", "progress=" + progress);
			seekbar_audio.setProgress(progress);
			// Set after the bar, whose listener writes back its rounded-down level.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			if (seekbar_audio.getProgress() == 0) {
				iv_volume
						.setImageResource(R.drawable.player_big_button_volume_off);
			} else {
				iv_volume
						.setImageResource(R.drawable.player_big_button_volume_2x);
			}
			seekbar_audio.invalidate();
			return true;
		}

		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onInfo(YzVideoView mp, int what) {

		switch (what) {
		// Codes 26 and 28 each show a toast and close the player.
		case 26:
			Toast.makeText(this, "播放对象不存在", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 28:
			Toast.makeText(this, "加载播放超时", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// 动态获取是否可播放
		case 54:
			// Clearing is_stop, hiding the loading view and arming the auto-hide timer all follow
			// from this signal.
			is_stop = false;
			show_progress.setVisibility(View.INVISIBLE);
			startTimer();
			break;
		}

		return false;
	}

	@Override
	public boolean onError(YzVideoView mp) {
		// The player is released here before finish; onDestroy then calls release on the same view
		// again.
		mp.release(true);
		Toast.makeText(this, "网络出错", Toast.LENGTH_SHORT).show();
		finish();
		return false;
	}

	@Override
	public void onCompletion(YzVideoView mp) {
		Log.e("mark", "播放完毕2");
		LivePlayerActivity.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after onStop. If the surface was destroyed, the loading view is shown and the
		// flag cleared first; both branches restart playPath from current_time with 100 in place
		// of BUFF_TIME.
		if (is_stop) {
			if (yzVideoView != null && yzVideoView.surfaceDestroy) {
				show_progress.setVisibility(View.VISIBLE);
				yzVideoView.surfaceDestroy = !yzVideoView.surfaceDestroy;
				yzVideoView.start(playPath, current_time, 100);
			} else {
				yzVideoView.start(playPath, current_time, 100);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved only while the view is shown; otherwise current_time keeps its
		// last value, which starts at 0.
		if (yzVideoView != null && yzVideoView.isShown()) {
			current_time = yzVideoView.getCurrentPosition();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Forces landscape each time the activity comes back from the stopped state.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onStop() {
		is_stop = true;
		// Pauses only; onResume later resumes playback by calling start again from the saved
		// position.
		if (yzVideoView != null && yzVideoView.isShown()) {
			yzVideoView.pause();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG,"onDestroy");
		if (yzVideoView != null) {
			yzVideoView.release(true);
		}
		// 结束控制栏的隐藏定时器
		if (mTimer != null) {
			mTimer.cancel();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when there is no service,
	 * no info array or no connected entry.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Every menu item, including the action bar's up button, closes the player.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	public void backToHome(View v) {
		LivePlayerActivity.this.finish();
	}

	/**
	 * Runs on the Timer's own thread, so it only posts CONTROLLER_HIDE and leaves the view change
	 * to the handler.
	 */
	class PlayTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(CONTROLLER_HIDE);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so each call cancels the old one and builds a
	 * new one. Only the latest call leads to a hide, six seconds after it was made.
	 */
	private void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		mTimer = new Timer();
		mPlayTask = new PlayTask();
		mTimer.schedule(mPlayTask, 6 * 1000);
	}

	class ProgressChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// With "switch" true, the program fields, texts and collect icon are replaced, and the
			// new playPath is used on the next restart in onResume. With it false, "percent" is
			// read as a 0–1 fraction of playback progress.
			if (action.equals("com.elnoto.utv.live.change")) {
				boolean programChanged = intent.getBooleanExtra("switch", false);
				if (programChanged) {
					playPath = intent.getStringExtra("playPath");
					playTitle = intent.getStringExtra("title");
					sourceId = intent.getStringExtra("sourceId");
					time = intent.getStringExtra("time");
					mLiveTitle.setText(playTitle);
					mLiveTime.setText(time);
					isCollect = intent.getBooleanExtra("collect", false);
					if (!isCollect) {
						mCollect.setBackgroundResource(R.drawable.player_big_button_collect);
					} else {
						mCollect.setBackgroundResource(R.drawable.player_big_button_collected);
					}
				} else {
					if (screenWidth == 0) {
						screenWidth = mPlayerCotroller.getWidth();
					}
					// Example: percent extra 0.25 becomes 25, and with screenWidth 1280 the strip
					// is (int)(1280*25)/100 = 320 px wide.
					float percent = intent.getFloatExtra("percent", 0) * 100;
					Log.d(TAG, "percent : "+percent);
					int progressWidth = (int) (screenWidth * percent) / 100;
					mProgress.getLayoutParams().width = progressWidth;
					mProgress.requestLayout();
				}
			}
		}

	}

	/**
	 * The receiver listens for this one action only.
	 */
	private IntentFilter getReceiverFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elnoto.utv.live.change");
		return filter;
	}
}
