/*
 * Plays one media file from the media server in an embedded player view and restarts it on a
 * button press. onCreate builds a VideoPlayerView, gives it the fixed path, starts it and adds it
 * to the fl_video container, and each tap runs start(), which tears that player down and repeats
 * the same steps with a fresh view.
 */
package com.elnoto.utv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoto.utv.R;
import com.elnoto.utv.global.ServerSetting;
import com.elnoto.utv.media.widget.VideoPlayerView;

public class TestActivity extends Activity {

	RelativeLayout fl;
	VideoPlayerView newVideoPlayerView;
	
	String playPath = ServerSetting.media() + "/pub/platform/2014/07/16/163025/f35b4545afd94806a45dbaa6cd349002.smo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_layout);
		
		fl = (RelativeLayout) findViewById(R.id.fl_video);
		newVideoPlayerView = new VideoPlayerView(this);
		newVideoPlayerView.setPlayPath(playPath);
		newVideoPlayerView.startPlayer();
		fl.addView(newVideoPlayerView);
		
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start();
			}
		});
		
	}
	
	private void start(){
		if(newVideoPlayerView!=null){
			// Stopping the old player before removing its view keeps two players from running at
			// once, since fl only ever holds the current one.
			newVideoPlayerView.stop();
			fl.removeAllViews();
		}
		
		newVideoPlayerView = new VideoPlayerView(this);
		fl.addView(newVideoPlayerView);
		newVideoPlayerView.setPlayPath(playPath);
		newVideoPlayerView.startPlayer();
	}
	
}
