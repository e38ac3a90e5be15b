/*
 * Plays a cached video full screen from the path and title passed in the starting intent, hosting
 * a CachePlayerView inside a container layout. The view's callbacks become messages on mHandler,
 * which either updates the time and saved position, hides the controller, or on completion
 * discards the view and builds a fresh one seeked to the saved position. A full wake lock is
 * acquired when playback starts and released when a view is removed. Volume keys are posted to the
 * event bus instead of getting the default handling.
 */
package com.elnoto.utv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnoto.utv.R;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.media.widget.CachePlayerView;
import com.elnoto.utv.utils.TestUnit;
import com.zalsalin.statistics.ZalsalinClickAgent;

public class CachePlayerActivity extends Activity {

	private String playerPath;
	private String playerName;
	private CachePlayerView mPlayer;
	private int playPosition = 0;

	private PowerManager.WakeLock mWakeLock;
	
	 /**
	  * The three message codes are final ints with constant initializers, which lets them serve as
	  * case labels in the handler's switch.
	  */
	 public final int VIDEO_PLAY_TIME =1;
	 public final int VIDEO_PLAY_COMPLETE =2;
	 public final int VIDEO_PLAY_HIDE =3;
	 
	 private LinearLayout mContainer;
	 
	 /**
	  * The handler is created on the main thread while the activity is built, so messages sent
	  * from the player callbacks are handled there.
	  */
	 private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case VIDEO_PLAY_TIME:
				if(mPlayer != null) {
					mPlayer.setPlayTime();
					// Each time tick stores the current position so that a rebuilt player can
					// resume from it.
					playPosition = mPlayer.getCurrentPosition();
				}
				break;

			case VIDEO_PLAY_COMPLETE:
				
				// The finished view is stopped and removed, and a new one is added and given its
				// controller. It is then seeked to the last saved position, after which
				// playPosition goes back to 0.
				removePlayer();
				initPlayer();
				mPlayer.initVideoController();
				mPlayer.seekToPosition(playPosition);
				playPosition = 0;
				
				break;
			case VIDEO_PLAY_HIDE:
				mPlayer.setHideController();
				break;
			}
			
		}
		 
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; startPlayer is what acquires it.
		mWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"UTV HOMEPAGE");
		
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = this.getIntent();
		playerPath = intent.getStringExtra("playerPath");
		playerName = intent.getStringExtra("playerName");
		TestUnit.e("CachePlayerActivity", playerPath);
		
		setContentView(R.layout.activity_cache_player);
		initView();
	}
	
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean flag = false;
	        // Volume keys are posted to the event bus and the method returns false for them; every
	        // other key gets the default handling.
	        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
	        	// 音量上下键，需要屏蔽掉
	      	   EventBus.getDefault().post(new EventBusMsgOnKeyDown(keyCode));
	      	   Log.d("wufl", "CachPlayerActivity onKeyDown" + keyCode);
	        } else {
	        	flag = super.onKeyDown(keyCode, event);
	        }
	        return flag;
	    }  
	
	
	private void initView() {
		mContainer = (LinearLayout) findViewById(R.id.act_cache_player_container);
		initPlayer();
		startPlayer();
	}
	
	private void startPlayer() {
		mWakeLock.acquire();
		mPlayer.startPlay();
	}
	
	private void removePlayer() {
		mPlayer.stop();
		// removeViewInLayout detaches the view without requesting a new layout pass.
		mContainer.removeViewInLayout(mPlayer);
		
		try {
			// Release can throw when the lock is not held; that exception is ignored.
			mWakeLock.release();
		} catch(Exception e) {
		}
		
	}
	
	private void initPlayer() {
		
		mPlayer = new CachePlayerView(this);
		mContainer.addView(mPlayer);
		mPlayer.setPlayPath(playerPath);
		mPlayer.setPlayTitle(playerName);
		mPlayer.setCachePlayerCallback(new CachePlayerView.CachePlayerCallback() {
			@Override
			public void playTimeChange() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_TIME);
			}

			@Override
			public void onCompletion() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_COMPLETE);
			}

			@Override
			public void onHideController() {
				mHandler.sendEmptyMessage(VIDEO_PLAY_HIDE);
			}

		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ZalsalinClickAgent.onPause(this);
		
		// Pauses only when the view does not already report itself paused.
		if(!mPlayer.isPause()) {
			mPlayer.setVideoPause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(this);
		
		if(!mPlayer.isPause()) {
			mPlayer.resume();
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}
	
    @Override  
    protected void onDestroy() {  
    	// The player is stopped before the activity is torn down.
    	mPlayer.stop();
        super.onDestroy();  
    } 
	
	/**
	 * Lets callers turn the wake lock on or off. Failures, such as releasing a lock that is not
	 * held, are ignored.
	 */
	public void setWakeLock(boolean isLock) {

		try {
			if(isLock) {
				mWakeLock.acquire();
			} else {
				mWakeLock.release();
			}
		}catch (Exception e) {
		}
	}
}
