/*
 * Plays one audio stream at a time through a lazily created singleton. play releases any previous
 * MediaPlayer, builds a new one and prepares it asynchronously, and playback starts once
 * preparation completes.
 */
package com.elnoto.utv.media.controller;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 视听模式的后台音频播放，整个应用只有一个播放器
 */
public class MediaPlayManager {

	private static final String TAG = "MediaPlayManager";
	private static MediaPlayManager mInstance;
	private MediaPlayer mPlayer;

	private MediaPlayManager() {
	}

	public static synchronized MediaPlayManager getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayManager();
		}
		return mInstance;
	}

	/**
	 * 播放url的音频，正在播放的会先停止
	 * @param listener 播放完成时通知，可为null
	 */
	public void play(String url, MediaPlayer.OnCompletionListener listener) {
		// Releasing first keeps at most one MediaPlayer alive, so a second play call replaces the
		// first stream.
		stopPlay();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(listener);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mPlayer.setDataSource(url);
			// Returns at once; playback begins in onPrepared above.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "play " + url, e);
			// Frees the player that could not take the source, leaving mPlayer null.
			stopPlay();
		}
	}

	/**
	 * 停止并释放播放器，没有播放时什么也不做
	 */
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
