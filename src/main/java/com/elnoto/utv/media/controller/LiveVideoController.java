/*
 * Live-stream player overlay: it inflates a control layout into itself, turns taps into
 * PlayCallback calls, and keeps a 0–100 volume bar in step with the music stream. The volume
 * changes when the bar is dragged, when the mute icon is tapped, or when a volume key arrives over
 * EventBus. A single Timer, restarted by startTimer after most interactions, asks the callback to
 * hide the controls six seconds after the last restart. Full-screen taps switch the host Activity
 * to landscape with fullscreen window flags, and back to portrait; the top and left bars are shown
 * only in landscape. The view registers with EventBus when built and when attached, and it leaves
 * the bus and stops its timer when detached.
 */
package com.elnoto.utv.media.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.media.widget.AudioSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class LiveVideoController extends RelativeLayout implements View.OnClickListener {

    /**
     * Implemented by the player's owner; onHide is called from the timer's background thread, not
     * from the UI thread.
     */
    public interface PlayCallback {
        public void onPlayClick();

        public void onPauseClick();

        public void onCollect(View view);

        public void onHide();
    }

    private TextView mPlayName_tv;
    private TextView mPlayTime_tv;
    private ImageView mPlayerButton_imgv;
    private ImageView mPlayerCollect;
    private ImageView mPlayerToFullScreen;
    private ImageView mPlayerToSmallScreen;
    /**
     * Gates the tap-anywhere pause in onClick's default branch; it stays false until
     * setPausable(true) is called.
     */
    private boolean isPausable = false;

    private RelativeLayout mController;
    private LinearLayout mTop_bar;
    private LinearLayout mBottom_bar;
    private LinearLayout mLeft_bar;

    private Timer mTimer;
    private TimerTask mPlayTask;

    private PlayCallback mPlayCallback;

    /**
     * While true, the full-screen button does nothing; it is set through setComplete.
     */
    private boolean isComplete = false;

    private AudioSeekBar seekbar_audio;
    private ImageView iv_volue;
    private AudioManager mAudioManager;

    public LiveVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LiveVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveVideoController(Context context) {
        super(context);
        initView();
    }

    private void initView() {
    	 EventBus.getDefault().register(this); 
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Inflating with a root attaches the layout to this view and returns that root, so
        // mController is this view itself, and clicks on its bare area go to onClick's default
        // branch.
        mController = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_controller_live, this);

        iv_volue =(ImageView)mController.findViewById(R.id.video_controller_play);
        mPlayerToFullScreen = (ImageView) mController.findViewById(R.id.live_controller_to_fullscreen);
        mPlayerToSmallScreen = (ImageView) mController.findViewById(R.id.live_controller_to_smallscreen);

        mPlayTime_tv = (TextView) mController.findViewById(R.id.live_controller_play_time);
        mPlayName_tv = (TextView) mController.findViewById(R.id.live_controller_play_name);
        mPlayerButton_imgv = (ImageView) mController.findViewById(R.id.live_controller_play_button);

        seekbar_audio=(AudioSeekBar) mController.findViewById(R.id.video_controller_live_volume);
        mTop_bar = (LinearLayout) mController.findViewById(R.id.video_controller_live_top_bar);
        mBottom_bar = (LinearLayout) mController.findViewById(R.id.video_controller_live_bottom_bar);
        mLeft_bar = (LinearLayout) mController.findViewById(R.id.video_controller_live_left_bar);
        // Looked up on this view directly, which is the same view as mController.
        mPlayerCollect = (ImageView) findViewById(R.id.live_player_button_collect);

        // 设置默认布局
        mLeft_bar.setVisibility(View.INVISIBLE);
        mTop_bar.setVisibility(View.INVISIBLE);

        // 设置事件
        mPlayerToFullScreen.setOnClickListener(this);
        mPlayerToSmallScreen.setOnClickListener(this);
        mPlayerButton_imgv.setOnClickListener(this);
        mPlayerCollect.setOnClickListener(this);
        mController.setOnClickListener(this);
        
        // Maps the stream volume onto the 0–100 bar by integer division: a volume of 7 out of a
        // max of 15 gives 700 / 15 = 46.
        int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar_audio.setProgress(cur * 100 / max);
        seekbar_audio.setMax(100);
        // The icon shows muted only at volume 0; every other level uses the same non-muted image.
        if (cur == 0) {
			iv_volue.setImageResource(R.drawable.player_big_button_volume_off);
		} else {
			iv_volue.setImageResource(R.drawable.player_big_button_volume_2x);

		}

        // A touch on the bar clears isKeyVolueDown so that the drag which follows is written back
        // to the stream; returning false lets the bar still handle the touch itself.
        seekbar_audio.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isKeyVolueDown=false;					
				return false;
			}
		});
        
	       // Clearing isKeyVolueDown before setting 0 means that, when the bar reports the change,
	       // the progress listener applies it to the stream and swaps the icon.
	       iv_volue.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   isKeyVolueDown=false;
	        	   seekbar_audio.setProgress(0);
	        	   seekbar_audio.invalidate();
	           }
	       });
        
        seekbar_audio.setOnSeekBarChangeListener(new AudioSeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(AudioSeekBar seekBar) {
            	// Releasing the bar restarts the six-second hide countdown.
            	startTimer();
            	
            }

            public void onStartTrackingTouch(AudioSeekBar seekBar) {

			}

            // Skipped while isKeyVolueDown is set, so a bar update made by the volume-key handler
            // is not written back to the stream. Otherwise it maps 0–100 to stream steps with
            // truncation: progress 50 with a max of 15 gives 750 / 100 = 7.
            public void onProgressChanged(AudioSeekBar seekBar, int progress,
                    boolean fromUser) {
            	if(!isKeyVolueDown){
            		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            		int cur = progress * max / 100;
            		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            		seekbar_audio.setProgress(progress);
            		if (seekbar_audio.getProgress() == 0) {
            			iv_volue.setImageResource(R.drawable.player_big_button_volume_off);
            		} else {
            			iv_volue.setImageResource(R.drawable.player_big_button_volume_2x);
            		}
            	}
            }
        });
    }
    /**
     * Set by a volume key event and cleared by a touch on the bar or the mute icon; it decides
     * whether bar changes drive the stream volume.
     */
    private boolean isKeyVolueDown; 
       
    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Only the
     * volume up and down keys act: they show the controls, restart the countdown and redraw the
     * bar from the stream's current volume (7 of 15 gives 46), and the icon flips to muted at 0.
     */
    public void onEventMainThread(EventBusMsgOnKeyDown msg) {
    	android.util.Log.d("wufl", "msg="+msg.keyCode);
        if (msg.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || msg.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	isKeyVolueDown=true;
        	setHideController(false);
        	startTimer();
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int progress=cur*100/max;
          	
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,cur,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	    	android.util.Log.d("wufl", "cur="+cur);
	    	android.util.Log.d("wufl", "progress="+progress);
	    	seekbar_audio.setProgress(progress);
			if (seekbar_audio.getProgress() == 0) {
				iv_volue.setImageResource(R.drawable.player_big_button_volume_off);
			} else {
				iv_volue.setImageResource(R.drawable.player_big_button_volume_2x);
			}
			seekbar_audio.invalidate();		
        }
    }  
    
    

    @Override
    public void onClick(View v) {
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException here on every click.
        Activity activity = (Activity) getContext();
        switch (v.getId()) {
            // Going full screen swaps the two screen buttons, shows the top and left bars, and
            // locks the Activity to landscape with the fullscreen window flag.
            case R.id.live_controller_to_fullscreen:
                // 如果是完成了，则不做全屏的处理
                if(!isComplete){
                    mPlayerToFullScreen.setVisibility(View.INVISIBLE);
                    mPlayerToSmallScreen.setVisibility(View.VISIBLE);
                    mTop_bar.setVisibility(View.VISIBLE);
                    mLeft_bar.setVisibility(View.VISIBLE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;

            // Undoes full screen: it sets portrait orientation, removes FLAG_FULLSCREEN from the
            // window attributes and also clears FLAG_LAYOUT_NO_LIMITS.
            case R.id.live_controller_to_smallscreen:
                mPlayerToFullScreen.setVisibility(View.VISIBLE);
                mPlayerToSmallScreen.setVisibility(View.INVISIBLE);
                mLeft_bar.setVisibility(View.INVISIBLE);
                mTop_bar.setVisibility(View.INVISIBLE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                break;

            case R.id.live_player_button_collect:
                if (mPlayCallback != null) {
                    mPlayCallback.onCollect(mPlayerCollect);
                }
                break;

            // Resumes only while the play button is showing; the countdown restarts only when a
            // callback exists.
            case R.id.live_controller_play_button:
                if (mPlayerButton_imgv.getVisibility() == View.VISIBLE) {
                    mPlayerButton_imgv.setVisibility(View.INVISIBLE);
                    if (mPlayCallback != null) {
                        mPlayCallback.onPlayClick();
                        startTimer();
                    }
                }
                break;

            // Any other click, such as one on the controller's background, pauses when pausable.
            // It shows the play button, tells the callback and keeps the controls on screen,
            // without restarting the countdown.
            default:
                if(isPausable) {
                    mPlayerButton_imgv.setVisibility(View.VISIBLE);
                    if(mPlayCallback != null) {
                        mPlayCallback.onPauseClick();
                        setHideController(false);
                    }
                }
        }
    }

    public void setPlayTime(String time) {
        mPlayTime_tv.setText(time);
    }

    public void setPlayName(String playName) {
        mPlayName_tv.setText(playName);
    }

    public void setCollected(boolean isCollect) {
        if (isCollect) {
            mPlayerCollect.setBackgroundResource(R.drawable.player_big_button_collected);
        } else {
            mPlayerCollect.setBackgroundResource(R.drawable.player_big_button_collect);
        }
    }

    /**
     * True shows the resume button and false hides it; the callback is not called.
     */
    public void setPause(boolean pause) {
        if (pause) {
            mPlayerButton_imgv.setVisibility(View.VISIBLE);
        } else {
            mPlayerButton_imgv.setVisibility(View.INVISIBLE);
        }
    }

    public void setPlayCallback(PlayCallback callback) {
        mPlayCallback = callback;
    }

    public void setPausable(boolean pausable) {
        isPausable = pausable;
    }
    public boolean isPausable(){
        return isPausable;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Public entry to the hide countdown; each call restarts it from six seconds.
     */
    public void startControllerLogic() {
        startTimer();
    }

    /**
     * Hiding clears all three bars. Showing always brings back the bottom bar, and brings back the
     * top and left bars only when the current configuration is landscape.
     */
    public void setHideController(boolean hide) {
        if(hide) {
            mLeft_bar.setVisibility(View.INVISIBLE);
            mBottom_bar.setVisibility(View.INVISIBLE);
            mTop_bar.setVisibility(View.INVISIBLE);
        } else {
            if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLeft_bar.setVisibility(View.VISIBLE);
                mTop_bar.setVisibility(View.VISIBLE);
            }
            mBottom_bar.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Runs on the Timer's own thread, so onHide arrives off the UI thread, and a callback that
     * touches views has to post to it.
     */
    class PlayTask extends TimerTask {

        @Override
        public void run() {
            if(mPlayCallback != null) {
                mPlayCallback.onHide();
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each restart cancels and purges the
     * old timer and builds a new Timer and task that fires once after 6000 ms.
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
     * Back on a window, the view takes key events again and a countdown it had restarts.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(mTimer != null) {
            startTimer();
        }
    }

    /**
     * Off its window (removed, or its screen destroyed or recreated), the view leaves the bus and
     * its timer ends, so neither keeps it and its screen alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if(mTimer != null) {
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

	/**
	 * Only syncs the buttons with a screen mode changed elsewhere, and in the small state also
	 * hides the top and left bars; it sets no orientation and no window flags.
	 */
	public void setFullScreenIcon(boolean isFullScreen) {
		if(isFullScreen){
			mPlayerToFullScreen.setVisibility(View.INVISIBLE);
            mPlayerToSmallScreen.setVisibility(View.VISIBLE);
		}else{
			mPlayerToFullScreen.setVisibility(View.VISIBLE);
            mPlayerToSmallScreen.setVisibility(View.INVISIBLE);
            mLeft_bar.setVisibility(View.INVISIBLE);
            mTop_bar.setVisibility(View.INVISIBLE);
		}
	}
}
