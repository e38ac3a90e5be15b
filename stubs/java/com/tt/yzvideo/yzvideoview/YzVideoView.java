/*
 * Stand-in for com.tt.yzvideo.yzvideoview.YzVideoView (a private native video player library, of
 * which only its R class is in the tree). A plain View that keeps the path and the player state and
 * calls its listeners as a player does: info 54 once playing has started, completion at the end,
 * error for a path it cannot open. It renders nothing and never connects anywhere (see
 * standin.player.Playback). Times are in ms.
 */
package com.tt.yzvideo.yzvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import standin.player.Playback;

public class YzVideoView extends View {

	/** Info code: the source is ready and playing. */
	private static final int INFO_PLAYING = 54;

	public interface YzOnCompletionListener {
		void onCompletion(YzVideoView mp);
	}

	public interface YzOnErrorListener {
		boolean onError(YzVideoView mp);
	}

	public interface YzOnInfoListener {
		boolean onInfo(YzVideoView mp, int what);
	}

	/** Set when the view's drawing surface went away (the window was hidden); the owner clears it. */
	public boolean surfaceDestroy;

	private YzOnCompletionListener mYzOnCompletionListener;
	private YzOnErrorListener mYzOnErrorListener;
	private YzOnInfoListener mYzOnInfoListener;
	private int mVideoScale;
	private int mVideoWidth;
	private int mVideoHeight;

	private final Playback mPlayback = new Playback(new Playback.Events() {
		@Override
		public void onOpened() {
			if (mYzOnInfoListener != null) {
				mYzOnInfoListener.onInfo(YzVideoView.this, INFO_PLAYING);
			}
		}

		@Override
		public boolean onOpenFailed() {
			return mYzOnErrorListener != null && mYzOnErrorListener.onError(YzVideoView.this);
		}

		@Override
		public void onEnd() {
			if (mYzOnCompletionListener != null) {
				mYzOnCompletionListener.onCompletion(YzVideoView.this);
			}
		}
	});

	public YzVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public YzVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setmYzOnCompletionListener(YzOnCompletionListener l) {
		mYzOnCompletionListener = l;
	}

	public void setmYzOnErrorListener(YzOnErrorListener l) {
		mYzOnErrorListener = l;
	}

	public void setmYzOnInfoListener(YzOnInfoListener l) {
		mYzOnInfoListener = l;
	}

	public void setVideoScale(int scale) {
		mVideoScale = scale;
	}

	public void setVideoWidth(int width) {
		mVideoWidth = width;
		requestLayout();
	}

	public void setVideoHeight(int height) {
		mVideoHeight = height;
		requestLayout();
	}

	/** Plays url from startPosition (ms) after buffering for bufferMs. */
	public void start(String url, int startPosition, int bufferMs) {
		mPlayback.setPath(url);
		mPlayback.open(startPosition, bufferMs);
	}

	/** Resumes after pause. */
	public void start() {
		mPlayback.start();
	}

	public void pause() {
		mPlayback.pause();
	}

	/** Stops playing; clearPath also forgets the path. */
	public void release(boolean clearPath) {
		mPlayback.stop();
		if (clearPath) {
			mPlayback.setPath(null);
		}
	}

	public int getCurrentPosition() {
		return (int) mPlayback.getPosition();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			setMeasuredDimension(resolveSize(mVideoWidth, widthMeasureSpec), resolveSize(mVideoHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			surfaceDestroy = true;
		}
	}
}
