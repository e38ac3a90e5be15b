/*
 * Overlay for a video that shows one of four panels (loading, play button, failure or cache
 * progress) and passes taps on the play and failure panels to a VideoPromptCallback. Each show
 * method makes the container visible and hides the other three panels, so one panel is shown at a
 * time. hide removes the whole container.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoto.utv.R;

public class ViedoPromptView extends FrameLayout implements View.OnClickListener{

	private FrameLayout mContainer;
	
	
	private LinearLayout mPlay;
	private LinearLayout mFail;
	private LinearLayout mCache;
	private LinearLayout mLoading;
	private TextView mCacheNum;
	
	private VideoPromptCallback mVideoPromptCallback;
	
	public interface VideoPromptCallback {
		void onPlay();

		void onFail();
	}

	public ViedoPromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ViedoPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViedoPromptView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * All three constructors call this, so the panels exist before any show method runs. Only the
	 * play and failure panels get click listeners.
	 */
	private void initView(final Context context){
		LayoutInflater.from(context).inflate(R.layout.video_prompt_view, this);

		mContainer = (FrameLayout) findViewById(R.id.video_prompt_container);
		mPlay = (LinearLayout) mContainer.findViewById(R.id.video_prompt_play);
		mFail = (LinearLayout) mContainer.findViewById(R.id.video_prompt_fail);
		mCache = (LinearLayout) mContainer.findViewById(R.id.video_prompt_cache);
		mCacheNum = (TextView) mContainer.findViewById(R.id.video_prompt_cache_num);
		mLoading = (LinearLayout)mContainer.findViewById(R.id.video_prompt_loading);

		
		mPlay.setOnClickListener(this);
		mFail.setOnClickListener(this);
	}
	
	public void showLoading(){
		mContainer.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		
		mPlay.setVisibility(View.GONE);
		mFail.setVisibility(View.GONE);
		mCache.setVisibility(View.GONE);
	}
	
	public void showPlay(){
		mContainer.setVisibility(View.VISIBLE);
		mPlay.setVisibility(View.VISIBLE);

		mFail.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		mCache.setVisibility(View.GONE);
	}
	
	public void showFail(){
		mContainer.setVisibility(View.VISIBLE);
		mFail.setVisibility(View.VISIBLE);
		
		mLoading.setVisibility(View.GONE);
		mPlay.setVisibility(View.GONE);
		mCache.setVisibility(View.GONE);
	}
	
	public void showCache(int percent){
		mContainer.setVisibility(View.VISIBLE);
		mCache.setVisibility(View.VISIBLE);
		
		mFail.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		mPlay.setVisibility(View.GONE);
		// The percent is printed as given, so 45 becomes "45%". The mask then drops to alpha 100
		// of 255 so the video shows through, which needs a background drawable on the container.
		mCacheNum.setText(new StringBuilder().append(percent).append("%").toString());
		
		//蒙版透明度
		mContainer.getBackground().setAlpha(100);
	}
	
	/**
	 * Restores alpha 255. The other show methods never reset it, so showPlay right after showCache
	 * keeps the lighter mask.
	 */
	public void hide(){
		mContainer.setVisibility(View.GONE);
		
		//蒙版透明度
		mContainer.getBackground().setAlpha(255);
	}
	
	
	@Override
	public void onClick(View v) {
		// Taps on either panel are ignored until setVideoPromptCallback has been given a non-null
		// callback.
		switch (v.getId()) {
		case R.id.video_prompt_play:
			if (mVideoPromptCallback != null) {
				mVideoPromptCallback.onPlay();
			}
			break;
		case R.id.video_prompt_fail:
			if (mVideoPromptCallback != null) {
				mVideoPromptCallback.onFail();
			}
			break;
		default:
			break;
		}
	}
	
	public void setVideoPromptCallback(VideoPromptCallback cb) {
		mVideoPromptCallback = cb;
	}
}
