/*
 * Stand-in for com.yzvideo.hls_mp4.HLS_MP4VideoView (a private HLS/MP4 video player library that no
 * registry serves). A plain View that keeps the path and the player state and plays on a clock that
 * advances while playing and stops while paused. It renders nothing and never connects anywhere
 * (see standin.player.Playback); nothing registers listeners on it. Times are in ms.
 */
package com.yzvideo.hls_mp4;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import standin.player.Playback;

public class HLS_MP4VideoView extends View {

	private final Playback mPlayback = new Playback(new Playback.Events() {
		@Override
		public void onOpened() {
		}

		@Override
		public boolean onOpenFailed() {
			return true;
		}

		@Override
		public void onEnd() {
		}
	});

	public HLS_MP4VideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public void setVideoPath(String path) {
		mPlayback.setPath(path);
	}

	/** Opens the path and plays it from the start; resumes when paused. */
	public void start() {
		mPlayback.start();
	}

	public void pause() {
		mPlayback.pause();
	}

	public void seekTo(int ms) {
		mPlayback.seekTo(ms);
	}

	public int getDuration() {
		return (int) mPlayback.getDuration();
	}

	public int getCurrentPosition() {
		return (int) mPlayback.getPosition();
	}
}
