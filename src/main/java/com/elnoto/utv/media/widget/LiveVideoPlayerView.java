/*
 * Plays a live stream in a BVideoView and shows its progress on a ViedoPromptView overlay and a
 * LiveVideoController, all inflated from one layout. The view listens for the player's buffering,
 * info, prepared, error and completion events. Most overlay changes are posted to pHandler, which
 * records the last shown prompt in videoState. The flags isPause, isStop and isError are kept
 * alongside the player and are reported to the host through PlayCompleteCallback. startPlayerLive
 * clears isError and isStop, sets the path and starts playback; initLiveVideoPlayer only sets the
 * path and shows a play or failure prompt.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.elnoto.utv.R;
import com.elnoto.utv.media.controller.LiveVideoController;
import com.elnoto.utv.utils.Debug;

public class LiveVideoPlayerView extends RelativeLayout implements BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener {
	
	
	private BVideoView mVV;
	private RelativeLayout mContainer;
	private ViedoPromptView mPromptContainer;//视频覆盖层,展示播放的过程状态
	private LiveVideoController mController;//视频控制器
	/**
	 * Its width is set directly by setProgressBar.
	 */
	private ImageView progress;
	private String palyPath;
	/**
	 * Set by pause and onPauseClick and cleared by resume and onPlayClick; onPrepared reads it to
	 * tell the host that the stream became ready while paused.
	 */
	private boolean isPause = false;
	private boolean isStop = false;
	private final Object SYNC_Playing = new Object();
	private PlayCompleteCallback mPlayCompleteCallback;//播放结束回调
	
	
	private final String TAG = "LiveVideoPlayerView";
	
	private final int EVENT_PLAY = 0;
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	};
	/**
	 * Set to prepared by onPrepared and by both buffering info events, and back to idle by stop.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	
	private int mLastPos = 0;
	
	/**
	 * Cleared only by startPlayerLive, so one error hides every later completion until the next
	 * start.
	 */
	private boolean isError = false;//视频播放错误
	
	
	
	public LiveVideoPlayerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	public LiveVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public LiveVideoPlayerView(Context context) {
		super(context);
		initView();
	}
	
	
	private void initView(){
		mContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_player_live_view, this);
		mVV = (BVideoView) mContainer.findViewById(R.id.live_baidu_video_view);
		progress = (ImageView) mContainer.findViewById(R.id.live_video_progress);
		mController = (LiveVideoController) mContainer.findViewById(R.id.live_video_controller);
		mPromptContainer = (ViedoPromptView) mContainer.findViewById(R.id.live_video_prompt);
		//监听器
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnPreparedListener(this);
		mVV.setOnPlayingBufferCacheListener(this);
	    mVV.showCacheInfo(false);//不显示缓存信息
		mVV.setDecodeMode(1);//解码方式
		
		//控制面板点击事件通知
		mPromptContainer.setVideoPromptCallback(new ViedoPromptView.VideoPromptCallback() {
			
			@Override
			public void onPlay() {
				
			}
			
			@Override
			public void onFail() {
				// A tap on the failure overlay is passed to the host as onErrorClick.
				if(mPlayCompleteCallback != null){
					mPlayCompleteCallback.onErrorClick();
				}
			}
		});
		
		
		//播放状态变化
		mController.setPlayCallback(new LiveVideoController.PlayCallback() {
			@Override
			public void onPlayClick() {
				//点击播放按钮
				mVV.resume();
				isPause = false;
			}
			
			@Override
			public void onPauseClick() {
				mVV.pause();
				isPause = true;
			}
			
			@Override
			public void onHide() {
				if (mPlayCompleteCallback != null) {
					mPlayCompleteCallback.onHide();
				}
			}
			
			@Override
			public void onCollect(View view) {
				if (mPlayCompleteCallback != null) {
					mPlayCompleteCallback.onCollect(view);
				}
				
			}
		});
		
	}
	
	public void setProgressBar(int width){
		// The layout params are changed in place, so requestLayout is needed before the new width,
		// given in pixels, is applied.
		progress.getLayoutParams().width = width;
		progress.requestLayout();
	}
	
	public void setPlayTime(String time){
		mController.setPlayTime(time);
	}
	
	public void setPlayName(String playName){
		mController.setPlayName(playName);
	}
	
	public void setCollected(boolean isCollect){
		mController.setCollected(isCollect);
	}
	
	//设置控制器的暂停按钮状态
	public void setPauseView(boolean isPause) {
		// The request is ignored until onPrepared has made the controller pausable.
		if (mController.isPausable()) {
			mController.setPause(isPause);
		}
		
	}
	
	//获取视频播放暂停状态
	public boolean isVideoPause(){
		return isPause;
	}
	
	public boolean isVideoStop(){
		return isStop;
	}
	
	//隐藏控制器
	public void setHideController(){
		mController.setHideController(true);
	}
	
	//是否全屏切换
	public void setControllerFullScreenIcon(boolean isFullScreen){
		mController.setFullScreenIcon(isFullScreen);
	}

	


	
	//提示层状态
	private final int VIDEO_PROMPT_LOAD = 1;//加载中
	private final int VIDEO_PROMPT_INIT = 2;//显示播放按钮
	private final int VIDEO_PROMPT_FAIL = 3;//播放错误
	private final int VIDEO_PROMPT_HIDE = 4;//隐藏提示层
	private final int VIDEO_PROMPT_CACHE = 5;//缓冲中
	/**
	 * -1 means that no prompt has been handled yet; it changes only through pHandler messages.
	 */
	private int videoState = -1;
	
	
	@Override
	public void onPlayingBufferCache(int percent) {
		Debug.LOG("=====onPlayingBufferCache : "+percent);
		// A value from 0 to 99 shows the buffering percentage, and any other value hides the
		// overlay; for example, 42 shows 42, while 100 or -1 hides it.
		if(percent > -1 && percent < 100){//缓冲百分比
			Message msg = new Message();
			// The int is boxed into an Integer here and unboxed again in handleMessage.
			msg.obj = percent;
			msg.what = VIDEO_PROMPT_CACHE;
			// The overlay update goes through pHandler, so it runs on the thread of that handler's
			// looper.
			pHandler.sendMessage(msg);
		}else{
			//缓存结束，进度条消失
			pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
		}
	}

	
	
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
			// The start and the end of buffering both set the prepared status, and returning false
			// leaves the event unconsumed.
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			//缓冲结束
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			break;
		default:
			break;
		}
		return false;
	}
	
	
	
	@Override
	public boolean onError(int what, int extra) {
		Debug.LOG("live video onError event");
		// isError stays set until startPlayerLive plays again, so onCompletion does not report
		// the completion that follows the error.
		isError = true;//设置errorflag，在oncompleted方法里面会判断，排除播放错误
		pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);//播放错误提示符
		if(mPlayCompleteCallback != null){
			mPlayCompleteCallback.onError();
		}
		//设置播放按钮为有效
		mController.setComplete(true);
		// The failure prompt is shown through the handler, and the host is told of the error.
		return false;
	}
	
	
	@Override
	public void onCompletion() {
		//设置播放按钮有效
		mController.setComplete(true);
		
		// For example, if an error is followed by a completion, only the failure prompt and
		// onError are reported; without an error, the play prompt and onCompletion are sent.
		if(!isError){
			pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);//播放结束
			if(mPlayCompleteCallback != null){
				mPlayCompleteCallback.onCompletion();
			}
			Debug.LOG("live video onCompletion event");
		}
	}
	
	
	@Override
	public void onPrepared() {
		//准备完成，隐藏提示层
		pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
		// Pausing is allowed only from here on, which setPauseView depends on.
		mController.setPausable(true);
		// The player is not paused here; the host only learns through onPauseByLockScreen that the
		// pause flag was already set.
		if (isPause) {//准备完成时已处于暂停状态
			Debug.LOG("onPrepared live is lockScreen");
			if(mPlayCompleteCallback != null){
				mPlayCompleteCallback.onPauseByLockScreen();
			}
		}
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
	}
	
	
	
	
	
	public void startPlayerLive(String url){
		// Clearing the flags first lets a completion after this start be reported even if the last
		// play ended in an error.
		isError = false;
		isStop = false;
		mVV.setVideoPath(url);
		mVV.setKeepScreenOn(true);//设置在视频播放过程中，keep screen on
		//显示加载提示
		mPromptContainer.showLoading();
		// 开始播放视频
		mVV.start();
		// Starts the controller's logic right after the player starts.
		mController.startControllerLogic();
		
	}
	
	
	/**
	 * 初始化，不开始播放
	 * */
	public void initLiveVideoPlayer(String url,boolean isError){
		// The isError parameter hides the field of the same name, so the field keeps its value and
		// only the prompt depends on the argument.
		mVV.setVideoPath(url);
		if (isError) {//播放错误
			pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
		}else{
			//显示播放按钮
			pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);
		}
	}
	
	//暂停
	public void pause(){
		mVV.pause();
		// Sets the flag that onPrepared and isVideoPause read.
		isPause = true;
	}
	
	
	public void resume(){
		mVV.resume();
		isPause = false;
	}
	
	
	
	public void stop(){
		// isStop stays true until startPlayerLive plays again.
		mVV.stopPlayback();
		// The status returns to idle, while isPause is left as it was.
		isStop = true;
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	}
	
	
	
	/**
	 * A Handler made with no arguments binds to the looper of the thread that constructs this
	 * view.
	 */
	private Handler pHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_PROMPT_LOAD:
				Debug.LOG("LIVE VIDEO_PROMPT : 1");
				videoState = VIDEO_PROMPT_LOAD;
				mPromptContainer.showLoading();
				break;
				
			case VIDEO_PROMPT_INIT:
				Debug.LOG("LIVE VIDEO_PROMPT : 2");
				// A failure prompt is never replaced by the play prompt; videoState has to move to
				// another state through a hide or cache message before showPlay can happen again.
				if (videoState != VIDEO_PROMPT_FAIL) {
					Debug.LOG("LIVE VIDEO_PROMPT : showPlay");
					videoState = VIDEO_PROMPT_INIT;
					mPromptContainer.showPlay();
				}
				break;
				
			case VIDEO_PROMPT_FAIL:
				Debug.LOG("LIVE VIDEO_PROMPT : 3");
				// showLoading in startPlayerLive is called directly rather than through this
				// handler, so videoState keeps FAIL until a hide or cache message arrives.
				videoState = VIDEO_PROMPT_FAIL;
				mPromptContainer.showFail();
				break;
				
			case VIDEO_PROMPT_HIDE:
				Debug.LOG("LIVE VIDEO_PROMPT : 4");
				videoState = VIDEO_PROMPT_HIDE;
				mPromptContainer.hide();
				break;
			case VIDEO_PROMPT_CACHE:
				videoState = VIDEO_PROMPT_CACHE;
				// Unboxes the Integer that onPlayingBufferCache stored in msg.obj.
				int percent = (Integer) msg.obj;
				Debug.LOG("VIDEO_PROMPT CACHE : "+percent);
				mPromptContainer.showCache(percent);
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	//与activity切换的回调
	public interface PlayCompleteCallback{
		public void onError();//视频播放错误
		public void onCompletion();//播放完毕
		public void onHide();//控制面板隐藏
		
		public void onErrorClick();//点击错误后显示可以重来的点击事件
		public void onCollect(View v);//点击添加收藏/移除收藏
		public void onPauseByLockScreen();//准备完成时视频处于暂停状态
	}
	
	
	
	public void setPlayCompleteCallback(PlayCompleteCallback callback){
		// Passing null is allowed, because every call on the callback is checked for null first.
		mPlayCompleteCallback = callback;
	}

}
