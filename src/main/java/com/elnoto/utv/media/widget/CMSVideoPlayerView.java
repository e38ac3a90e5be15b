/*
 * Layout container for a video player that declares fields for a YzVideoView, portrait and
 * horizontal controllers, a prompt overlay, series and recommendation adapters, a play path, a
 * player status and a wake lock. Its constructors keep only the context and assign none of the
 * other fields.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoto.utv.adapter.ProgramRecommendAdapter;
import com.elnoto.utv.adapter.ProgramSeriesAdapter;
import com.elnoto.utv.media.controller.HorizontalVideoController;
import com.elnoto.utv.media.controller.PortraitVideoController;
import com.tt.yzvideo.yzvideoview.YzVideoView;

/**
 * 视频解码库封装
 */
public class CMSVideoPlayerView extends RelativeLayout{
	private final String TAG = "VideoPlayerView"; 
	
	//VIEW对象
	private RelativeLayout mContainer;
	private YzVideoView mVV;
	private PortraitVideoController mPVController;
	private HorizontalVideoController mHVController;
	private ViedoPromptView mPromptContainer;
	private ProgramSeriesAdapter mSeriesAdapter;
	private ProgramRecommendAdapter mRecommendAdapter;
	private Context mContext;
	
	/**
	 * Starts true, so progress dragging is allowed unless the flag is changed.
	 */
	private boolean supportProgress = true;	//是否支持进度条
	
	
	//辅助属性
	private String playPath;	//播放连接
	
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	};
	/**
	 * Every instance starts in the idle state with a last position of 0.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private int mLastPos = 0;
	
	private PowerManager.WakeLock mWakeLock;	//唤醒锁
	
	public CMSVideoPlayerView(Context context, AttributeSet attrs) {
		// Passes defStyle 0, so no default style attribute is applied.
		this(context, attrs, 0);
	}
	
	public CMSVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	
	
}
