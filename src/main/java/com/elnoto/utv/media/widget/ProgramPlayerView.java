/*
 * Hosts a BVideoView with a portrait controller, a landscape controller and a prompt overlay, and
 * keeps the two controllers showing the same time, progress and pause state. Player events are
 * turned into messages on pHandler, so overlay and controller updates run on the thread that built
 * the view. Callers set a path and then call startPlayer, which starts playback and a one-second
 * timer that refreshes time and progress. A pause from either controller saves the position, so
 * the next play resumes instead of restarting. The orientation methods swap which controller is
 * visible and set or clear the fullscreen window flags.
 */
package com.elnoto.utv.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.elnoto.utv.R;
import com.elnoto.utv.media.controller.HorizontalVideoController;
import com.elnoto.utv.media.controller.PortraitVideoController;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class ProgramPlayerView extends RelativeLayout implements
		BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
		BVideoView.OnErrorListener, BVideoView.OnInfoListener,
		BVideoView.OnPlayingBufferCacheListener {
	/**
	 * Created by initVideoView and added at index 0 of the container, so the prompt and
	 * controllers draw above it.
	 */
	private BVideoView mVV;
	private RelativeLayout mContainer;
	private HorizontalVideoController mHVController;
	private PortraitVideoController mPVController;
	private ViedoPromptView mPromptContainer;

	/**
	 * Replaced on each startPlayer and cancelled when the view is detached.
	 */
	private Timer mTimer;
	/**
	 * Set by setPlayPath; while false, seekToPosition and both controllers' progress drags do
	 * nothing.
	 */
	private boolean supportProgress = true;
	/**
	 * Position saved by a controller pause; a nonzero value makes the next onPlay call resume,
	 * while 0 (including a pause at 0 ms) makes it call start.
	 */
	private int mLastPos = 0;

	private String playPath;
	private Context mContext;
	private VideoCallback mVideoCallback;
	/**
	 * Set by setVideoPause and cleared by resume or by the first onInfo after it has been
	 * reported.
	 */
	private boolean lockScreen = false;

	public interface VideoCallback {
		void onCompletion();

		void onPauseByLockScreen();

		void onCollect();
	}

	/**
	 * 定时器任务，每秒执行一次，用来更新时间
	 */
	private TimerTask mPlayTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts a message and leaves the UI work to
			// pHandler.
			if (mVV != null) {
				pHandler.sendEmptyMessage(PLAYER_CHANGE_TIME);
			}
		}
	};

	public ProgramPlayerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ProgramPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public ProgramPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		// Inflating with this as root attaches the layout and returns this view, so mContainer is
		// the player view itself; the landscape controller starts invisible so the portrait layout
		// shows first.
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.video_player_program_view, this);
		mPromptContainer = (ViedoPromptView) mContainer
				.findViewById(R.id.utv_video_prompt);
		mHVController = (HorizontalVideoController) mContainer
				.findViewById(R.id.utv_horizontal_video_controller);
		mHVController.setVisibility(View.INVISIBLE);

		mPVController = (PortraitVideoController) mContainer
				.findViewById(R.id.utv_vertical_video_controller);

		initVideoView();

		mPromptContainer.setVideoPromptCallback(mPromptCallback);
		mHVController.setCallback(mHVCallback);
		mPVController.setCallback(mPVCallback);
	}

	@Override
	public void onPlayingBufferCache(int cache) {
		Debug.LOG("=====cache : " + cache);
		// Below 100 shows the cache percent, exactly 100 hides the prompt, and larger values
		// change nothing.
		if (cache < 100) {
			Message msg = new Message();
			msg.obj = cache;
			msg.what = VIDEO_PROMPT_CACHE;
			pHandler.sendMessage(msg);
		} else if (cache == 100) {
			pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
		}
	}

	@Override
	public boolean onInfo(int what, int extra) {
		// Any info event after setVideoPause reports the lock-screen pause once, then clears the
		// flag so later events don't report it again.
		if (lockScreen && mVideoCallback != null) {
			mVideoCallback.onPauseByLockScreen();
			lockScreen = false;
		}
		return false;
	}

	@Override
	public boolean onError(int what, int extra) {
		// 播放失败
		pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
		// A failure is also reported to the callback as a completion, after the fail prompt is
		// queued.
		if (mVideoCallback != null) {
			mVideoCallback.onCompletion();
		}
		return false;
	}

	@Override
	public void onCompletion() {
		// 播放结束后，显示播放按钮
		pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);
		if (mVideoCallback != null) {
			mVideoCallback.onCompletion();
		}
	}

	@Override
	public void onPrepared() {
		// 准备好后，隐藏loading
		pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
		// A lock-screen pause set before preparing finished is reported here too; unlike onInfo
		// this leaves lockScreen set.
		if (lockScreen) {
			Debug.LOG("onPrepared player is lockScreen");
			if (mVideoCallback != null)
				mVideoCallback.onPauseByLockScreen();
		}
		// Pausing stays disabled from startPlayer or a fresh start until the player is prepared.
		mHVController.setPausable(true);
		mPVController.setPausable(true);
	}

	/**
	 * 设置播放地址，flv格式不支持拖动进度
	 */
	public void setPlayPath(String url) {
		playPath = url;
		mVV.setVideoPath(url);
		// A flv path turns seeking off and any other path turns it back on. url must not be null.
		if (url.endsWith("flv"))
			supportProgress = false;
		else
			supportProgress = true;
	}

	/**
	 * 开始播放
	 */
	public void startPlayer() {

		// A missing path is only logged; playback is still started.
		if (playPath == null) {
			Debug.LOG("没有设置播放的url：in " + getClass().getSimpleName());
		}
		// Shows loading before starting, then starts a new timer, so the first time refresh comes
		// one second later.
		pHandler.sendEmptyMessage(VIDEO_PROMPT_LOAD);
		mHVController.setPausable(false);
		mPVController.setPausable(false);
		mVV.start();

		startTimer();
	}

	/**
	 * 设置视频标题
	 */
	public void setPlayerTitle(String title) {
		mHVController.setPlayerTitle(title);
	}

	/**
	 * 更新播放时间显示
	 */
	public void updatePlayTime() {
		int dur = mVV.getDuration();
		int cp = mVV.getCurrentPosition();

		String total = DateUtil.getFormatTime(dur);
		// Passes the length of the total string so the current time can be formatted to match it.
		String cur = DateUtil.getFormatTime(cp, total.length());

		mHVController.setPlayTime(total, cur);
		mPVController.setPlayTime(total, cur);

		// Skipped when the duration is still 0 to avoid dividing by zero; for example 50000 ms of
		// 200000 ms gives 25.
		if (dur != 0) {
			int percent = cp * 100 / dur;
			mPVController.setProgress(percent);
			mHVController.setProgress(percent);
		}
	}

	/**
	 * 获得当前的播放位置
	 * 
	 * @return 当前播放位置 ms
	 */
	public int getCurrentPosition() {
		// Within 1 ms of the end reports 0, so a finished video reports the start: with duration
		// 60000, position 59999 returns 0.
		return mVV.getCurrentPosition() >= mVV.getDuration() - 1 ? 0 : mVV
				.getCurrentPosition();
	}

	/**
	 * 设置播放进度
	 * 
	 * @param position
	 *            播放时间 ms
	 */
	public void seekToPosition(int position) {
		// Positions of 0 or less are ignored.
		if (supportProgress && position > 0)
			mVV.seekTo(position);
	}

	/**
	 * 判断controller是否处于暂停状态
	 * 
	 * @return true：暂停 false：播放
	 */
	public boolean isPause() {
		// Counts as paused if either controller is in its paused state.
		return mPVController.isPause() || mHVController.isPause();
	}

	/**
	 * 设置播放器暂停
	 */
	public void setVideoPause() {
		// The flag is set before pausing so that the next onInfo or onPrepared reports the pause
		// to the callback.
		lockScreen = true;
		mVV.pause();
	}

	/**
	 * 设置隐藏播放器控制条
	 */
	public void setHideController() {
		mHVController.setHideController();
		mPVController.setHideController();
	}

	/**
	 * 播放器播放结束后，需要调用，初始化控制条。调用后，显示播放按钮。
	 */
	public void initVideoController() {
		// Re-enables pausing and puts both controllers in the paused state, while the overlay
		// shows its play button unless a failure is showing.
		mHVController.setPausable(true);
		mPVController.setPausable(true);

		pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);
		mHVController.setPause(true);
		mPVController.setPause(true);
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		lockScreen = false;
		Debug.LOG("player is unLockScreen");
		mVV.resume();
	}

	// ----------------------listener-----------
	private final int VIDEO_PROMPT_INIT = 1;
	private final int VIDEO_PROMPT_LOAD = 2;
	private final int VIDEO_PROMPT_FAIL = 3;
	private final int VIDEO_PROMPT_HIDE = 4;
	private final int VIDEO_PROMPT_CACHE = 5;
	private final int PLAYER_CHANGE_TIME = 10;
	private final int PLAYER_CONTROLLER_HIDE = 11;

	/**
	 * -1 until the first prompt message arrives.
	 */
	private int videoState = -1;

	private Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_PROMPT_INIT:
				// 页面初始化状态
				if (videoState != VIDEO_PROMPT_FAIL) {
					videoState = VIDEO_PROMPT_INIT;
					mPromptContainer.showPlay();
				}
				break;
			case VIDEO_PROMPT_LOAD:
				// 加载状态
				Debug.LOG("VIDEO_PROMPT : 2");
				// Starting again is what clears a sticky fail state.
				videoState = VIDEO_PROMPT_LOAD;
				mPromptContainer.showLoading();
				break;
			case VIDEO_PROMPT_FAIL:
				// 播放失败
				videoState = VIDEO_PROMPT_FAIL;
				mPromptContainer.showFail();
				break;
			case VIDEO_PROMPT_HIDE:
				// 隐藏播放状态显示view
				videoState = VIDEO_PROMPT_HIDE;
				mPromptContainer.hide();
				break;
			case VIDEO_PROMPT_CACHE:
				// 缓存
				videoState = VIDEO_PROMPT_CACHE;
				// The boxed percent set by onPlayingBufferCache.
				int cache = (Integer) msg.obj;
				Debug.LOG("VIDEO_PROMPT CACHE : " + cache);
				mPromptContainer.showCache(cache);
				break;
			case PLAYER_CHANGE_TIME:
				// 更新播放时间
				updatePlayTime();
				break;
			// Has no action and shares the default branch.
			case PLAYER_CONTROLLER_HIDE:
			default:
				break;
			}
		}
	};

	private ViedoPromptView.VideoPromptCallback mPromptCallback = new ViedoPromptView.VideoPromptCallback() {

		@Override
		public void onPlay() {
			// Starts playback directly, without the loading prompt, the pause lock or the timer
			// restart that startPlayer does.
			mVV.start();
		}

		@Override
		public void onFail() {
		}
	};

	/**
	 * Drives the player from the landscape controller and mirrors its pause state onto the
	 * portrait controller.
	 */
	private HorizontalVideoController.Callback mHVCallback = new HorizontalVideoController.Callback() {

		@Override
		public void onRecommend(GridView grid) {

		}

		@Override
		public void onSeries(GridView grid) {

		}

		@Override
		public void onProgressChanged(int progress) {
			if (supportProgress) {
				mVV.pause();
				// Converts a percent to milliseconds: a duration of 120000 and progress 25 give
				// 30000.
				int vTime = (int) (mVV.getDuration() * progress / 100F);
				mVV.seekTo(vTime);
				mVV.resume();
			}
		}

		@Override
		public void onPlay() {
			mPVController.setPause(false);
			// A saved position means playback was paused mid-video, so it resumes; otherwise it
			// starts and blocks pausing until onPrepared.
			if (mLastPos != 0) {
				mVV.resume();
				mLastPos = 0;
			} else {
				mVV.start();
				mHVController.setPausable(false);
				mPVController.setPausable(false);
			}
		}

		@Override
		public void onPause() {
			mPVController.setPause(true);
			mLastPos = mVV.getCurrentPosition();
			mVV.pause();
		}

		@Override
		public void onOrientationChange() {
			// Goes back to portrait; getContext must be an Activity, otherwise this cast throws.
			Activity activity = (Activity) getContext();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPVController.setVisibility(View.VISIBLE);
			mHVController.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams attrs = activity.getWindow()
					.getAttributes();
			// Clears the fullscreen flag through the window attributes and also drops the
			// no-limits layout flag.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		@Override
		public void onHide() {
			// The controller is hidden only when a VideoCallback has been set.
			if (mVideoCallback != null) {
				mHVController.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCache() {

		}

		@Override
		public void onCollect(View collectView) {
			if (mVideoCallback != null)
				mVideoCallback.onCollect();
		}

		@Override
		public void onBack() {
			// Does exactly what onOrientationChange does: returns to portrait and leaves
			// fullscreen.
			Activity activity = (Activity) getContext();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPVController.setVisibility(View.VISIBLE);
			mHVController.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams attrs = activity.getWindow()
					.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}

		@Override
		public void onCodeChange(String code) {

		}

	};

	/**
	 * Mirror of the landscape callback for the portrait controller, syncing its pause state onto
	 * the landscape controller.
	 */
	private PortraitVideoController.Callback mPVCallback = new PortraitVideoController.Callback() {

		@Override
		public void onProgressChanged(int progress) {
			Debug.LOG("player onProgressChanged  " + progress);
			if (supportProgress) {
				mVV.pause();
				int vTime = (int) (mVV.getDuration() * progress / 100F);
				mVV.seekTo(vTime);
				mVV.resume();
			}
		}

		@Override
		public void onPlay() {
			mHVController.setPause(false);
			if (mLastPos != 0) {
				mVV.resume();
				mLastPos = 0;
			} else {
				mVV.start();
				mHVController.setPausable(false);
				mPVController.setPausable(false);
			}
		}

		@Override
		public void onPause() {
			mHVController.setPause(true);
			mLastPos = mVV.getCurrentPosition();
			mVV.pause();
		}

		@Override
		public void onOrientationChange() {
			Activity activity = (Activity) getContext();
			// Switches to landscape and turns fullscreen on; the no-limits flag is not set here.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mPVController.setVisibility(View.INVISIBLE);
			mHVController.setVisibility(View.VISIBLE);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public void onHide() {
			if (mVideoCallback != null) {
				mPVController.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCodeChange(String code) {

		}

	};

	// ---------------timer--------------------------

	private void startTimer() {
		// 开始定时器
		if (mTimer != null)
			mTimer.cancel();
		// Any earlier timer was cancelled just above, so repeated starts never leave two timers
		// ticking.
		mTimer = new Timer();
		// A TimerTask can be scheduled only once, so each timer gets its own task that runs
		// mPlayTask. The first tick comes one second after start, then one every second.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mPlayTask.run();
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Time updates stop here and restart only with the next startPlayer.
		super.onDetachedFromWindow();
		// 移除播放器时停止定时器
		if (mTimer != null)
			mTimer.cancel();
	}

	/**
	 * 刷新横竖屏播放器控制条
	 */
	public void setOrientationChange(int orientation) {
		// The landscape branch only swaps the controllers; the portrait branch also clears
		// fullscreen and the no-limits flag, and needs an Activity context.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPVController.setVisibility(View.INVISIBLE);
			mHVController.setVisibility(View.VISIBLE);
		} else {
			Activity activity = (Activity) getContext();
			mPVController.setVisibility(View.VISIBLE);
			mHVController.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams attrs = activity.getWindow()
					.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public void setVideoCallback(VideoCallback videoCallback) {
		// May be null; every use checks first, and onHide uses a null callback as a signal not to
		// hide.
		mVideoCallback = videoCallback;
	}

	// ----------------------------utils--------------

	private void initVideoView() {
		// On a repeat call the old player view is removed before the new one replaces it.
		if (mVV != null)
			mContainer.removeView(mVV);

		mVV = new BVideoView(getContext());
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnPreparedListener(this);
		mVV.setOnPlayingBufferCacheListener(this);
		mVV.showCacheInfo(false);
		mVV.setDecodeMode(1);

		// Index 0 keeps the video underneath the prompt and both controllers.
		mContainer.addView(mVV, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
}
