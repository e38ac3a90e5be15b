/*
 * Stand-in for Baidu cyberplayer's com.baidu.cyberplayer.core.BVideoView (a native video player that
 * no registry serves). A plain View that keeps the path and the player state and calls its listeners
 * as a player does: prepared after start, completion at the end, error for a path it cannot open. It
 * renders nothing and never connects anywhere (see standin.player.Playback). Times are in ms.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import standin.player.Playback;

public class BVideoView extends View {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	/**
	 * This stub never calls it; the real player reports buffering start and end through it.
	 */
	private OnInfoListener mOnInfoListener;
	private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;
	/**
	 * This flag and the decode mode are stored but used by nothing here, while the real player
	 * shows cache info and picks a decoder.
	 */
	private boolean mShowCacheInfo;
	private int mDecodeMode;

	private final Playback mPlayback = new Playback(new Playback.Events() {
		@Override
		public void onOpened() {
			if (mOnPlayingBufferCacheListener != null) {
				// Reports 100 once on open, where the real player reports the buffer filling in
				// steps.
				mOnPlayingBufferCacheListener.onPlayingBufferCache(100);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared();
			}
		}

		@Override
		public boolean onOpenFailed() {
			return mOnErrorListener != null
					&& mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}

		@Override
		public void onEnd() {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion();
			}
		}
	});

	public BVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
		mOnPlayingBufferCacheListener = l;
	}

	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	public void setDecodeMode(int mode) {
		mDecodeMode = mode;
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

	public void resume() {
		mPlayback.resume();
	}

	public void stopPlayback() {
		mPlayback.stop();
	}

	public void seekTo(double ms) {
		mPlayback.seekTo((long) ms);
	}

	public int getDuration() {
		return (int) mPlayback.getDuration();
	}

	public int getCurrentPosition() {
		return (int) mPlayback.getPosition();
	}
}
