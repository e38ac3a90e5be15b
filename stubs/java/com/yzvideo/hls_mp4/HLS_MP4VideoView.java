/*
 * Stand-in for com.yzvideo.hls_mp4.HLS_MP4VideoView (a private HLS/MP4 video player library that no
 * registry serves). A plain View that keeps the path and the player state, plays on a clock that
 * advances while playing and stops while paused, and calls the android.media.MediaPlayer listeners
 * set on it as a VideoView does (prepared after start, completion at the end, error for a path it
 * cannot open; the MediaPlayer argument is null). It renders nothing and never connects anywhere
 * (see standin.player.Playback). Times are in ms.
 */
package com.yzvideo.hls_mp4;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;

import standin.player.Playback;

public class HLS_MP4VideoView extends View {

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	private final Playback mPlayback = new Playback(new Playback.Events() {
		@Override
		public void onOpened() {
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(null);
			}
		}

		@Override
		public boolean onOpenFailed() {
			return mOnErrorListener != null
					&& mOnErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}

		@Override
		public void onEnd() {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(null);
			}
		}
	});

	public HLS_MP4VideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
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
