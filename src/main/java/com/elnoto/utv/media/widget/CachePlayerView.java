/*
 * Wraps a BVideoView for playing cached videos offline, together with a CacheVideoController
 * inflated from the same layout. The view registers itself for the player's events, and it relays
 * the controller's buttons to the player and to the hosting CachePlayerActivity, which must be the
 * context because the callbacks cast it. Callers set the path with setPlayPath, which turns
 * pausing off until onPrepared turns it back on. startPlay then starts the video and a one-second
 * timer that calls playTimeChange, and setPlayTime copies the duration and position into the
 * controller's labels and bar.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.elnoto.utv.R;
import com.elnoto.utv.activity.CachePlayerActivity;
import com.elnoto.utv.media.controller.CacheVideoController;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线缓存播放器逻辑封装
 */
public class CachePlayerView extends RelativeLayout implements 
		BVideoView.OnPreparedListener, 
		BVideoView.OnCompletionListener, 
		BVideoView.OnErrorListener, 
		BVideoView.OnInfoListener, 
		BVideoView.OnPlayingBufferCacheListener
{
	
	//音视频播放器core
	private BVideoView mVV;
	private CacheVideoController mController;
	private RelativeLayout mContainer;
	private Context mContext;
	
	private boolean supportProgress = true;	//是否可拖动进度条
	/**
	 * Stays false until startPlay runs, and onPlay uses it to choose between starting the video
	 * for the first time and resuming it.
	 */
	private boolean isStart = false;	//标记是否已启动播放
	
	private CachePlayerCallback mCachePlayerCallback;	//播放器回调
	/**
	 * Created by startTimer and cancelled by stop; it is null until playback has been started.
	 */
	private Timer mTimer;	//定时刷新播放时间
	
	public CachePlayerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public CachePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public CachePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	private void initView(){
		// Inflating with this as the root attaches the layout to this view and returns this view,
		// so mContainer is the view itself.
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.video_player_cache_view, this);
		mVV = (BVideoView) mContainer.findViewById(R.id.utv_baidu_video_view);
		mController = (CacheVideoController) mContainer.findViewById(R.id.utv_cache_controller);
		mVV.setDecodeMode(1);
		
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnPreparedListener(this);
		mVV.setOnPlayingBufferCacheListener(this);
		
		mController.setCallback(new CacheVideoController.Callback(){

			@Override
			public void onProgressChanged(int progress) {
				if (supportProgress) {
					//按百分比计算拖动位置
					mVV.seekTo((mVV.getDuration() * progress) / 100);
					// Resumes after the seek, so dragging while paused continues playback.
					mVV.resume();
				}
			}

			@Override
			public void onPlay() {
				((CachePlayerActivity)getContext()).setWakeLock(true);
				if (isStart) {	//如果已经启动
					mVV.resume();
				}else{
					startPlay();
				}
			}

			@Override
			public void onPause() {
				((CachePlayerActivity)getContext()).setWakeLock(false);
				mVV.pause();
			}

			@Override
			public void onBack() {
				((CachePlayerActivity)mContext).finish();
			}

			@Override
			public void onHide() {
				if (mCachePlayerCallback != null) {
					mCachePlayerCallback.onHideController();
				}
			}
			
		});
	}
	
	@Override
	public void onPlayingBufferCache(int percent) {
		Debug.LOG("onPlayingBufferCache ===> " + percent);
	}
	
	@Override
	public boolean onInfo(int what, int extra) {
		return false;
	}
	
	@Override
	public boolean onError(int what, int extra) {
		return false;
	}
	
	@Override
	public void onCompletion() {
		if (mCachePlayerCallback != null) {
			mCachePlayerCallback.onCompletion();
		}
	}
	
	@Override
	public void onPrepared() {
		// Turns pausing back on after setPlayPath turned it off.
		mController.setPausable(true);
	}
	
	/**
	 * 设置进度条
	 */
	public void setPlayTime(){
		int totalTime = mVV.getDuration();	//总时长
		int currentPosition = mVV.getCurrentPosition();	//当前位置
		
		//时间转换
		String totalTimeString = DateUtil.getFormatTime(totalTime);
		String currentPositionString = DateUtil.getFormatTime(currentPosition, totalTimeString.length());
		
		//设置控制条信息
		mController.setPlayTime(totalTimeString, currentPositionString);
		
		// Skips the percentage while the duration is 0, which avoids dividing by zero; for
		// example, a position of 30000 with a duration of 120000 gives 25.
		if (totalTime != 0) {
			int percent = (currentPosition * 100) / totalTime;
			mController.setProgress(percent);
		}
	}
	
	/**
	 * 初始化控制条为可暂停的暂停状态
	 */
	public void initVideoController(){
		// Makes pausing available and shows the controller in its paused state without touching
		// the player.
		mController.setPausable(true);
		mController.setPause(true);
	}
	
	/**
	 * 设置播放地址
	 * @param path
	 */
	public void setPlayPath(String path){
		mVV.setVideoPath(path);
		// Disables the pause control until onPrepared reports that the new source is ready.
		mController.setPausable(false);
	}

	/**
	 * 设置播放名称
	 * @param title
	 */
	public void setPlayTitle(String title){
		mController.setPlayTitle(title);
	}
	
	/**
	 * 启动播放
	 */
	public void startPlay(){
		// Set before starting so that the next onPlay resumes playback instead of starting it
		// again.
		isStart = true;
		mVV.start();
		// Every call creates a new Timer that schedules the same mPlayTask.
		startTimer();
	}
	
	/**
	 * 恢复播放
	 */
	public void resume(){
		mVV.resume();
	}
	
	/**
	 * 停止播放
	 */
	public void stop(){
		mVV.stopPlayback();
		// The timer exists only after startPlay, so stop may run before it without failing.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * 获取当前播放位置
	 */
	public int getCurrentPosition(){
		return mVV.getCurrentPosition();
	}
	
	public int getDuration(){
		return mVV.getDuration();
	}
	
	public void seekToPosition(int position){
		// Positions of 0 or below are ignored, as are all seeks while supportProgress is false.
		if (supportProgress && position > 0) {
			mVV.seekTo(position);
		}
	}
	
	/**
	 * 控制条是否处于暂停状态
	 */
	public boolean isPause(){
		// Reports the controller's button state, not the player's own state.
		return mController.isPause();
	}
	
	/**
	 * 设置播放暂停
	 */
	public void setVideoPause(){
		mVV.pause();
	}
	
	public void setHideController(){
		mController.setHideController();
	}
	
	
	/**
	 * 播放器回调
	 */
	public interface CachePlayerCallback{
		public void onHideController();
		public void onCompletion();
		/**
		 * Called from the Timer's background thread, not from the UI thread.
		 */
		public void playTimeChange();
	}
	
	public void setCachePlayerCallback(CachePlayerCallback callback) {
		this.mCachePlayerCallback = callback;
	}
	
	/**
	 * 每秒通知一次播放时间变化
	 */
	private TimerTask mPlayTask = new TimerTask() {
		@Override
		public void run() {
			if (mCachePlayerCallback != null) {
				mCachePlayerCallback.playTimeChange();
			}
		}
	};
	private void startTimer(){
		mTimer = new Timer();
		// The first run comes after a 1000 ms delay, and later runs follow every 1000 ms.
		mTimer.schedule(mPlayTask, 1000, 1000);
	}
}
