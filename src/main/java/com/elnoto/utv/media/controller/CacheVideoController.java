/*
 * Overlay for playing cached video that inflates a title and time bar, a progress bar, play and
 * back buttons and a volume bar, and passes user actions on to a Callback. Clicks on the overlay,
 * a finished drag of the progress bar and hardware volume keys arriving over the default EventBus
 * all restart a six-second Timer, whose task asks the Callback to hide the controls. The volume
 * bar and the music stream are kept in step in both directions, and the isKeyVolueDown flag tells
 * which side started a change. The host pushes title, time, progress and pause state in through
 * the setters.
 */
package com.elnoto.utv.media.controller;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class CacheVideoController extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Value returned by inflate with this view as the parent, which is this view itself; its
	 * clicks reach the default branch of onClick.
	 */
	private RelativeLayout mController;
	/**
	 * Group holding the visible controls; the code here switches it only between VISIBLE and
	 * INVISIBLE, never GONE.
	 */
	private RelativeLayout mChild_container;
	private LinearLayout mTop_bar;
	private LinearLayout mBottom_bar;

	/**
	 * The play button toggles pause only while this is true; the host sets it through setPausable.
	 */
	private boolean isPausable = false;
	private boolean isPause = false;

	private TextView tv_playTitle;
	private TextView tv_playTime;
	private SeekBar seekbar_progress;
	private AudioSeekBar seekbar_audio;
	private ImageView img_playButton;
	private ImageView img_playBack;
	private ImageView cache_volume;
	private Callback  mCallback;
	private AudioManager mAudioManager;
	/**
	 * True while the volume bar is being moved to mirror a volume key, so the bar's change
	 * listener skips writing back to the stream; a touch on the bar or on the mute icon clears it.
	 */
	private boolean isKeyVolueDown;

	public CacheVideoController(Context context) {
		super(context);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.video_controller_cache, this);
		initControllerView();
	}

	public CacheVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.video_controller_cache, this);
		initControllerView();
	}

	public CacheVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.video_controller_cache, this);
		initControllerView();
	}

	/**
	 * Called from every constructor: it registers on the bus, looks up the children, seeds the
	 * volume bar from the music stream, wires the listeners and starts the hide countdown.
	 */
	private void initControllerView() {
		 EventBus.getDefault().register(this);
		 mAudioManager =  (AudioManager)getContext().
					getSystemService(Context.AUDIO_SERVICE);
		mChild_container = (RelativeLayout) mController
				.findViewById(R.id.cache_controller_child_container);
		mTop_bar = (LinearLayout) mController
				.findViewById(R.id.cache_controller_top_bar);
		mBottom_bar = (LinearLayout) mController
				.findViewById(R.id.cache_controller_bottom_bar);
		cache_volume = (ImageView) mController.findViewById(R.id.cache_volume);
		tv_playTitle = (TextView) mController
				.findViewById(R.id.cache_controller_title);
		tv_playTime = (TextView) mController
				.findViewById(R.id.cache_controller_time);
		img_playButton = (ImageView) mController
				.findViewById(R.id.cache_controller_play);
		img_playBack = (ImageView) mController
				.findViewById(R.id.cache_controller_back);
		seekbar_progress = (SeekBar) mController
				.findViewById(R.id.cache_controller_progress);
		seekbar_audio = (AudioSeekBar) mController
				.findViewById(R.id.cache_controller_volume);
		// The volume bar counts in stream steps; for example, max 15 and current 7 puts the thumb
		// just under halfway, and 0 shows the muted icon.
		int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    seekbar_audio.setProgress(cur);
	    seekbar_audio.setMax(max);
	    if(seekbar_audio.getProgress()==0){
	    	cache_volume.setImageResource(R.drawable.player_big_button_volume_off);
	    }else{
	    	cache_volume.setImageResource(R.drawable.player_big_button_volume_2x);
	    }

	    img_playButton.setOnClickListener(this);
		img_playBack.setOnClickListener(this);
		mTop_bar.setOnClickListener(this);
		mBottom_bar.setOnClickListener(this);
		mController.setOnClickListener(this);
		// Mute icon: the key flag is cleared first so that the bar's change listener, if it fires,
		// writes the zero to the stream instead of skipping it.
		cache_volume.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				isKeyVolueDown =false;
			seekbar_audio.setProgress(0);
		    seekbar_audio.invalidate();
		    }
		    
		});
		seekbar_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Seeks only when the thumb is released, passing the bar's raw progress, and
					// restarts the countdown; with no Callback set, neither happens.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (mCallback != null) {
							mCallback.onProgressChanged(seekBar.getProgress());
							startTimer();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
		
		// Any touch on the volume bar marks the following changes as user driven; returning false
		// leaves the event for the bar to handle.
		seekbar_audio.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				    isKeyVolueDown=false;
				return false;
			}
			
		});
		seekbar_audio.setOnSeekBarChangeListener(new AudioSeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser) {
				
			// Skipped while mirroring a key press, so a level the keys already set is not written
			// again; otherwise the progress becomes the music volume, with no sound or vibration,
			// and the icon shows muted at 0.
			if(!isKeyVolueDown){	
				int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				seekbar_audio.setProgress(progress);
				    if(seekbar_audio.getProgress()==0){
					    cache_volume.setImageResource(R.drawable.player_big_button_volume_off);
				    }else{
				    	cache_volume.setImageResource(R.drawable.player_big_button_volume_2x);
				      }
			  }
			}

			@Override
			public void onStartTrackingTouch(AudioSeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(AudioSeekBar seekBar) {
				
			}
			
		});

		

		startTimer();
	}
	/**
	 * Receives key messages from the bus on the main thread. For volume up or down it shows the
	 * controls, restarts the countdown and copies the stream's current level onto the bar with
	 * isKeyVolueDown set, so that the bar's listener does not write that level back.
	 */
	public void onEventMainThread(EventBusMsgOnKeyDown msg) {
		Log.d("vctl", "msg="+msg.keyCode);
		  if(msg.keyCode==KeyEvent.KEYCODE_VOLUME_DOWN|msg.keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			if(mChild_container.getVisibility()==View.INVISIBLE){
			  mChild_container.setVisibility(View.VISIBLE);
			}
			startTimer();
		     isKeyVolueDown=true;
		    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int progress = cur;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			Log.d("vctl", "cur="+cur);
			Log.d("vctl", "progress="+progress);
			seekbar_audio.setProgress(progress);
		    seekbar_audio.invalidate();
		    if(seekbar_audio.getProgress()==0){
			    cache_volume.setImageResource(R.drawable.player_big_button_volume_off);
		    }else{
		    		 cache_volume.setImageResource(R.drawable.player_big_button_volume_2x);
		      }
		  }
	    
   }
	public void setPlayTitle(String title) {
		tv_playTitle.setText(title);
	}

	/**
	 * Shows cur before total; for example, "01:20" and "05:00" give "01:20/05:00", with both
	 * strings used as given.
	 */
	public void setPlayTime(String total, String cur) {
		StringBuilder builder = new StringBuilder();
		builder.append(cur);
		builder.append("/");
		builder.append(total);

		tv_playTime.setText(builder.toString());
	}

	/**
	 * The value goes straight to the progress bar and comes back unchanged through
	 * Callback.onProgressChanged after a drag.
	 */
	public void setProgress(int percent) {
		seekbar_progress.setProgress(percent);
	
	}
	

	public void setPausable(boolean isPaus) {
		this.isPausable = isPaus;
	}

	/**
	 * Hides only the inner controls; the overlay stays, and a click on it shows them again.
	 */
	public void setHideController() {
		mChild_container.setVisibility(View.INVISIBLE);
	}

	/**
	 * Changes only the flag and the icon, and calls no Callback, unlike a click on the play
	 * button.
	 */
	public void setPause(boolean pause) {
		isPause = pause;
		if (isPause) {
			img_playButton
					.setBackgroundResource(R.drawable.player_button_play);
		} else {
			img_playButton
					.setBackgroundResource(R.drawable.player_button_pause);
		}

	}

	public boolean isPause() {
		return isPause;
	}

	public void setCallback(Callback call) {
		mCallback = call;
	}

	@Override
	public void onClick(View view) {
		// Every click restarts the six-second countdown, including clicks on the bars that do
		// nothing else.
		startTimer();
		switch (view.getId()) {
		case R.id.cache_controller_back:
			if (mCallback != null) {
				mCallback.onBack();
			}
			break;
		case R.id.cache_controller_play:
			if (isPausable) {
				// Flips the flag: the play icon shows while paused and the pause icon while
				// playing.
				isPause = !isPause ? true : false;

				if (isPause) {
					img_playButton
							.setBackgroundResource(R.drawable.player_button_play);
					mCallback.onPause();
				} else {
					img_playButton
							.setBackgroundResource(R.drawable.player_button_pause);
					mCallback.onPlay();
				}
			}
			break;
		// Clicks on the bars stop here, so they do not fall to the default branch and toggle the
		// controls.
		case R.id.cache_controller_top_bar:
		case R.id.cache_controller_bottom_bar:
			break;
		// Any other clicked view, here the overlay root, toggles the controls between shown and
		// hidden.
		default:
			Debug.LOG("视频控制点击区域");
			if (mChild_container.getVisibility() == View.VISIBLE) {
				mChild_container.setVisibility(View.INVISIBLE);
			} else {
				mChild_container.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	private Timer mTimer;
	private TimerTask mPlayTask;

	/**
	 * Runs on the Timer's own background thread, so onHide is called off the main thread and any
	 * view change it makes has to be moved to the main thread.
	 */
	class PlayTask extends TimerTask {

		@Override
		public void run() {
			if (mCallback != null) {
				mCallback.onHide();
			}
		}

	}

	/**
	 * Cancels any running Timer and its thread, then schedules one PlayTask 6000 ms later, so
	 * onHide fires six seconds after the latest call; a cancelled Timer cannot schedule again,
	 * which is why a new one is made each time.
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

	/**
	 * Back on a window, the view takes key events again and its countdown restarts.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// The constructors always start a countdown, so mTimer is set and a reattached view gets a
		// fresh one.
		if (mTimer != null)
			startTimer();
	}

	/**
	 * Off its window (removed, or its screen destroyed), the view leaves the bus and its timer
	 * ends, so neither keeps it and its screen alive.
	 */
	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		// The cancelled Timer stays in mTimer, which is what lets onAttachedToWindow replace it
		// later.
		if (mTimer != null)
			mTimer.cancel();
		super.onDetachedFromWindow();
	}

	/**
	 * Host side of the controller: onPause and onPlay come from the play button, onProgressChanged
	 * from a finished drag, onHide from the countdown thread and onBack from the back button.
	 */
	public interface Callback {

		void onPause();

		void onPlay();

		void onProgressChanged(int progress);

		void onHide();

		void onBack();
	}
}
