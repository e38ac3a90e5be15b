/*
 * Wraps the listener in a platform listener that forwards each callback with this bar as the
 * source, so handlers receive the AudioSeekBar type without casting.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 音量条：SeekBar，其监听收到的是AudioSeekBar本身；setProgress改变进度时也会通知监听（fromUser为false）
 */
public class AudioSeekBar extends SeekBar {

	public AudioSeekBar(Context context) {
		super(context);
	}

	public AudioSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This overloads rather than overrides the SeekBar setter, since its parameter is the nested
	 * interface below; the platform setter that takes SeekBar's own listener type can still be
	 * called and would replace the wrapper.
	 */
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
		if (listener == null) {
			super.setOnSeekBarChangeListener(null);
			return;
		}
		// Qualified because the nested interface shadows the inherited name inside this class.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(AudioSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(AudioSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(AudioSeekBar.this);
			}
		});
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(AudioSeekBar seekBar);

		void onStopTrackingTouch(AudioSeekBar seekBar);
	}
}
