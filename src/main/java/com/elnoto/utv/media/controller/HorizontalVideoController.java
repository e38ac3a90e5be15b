/*
 * Builds a landscape player control overlay from an inflated layout and turns taps, drags on the
 * progress and volume bars, and remote-control volume keys into calls on a host-supplied Callback.
 * One Timer, restarted by startTimer after most actions, runs PlayTask six seconds later so the
 * host can hide the overlay through onHide. The flags isPause and isPausable gate the play button,
 * isSeriesFouse and isRecommendFouse share one GridView between two lists, and isKeyVolueDown
 * tells the volume bar listener whether a change came from a key or from touch. setCallback must
 * be called first, because onClick shows a toast and returns while no callback is set.
 */
package com.elnoto.utv.media.controller;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.media.widget.AudioSeekBar;
import com.elnoto.utv.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalVideoController extends RelativeLayout implements
		View.OnClickListener
{
	private TextView tv_playTime;
	private AudioManager mAudioManager;
	/**
	 * A new Timer is made on each startTimer call instead of reusing this one, since a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer 		mTimer;
	private SeekBar 	seekbar_progress;
	private AudioSeekBar seekbar_audio;
	private TimerTask 	mPlayTask;
	private RelativeLayout mChild_click;
	private ImageView 	mPlayView;
	private ImageView 	mPlayScale;
	private	ImageView 	mPlayBack	;
	private ImageView 	mPlaySeries;
	private ImageView 	mPlayRecommend;
	private ImageView 	mPlayCollect;
	private GridView	mPlayerProgramContainer;
	private RelativeLayout 	mController;
	private ImageView iv_volume;
	private LinearLayout mTop_bar;
	private LinearLayout mBottom_bar;
	private Button 	 mCodeButton; // 切换码率的按钮
	private LinearLayout mCodeContainer; // 放置多码率按钮的容器  
	private ImageView mPlayCache;
	/**
	 * True while playback is paused, flipped by playStateChange or set by the host through
	 * setPause. Seeks, volume drags and cache or collect taps restart the hide countdown only
	 * while this is false.
	 */
	private boolean isPause = false;
	/**
	 * Until the host calls setPausable(true), taps on the play button are ignored.
	 */
	private boolean isPausable = false;
	/**
	 * At most one of these two flags is true, because showing either list clears the other's flag.
	 */
	private boolean isSeriesFouse = false;
	private boolean isRecommendFouse = false;
	private Callback mCallback;
	public  HorizontalVideoController(Context context) {
		super(context);
		// With this view as root, inflate attaches the layout's views to it and returns the root,
		// so every later findViewById goes through mController.
		mController = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.video_controller_horizontal, this);
		initControllerView();
	}
	
	public HorizontalVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.video_controller_horizontal, this);
		initControllerView();
	}

	public HorizontalVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mController = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.video_controller_horizontal, this);
		initControllerView();
	}
	
	private void initControllerView()
	{
		// Lets onEventMainThread receive key messages; onAttachedToWindow checks isRegistered
		// first, so this registration is not repeated.
		EventBus.getDefault().register(this);
		// The countdown starts when the view is built, but PlayTask calls onHide only if a
		// callback has been set by the time it runs.
		startTimer();
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); 
		iv_volume =  (ImageView)mController.findViewById(R.id.video_controller_volume);
		mTop_bar=(LinearLayout)mController.findViewById(R.id.video_controller_top_bar);
		mBottom_bar=(LinearLayout)mController.findViewById(R.id.video_controller_bottom_bar);
		mChild_click=(RelativeLayout)mController.findViewById(R.id.video_controller_horizontal_container);
		mPlayView=(ImageView)mController.findViewById(R.id.player_button_play);
		mPlayScale=(ImageView)mController.findViewById(R.id.player_button_scale);
		mPlayBack=(ImageView)mController.findViewById(R.id.player_button_back);
		mPlaySeries=(ImageView)mController.findViewById(R.id.player_button_series);
		mPlayRecommend=(ImageView)mController.findViewById(R.id.player_button_recommend);
		mPlayerProgramContainer=(GridView)mController.findViewById(R.id.player_program_list_container);
		tv_playTime=(TextView)mController.findViewById(R.id.video_controller_horizontal_time);
		seekbar_progress=(SeekBar)mController.findViewById(R.id.video_controller_horizontal_progress);
		seekbar_audio=(AudioSeekBar)mController.findViewById(R.id.video_controller_horizontal_volume);
		mPlayCollect=(ImageView)mController.findViewById(R.id.player_button_collect);
		mPlayCache=(ImageView)mController.findViewById(R.id.player_button_cache);

		// The volume bar mirrors the music stream: with max 15 and current 0 the bar reads 0 of 15
		// and the muted icon is shown.
		int cur  = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      	int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekbar_audio.setProgress(cur);
		seekbar_audio.setMax(max);
		if(seekbar_audio.getProgress()==0){
			iv_volume.setImageResource(R.drawable.player_big_button_volume_off);
		}else{
			iv_volume.setImageResource(R.drawable.player_big_button_volume_2x);
		}
       
        Debug.LOG("STREAM_MUSIC : "+ cur);
        Debug.LOG("STREAM_MUSIC : "+ max);
        mPlayView.setOnClickListener(this);
        mPlayScale.setOnClickListener(this);
        mPlayBack.setOnClickListener(this);
        mPlaySeries.setOnClickListener(this);
        mPlayRecommend.setOnClickListener(this);
        mPlayCollect.setOnClickListener(this);
        mPlayCache.setOnClickListener(this);
        mTop_bar.setOnClickListener(this);
        mBottom_bar.setOnClickListener(this);
        // Taps on the overlay background reach the default branch of onClick, which toggles
        // mChild_click. The top and bottom bars have their own empty case, so taps on them do not
        // toggle it.
        this.setOnClickListener(this);
        
        iv_volume.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag first means that, when the bar reports the drop to 0, its
				// listener applies 0 to the stream volume, which mutes playback.
				isKeyVolueDown=false;
				seekbar_audio.setProgress(0);
				seekbar_audio.invalidate();
			}
		});
        
        
        //////////////////////////////////////
        //
        //region 进度条
        //
        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is reported only when the finger lifts, as the bar's raw progress value.
				// With no callback set the seek is dropped and the countdown is not restarted.
				if(mCallback != null){
					mCallback.onProgressChanged(seekBar.getProgress());
					if (!isPause )
						startTimer();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
        
        
        
        //
        //endregion 进度条
        //
        ////////////////////////////////////////////////////////////
        
        
        
        
        /////////////////////////////////////////////////////////////
        //
        //region 音量
        //
        
        seekbar_audio.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the volume bar hands control back to touch input, so the listener
				// below writes changes to the stream again after a key press.
				isKeyVolueDown=false;
				return false;
			}
		});
        seekbar_audio.setOnSeekBarChangeListener(new AudioSeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(AudioSeekBar seekBar)
			{
			}
			@Override
			public void onStartTrackingTouch(AudioSeekBar seekBar)
			{
				
			}
			@Override
			public void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser)
			{
				Log.d("progress",isKeyVolueDown+"");
				// The key path copies the stream level into the bar; this guard stops that display
				// update from being written back as a new stream volume.
				if(!isKeyVolueDown)
				{
					int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
					// FLAG_REMOVE_SOUND_AND_VIBRATE asks the system to skip its own sound and
					// vibration feedback for this change.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					seekbar_audio.setProgress(progress);
					if (!isPause )
						startTimer();
					if(seekbar_audio.getProgress()==0){
						iv_volume.setImageResource(R.drawable.player_big_button_volume_off);
					}else{
						iv_volume.setImageResource(R.drawable.player_big_button_volume_2x);
					}
				}	
			}		
		});
        
        //
        //endregion 音量
        //
        //////////////////////////////////////////////////////////////////
        
        
        ///////////////////////////////////////////////////////////////////////
        //
        //region 多码率按钮
        //
        //更换码率
        mCodeButton=(Button)mController.findViewById(R.id.video_controller_horizontal_code);
        mCodeContainer=(LinearLayout)mController.findViewById(R.id.video_controller_horizontal_show_code);
        mCodeButton.setOnClickListener(this);

        //
        //endregion 
        //
        ///////////////////////////////////////////////////
        
	}
	
	/** 多码率 */
	public void initManyCode(String[] manCode){
		////////////////////////////////////////////////////
        //修改多码流
        if(mCodeContainer.getChildCount()>0){
        }else{
				// Reached only when the container has no children, so later calls keep the first
				// set of buttons. For an array of three codes, three buttons are added in array
				// order. A null array throws here.
				for(final String code:manCode){
					Button button=new Button(getContext());
					button.setBackgroundResource(R.drawable.play_hd_bg);
					button.setTextColor(Color.RED);  
					button.setText(code);
					button.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Without a callback, the tap neither reports the code nor closes the
							// list.
							if (mCallback != null)
							{
								mCallback.onCodeChange(code);
								
								mCodeContainer.setVisibility(View.GONE);
							}
						}
					});
					mCodeContainer.addView(button);
				}
				// The list starts hidden, and the code button in onClick toggles it.
				mCodeContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{	
		// Every tap, including background taps that would only toggle the overlay, stops here
		// while no callback is set.
		if (mCallback == null){
			Debug.Toast(getContext(), "请设置回调");
			return;
		}
		
		
		
		switch (v.getId())
		{
		case R.id.player_button_play:
			if (isPausable)
				playStateChange();
			break;
		case R.id.player_button_scale: 
			mCallback.onOrientationChange();
			break;
		case R.id.video_controller_top_bar:
		case R.id.video_controller_bottom_bar:
			break;
		case R.id.player_button_back:
			mCallback.onBack();
			break;
		case R.id.player_button_series:
			seriesStateChange();
			break;
		case R.id.player_button_recommend:
			RecommendStateChange();
			break;
			// Shows or hides the list of buttons built by initManyCode. An empty container just
			// toggles an empty view.
			case R.id.video_controller_horizontal_code:
				Log.d("---player_portrait_controller_code:", "切换码率按钮" );
				if(mCodeContainer.getVisibility() == View.GONE){
					mCodeContainer.setVisibility(View.VISIBLE);
				}else{
					mCodeContainer.setVisibility(View.GONE);
				}
				break;
		// Cache and collect restart the hide countdown only while playing.
		case R.id.player_button_cache:	
			mCallback.onCache();
			if (!isPause )
				startTimer();
			break;
		case R.id.player_button_collect:
			mCallback.onCollect(mPlayCollect);
			if (!isPause )
				startTimer();
			break;
		default:
			// Covers this view's own id and any other view given this listener without its own
			// case. Toggling between VISIBLE and INVISIBLE keeps the bars' layout space.
			if(mChild_click.getVisibility() == View.VISIBLE){
				mChild_click.setVisibility(View.INVISIBLE);
			}else{
				mChild_click.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Set by the key handler and cleared by a touch on the volume bar or a tap on the icon. After
	 * a key press it stays true until one of those happens.
	 */
	private boolean isKeyVolueDown;
	/**
	 * 回调EventBus监听电视遥控输入
	 */
	public void onEventMainThread(EventBusMsgOnKeyDown msg){
		Log.d("wufl","msg="+msg.keyCode);
		
		switch (msg.keyCode)
		{
		// Only the volume keys are handled; any other code is ignored. Unlike the touch paths,
		// this restarts the hide countdown even while paused.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			
			if(mChild_click.getVisibility()==View.INVISIBLE){
				mChild_click.setVisibility(View.VISIBLE);
			}
			startTimer();
			// Set before setProgress below, so the bar listener leaves the stream volume alone.
			isKeyVolueDown=true;
			//获取系统最大音量
	        int max = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
	        Log.d("max","max"+max);
	        //获取music的系统音量
	        int cur  = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	      //  将当前的音量设置给系统
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	        Log.d("wufl","cur="+cur);
	        Log.d("wufl","progress="+cur);
	        Log.d("progress","progress="+cur);
	        seekbar_audio.setProgress(cur);
	        seekbar_audio.invalidate();
			if(seekbar_audio.getProgress()==0){
				iv_volume.setImageResource(R.drawable.player_big_button_volume_off);
			}else{
				iv_volume.setImageResource(R.drawable.player_big_button_volume_2x);
			}
			break;
		}
		
	}
	
	/**
	 * Branches on the state before the flip. Paused means onPlay and a fresh countdown; playing
	 * means onPause and no new countdown.
	 */
	private void playStateChange(){
		if (isPause){
			mCallback.onPlay();
			mPlayView.setBackgroundResource(R.drawable.player_button_pause);
			startTimer();
		}else{
			mCallback.onPause();
			mPlayView.setBackgroundResource(R.drawable.player_button_play);
		}
		isPause = !isPause;
	}
	
	/**
	 * Series uses three columns and recommend uses one. With recommend open, a series tap sees
	 * isSeriesFouse false, switches the grid to three columns, has the host refill it and clears
	 * the recommend flag, all without hiding it first.
	 */
	private void seriesStateChange(){
		if(!isSeriesFouse){
			mPlayerProgramContainer.setNumColumns(3);
			// The host fills the grid through onSeries before it is made visible.
			mCallback.onSeries(mPlayerProgramContainer);
			isSeriesFouse=true;
			mPlayerProgramContainer.setVisibility(View.VISIBLE);
			isRecommendFouse=false;
		}else{
			mPlayerProgramContainer.setVisibility(View.GONE);
			isSeriesFouse =false;
		}
	}
	
	/**
	 * Mirrors seriesStateChange with a one-column grid, and the same in-place switch from series.
	 */
	private void RecommendStateChange(){
		if(!isRecommendFouse){
			mPlayerProgramContainer.setNumColumns(1);
			mCallback.onRecommend(mPlayerProgramContainer);
			isRecommendFouse=true;
			isSeriesFouse=false;
			mPlayerProgramContainer.setVisibility(View.VISIBLE);
		}else{
			mPlayerProgramContainer.setVisibility(View.GONE);
			isRecommendFouse=false;
		}		
	}
	
	public void setCallback(Callback callback)
	{
		mCallback = callback;
	}
	
	public void setPlayerTitle(String title){
		TextView tv = (TextView) mController.findViewById(R.id.player_horizontal_controller_title);
		tv.setText(title);
	}

	/**
	 * Shows the current time before the total: total "45:00" with cur "01:20" gives "01:20/45:00".
	 */
	public void setPlayTime(String total,String cur){
			tv_playTime.setText(cur + "/" +total);
	}

	/**
	 * Sets only the collected image; passing false leaves the current background unchanged.
	 */
	public void setCollected(boolean isCollect){
		if(isCollect){
			mPlayCollect.setBackgroundResource(R.drawable.player_big_button_collected);
		}
	}
	/**
	 * 设置视频播放进度
	 */
	public void setProgress(int percent){
		// The value is used as the bar's progress, so it acts as a percent only when the bar's max
		// is 100.
		seekbar_progress.setProgress(percent);
	}
	/**
	 * 设置视频加载进度
	 */
	public void setCacheProgress(int percent){
		seekbar_progress.setSecondaryProgress(percent);
	}
	/**
	 * Updates the state and icon without calling the callback, so the host can sync the button
	 * after it changes playback itself.
	 */
	public void setPause(boolean pause){
		this.isPause = pause;
		if (isPause)
			mPlayView.setBackgroundResource(R.drawable.player_button_play);
		else
			mPlayView.setBackgroundResource(R.drawable.player_button_pause);
	}
	
	public boolean isPause(){
		return isPause;
	}
	
	public void setPausable(boolean pausable){
		isPausable = pausable;
	}
	


	
	
	/**
	 * Hides the toolbar container and the code list, but leaves this view and any pending
	 * countdown as they are.
	 */
	public void setHideController(){
		mChild_click.setVisibility(View.INVISIBLE);
		//多码流容器
		mCodeContainer.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * Showing the whole view restarts the countdown. Hiding it does not cancel a pending task.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE)
			startTimer();
	}
	
	/**
	 * Cancelling and purging drops any pending hide, so each call gives a full six seconds from
	 * now. PlayTask runs on the Timer's own thread, not the main thread.
	 */
	private void startTimer(){
		if (mTimer != null){
			mTimer.cancel();  
			mTimer.purge();
		}
		mTimer = new Timer();
		mPlayTask = new PlayTask();
		mTimer.schedule(mPlayTask, 6000);
	}
	
	/**
	 * Back on a window, the view takes key events again and its countdown restarts.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// Restarts only if a countdown was ever created, which the constructors do through
		// initControllerView.
		if (mTimer != null)
			startTimer();
	}
	
	/**
	 * Off its window (removed, or its screen destroyed), the view leaves the bus and its timer
	 * ends, so neither keeps it and its screen alive.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		// Unregisters before the superclass call. An existing Timer is cancelled but kept, so a
		// later attach can replace it.
		EventBus.getDefault().unregister(this);
		if (mTimer != null)
			mTimer.cancel();
		super.onDetachedFromWindow();
	}
	/**
	 * 回调
	 */
	public interface Callback{
		public void onBack();
		public void onOrientationChange();
		/**
		 * Receives the grid already set to three columns, to be filled with series items.
		 */
		public void onSeries(GridView container);
		public void onRecommend(GridView container);
		public void onPause();
		public void onPlay();
		/**
		 * Receives the collect image so the host can change its look.
		 */
		public void onCollect(View image);
		public void onCache();
		/**
		 * Receives the progress bar's raw value once a drag ends.
		 */
		public void onProgressChanged(int percent);
		void onCodeChange(String code);
		/**
		 * Called from PlayTask on the Timer thread.
		 */
		public void onHide();
	}
	
	/**
	 * 隐藏工具条的定时器
	 */
	class PlayTask extends TimerTask{
		/**
		 * Does nothing if no callback is set when the six seconds run out.
		 */
		public void run(){
			if (mCallback != null)
				mCallback.onHide();
		}
	}
}
