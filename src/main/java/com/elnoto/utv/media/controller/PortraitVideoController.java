/*
 * Portrait player overlay: it inflates its layout into itself, forwards play/pause, seek,
 * orientation and code choices to a Callback, and maps its 0–100 volume bar straight onto the
 * music stream. A six-second Timer asks the callback to hide. It starts at construction, is
 * restarted by clicks, seeks, becoming visible and reattaching, and is cancelled on detach. A tap
 * on the bare area toggles the inner container, while the code button opens a row of buttons built
 * once by initManyCode. Until setCallback has been called, clicks only show a toast.
 */
package com.elnoto.utv.media.controller;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.media.widget.AudioSeekBar;
import com.elnoto.utv.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class PortraitVideoController extends RelativeLayout implements View.OnClickListener{

	
	private RelativeLayout mController;
	private RelativeLayout mChild_click;
	private ImageView mPlayView;
	private ImageView mPlayScale;
	private LinearLayout mBottom_bar;
	private LinearLayout mCodeContainer;
	private TextView tv_PlayTimer;
	private SeekBar seekbar_Progress;
	private AudioSeekBar seekbar_audio;
	private Button mCodeButton;
	
	private Timer mTimer;
    private TimerTask mPlayTask;
	/**
	 * Tracks the play button's state: true means paused, and the button then shows the play image.
	 */
	private boolean isPause = false;
	private boolean isPausable = false;
	
	public interface Callback {
		public void onPause();
		public void onPlay();
		public void onHide();
		public void onOrientationChange();
		public void onProgressChanged(int progress);
		public void onCodeChange(String code);
	}

	/**
	 * Needed for any click to act; the hide task and the seek listener also check it for null.
	 */
	private Callback mCallback;

	private AudioManager mAudioManager;
	
	public PortraitVideoController(Context context) {
		super(context);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_controller_portrait, this);
		initControllerView();
	}

	public PortraitVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_controller_portrait, this);
		initControllerView();
	}
	
	public PortraitVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mController = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_controller_portrait, this);
		initControllerView();
	}
	
	/**
	 * 初始化view.
	 * 
	 */
	private void initControllerView() {
		// Started before any callback can be set; the task checks mCallback when it fires, so a
		// hide with no callback does nothing.
		startTimer();
		
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		
		mChild_click = (RelativeLayout) mController.findViewById(R.id.video_controller_portrait_container);
		mBottom_bar = (LinearLayout) mController.findViewById(R.id.video_controller_portrait_bottom_bar);
		mPlayView = (ImageView) mController.findViewById(R.id.player_button_play);
		mPlayScale = (ImageView) mController.findViewById(R.id.play_button_scale_fullscreen);
		tv_PlayTimer = (TextView) mController.findViewById(R.id.player_portrait_controller_time);
		seekbar_Progress = (SeekBar) mController.findViewById(R.id.video_controller_portrait_progress);
		seekbar_audio = (AudioSeekBar) mController.findViewById(R.id.video_controller_portrait_volume);
		
		// Converts the stream volume to 0–100 by integer division: 7 of 15 gives 700 / 15 = 46.
		int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekbar_audio.setProgress(cur * 100 / max);
		seekbar_audio.setMax(100);
		
		mPlayView.setOnClickListener(this);
		mPlayScale.setOnClickListener(this);
		mBottom_bar.setOnClickListener(this);
		// Clicks on this view itself reach onClick's default branch and toggle the inner
		// container.
		this.setOnClickListener(this);
		
		seekbar_Progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The seek is reported only on release, as the bar's progress value, and the countdown
			// restarts only when a callback exists.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mCallback != null) {
					mCallback.onProgressChanged(seekBar.getProgress());
					startTimer();
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		
		seekbar_audio.setOnSeekBarChangeListener(new  AudioSeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(AudioSeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(AudioSeekBar seekBar) {
				
			}
			
			// fromUser is ignored, so every reported change sets the stream at once: progress 50
			// with a max of 15 gives 750 / 100 = 7.
			public void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser) {
				int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int cur = progress * max / 100;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				seekbar_audio.setProgress(progress);
			}
		});
		
		mCodeButton = (Button) mController.findViewById(R.id.player_portrait_controller_code);
		mCodeContainer = (LinearLayout) mController.findViewById(R.id.video_controller_portrait_show_code);
		
		mCodeButton.setOnClickListener(this);
	}
	
	/*设置切换码率按钮 */
	public void initManyCode(final String[] manCode){
		// Runs only once; if buttons already exist, the new array is ignored. Each button passes
		// its own string to onCodeChange and closes the row, and the row starts hidden.
		if(mCodeContainer.getChildCount()>0){
			return;
		}
		for(final String code:manCode){
			Button button = new Button(getContext());
			button.setBackgroundResource(R.drawable.play_hd_bg);
			button.setTextColor(Color.RED);
			button.setText(code);
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallback != null) {
						mCallback.onCodeChange(code);
						mCodeContainer.setVisibility(View.GONE);
					}	
				}
			});
			mCodeContainer.addView(button);
		}
		mCodeContainer.setVisibility(View.GONE);
	}
	
	public void onClick(View v) {
		// Without a callback, a click only shows a toast and does not restart the countdown.
		if(mCallback == null) {
			Debug.Toast(getContext(), "请设置回调");
			return;
		}
		
		startTimer();
		
		switch (v.getId()) {
		case R.id.play_button_scale_fullscreen:
			mCallback.onOrientationChange();
			break;
		case R.id.player_button_play:
			// Ignored unless pausable. Otherwise it tells the callback the opposite of the current
			// state, sets the matching image and then flips isPause.
			if(isPausable) {
				if(isPause) {
					mCallback.onPlay();
					mPlayView.setBackgroundResource(R.drawable.player_button_pause);
				} else {
					mCallback.onPause();
					mPlayView.setBackgroundResource(R.drawable.player_button_play);
				}
				isPause = !isPause;
			}
			break;
		// Consumes taps on the bottom bar so that they do not fall into the default toggle.
		case R.id.video_controller_portrait_bottom_bar:
			break;
		case R.id.player_portrait_controller_code:
			Log.d("---player_portrait_controller_code:", "切换码率按钮");
			if(View.GONE == mCodeContainer.getVisibility()){
				mCodeContainer.setVisibility(View.VISIBLE);
			}else{
				mCodeContainer.setVisibility(View.GONE);
			}
			break;
		// Taps elsewhere, such as on this view itself, show or hide the inner container.
		default:
			if(View.VISIBLE == mChild_click.getVisibility()){
				mChild_click.setVisibility(View.INVISIBLE);
			}else{
				mChild_click.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shown as current/total, for example "01:20/45:00".
	 */
	public void setPlayTime(String total, String cur) {
		tv_PlayTimer.setText(cur+"/"+ total);
		
	}
	
	public void setPausable(boolean pausable){
		isPausable = pausable;
	}
	
	/**
	 * Syncs the flag and the image without calling the callback; a paused state shows the play
	 * image.
	 */
	public void setPause(boolean pause) {
		isPause = pause;
		if(isPause) {
			mPlayView.setBackgroundResource(R.drawable.player_button_play);
		} else {
			mPlayView.setBackgroundResource(R.drawable.player_button_pause);
		}
	}
	
	public boolean isPause(){
		return isPause;
	}
	
	public void setProgress(int percent){
		seekbar_Progress.setProgress(percent);
	}
	
	public void setCacheProgress(int percent){
		seekbar_Progress.setSecondaryProgress(percent);
	}
	
	/**
	 * Becoming visible restarts the hide countdown; any other visibility leaves it running.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			startTimer();
        }
	}
	
	public void setHideController() {
		mChild_click.setVisibility(View.INVISIBLE);
    }
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Runs on the Timer's own thread, so onHide is called off the UI thread.
	 */
	class PlayTask extends TimerTask {

        @Override
        public void run() {
            if(mCallback != null) {
            	mCallback.onHide();
            }
        }
    }
	/**
	 * A cancelled Timer cannot be reused, so each restart builds a new one that fires once after
	 * 6000 ms.
	 */
	private void startTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        mPlayTask = new PlayTask();
        mTimer.schedule(mPlayTask, 1000 * 6);
    }
	
	/**
	 * Back on a window, the countdown restarts.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mTimer != null) {
			startTimer();
		}
	}
	
	/**
	 * Off its window (removed, or its screen destroyed), the timer ends, so it no longer keeps
	 * the view and its screen alive nor asks a gone owner to hide.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(mTimer != null) {
			mTimer.cancel();
		}
		super.onDetachedFromWindow();
	}
}
