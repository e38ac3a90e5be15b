/*
 * Wraps a live-stream video view with a loading/fail/play prompt overlay and a play controller,
 * and passes player and controller events on to one outside PlayCompleteCallback. Player callbacks
 * run on the player's side and only post message codes to pHandler, which applies them to the
 * prompt on the thread that built the view and remembers the last code in videoState. The isPause,
 * isStop and isError flags are shared by the player callbacks, the controller callbacks and the
 * public controls. The host starts playback through startPlayerLive, which clears the error and
 * stop flags, and ends it through stop.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoto.utv.R;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.media.controller.LiveVideoController;
import com.elnoto.utv.utils.Debug;
import com.tt.yzvideo.yzvideoview.YzVideoView;

/**
 * Registered with the video view as its completion, error and info listener inside initView, so
 * each constructor must run initView before any player event can arrive.
 */
public class CMSLiveVideoPlayerView extends RelativeLayout implements YzVideoView.YzOnCompletionListener, YzVideoView.YzOnErrorListener, YzVideoView.YzOnInfoListener {
    private boolean isPause = false;
    private boolean isStop = false;

    private YzVideoView mVV;

    private RelativeLayout mContainer;
    private ImageView progress;
    private LiveVideoController mController;
    private ViedoPromptView mPromptContainer;

    private final String TAG = "CMSLiveVideoPlayerView";


    private PlayCompleteCallback mPlayCompleteCallback;

    public interface PlayCompleteCallback {

        void onErrorClick();

        void onHide();

        void onCollect(View view);

        void onCompletion();

        void onError();

        void onPauseByLockScreen();
    }

    /**
     * No code in this class reads or writes this field.
     */
    private int mLastPos = 0;

    @SuppressWarnings("unused")
    public CMSLiveVideoPlayerView(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public CMSLiveVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public CMSLiveVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, so mContainer and this are the same object.
        mContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_player_cms_live_view, this);
        mVV = (YzVideoView) mContainer.findViewById(R.id.live_baidu_video_view);
        progress = (ImageView) mContainer.findViewById(R.id.live_video_progress);
        mController = (LiveVideoController) mContainer.findViewById(R.id.live_video_controller);
        mPromptContainer = (ViedoPromptView) mContainer.findViewById(R.id.live_video_prompt);


        mVV.setmYzOnCompletionListener(this);
        mVV.setmYzOnErrorListener(this);
        mVV.setmYzOnInfoListener(this);

        mVV.setVideoScale(2);

        // The prompt's fail action is forwarded as onErrorClick, while its play action does
        // nothing here.
        mPromptContainer.setVideoPromptCallback(new ViedoPromptView.VideoPromptCallback() {
            @Override
            public void onPlay() {


            }

            @Override
            public void onFail() {
                if (mPlayCompleteCallback != null) {
                    mPlayCompleteCallback.onErrorClick();
                }

            }
        });



        // Controller play and pause clicks drive the video view directly and keep isPause matching
        // them, just as pause() and resume() do.
        mController.setPlayCallback(new LiveVideoController.PlayCallback() {
            @Override
            public void onPlayClick() {
                mVV.start();
                isPause = false;
            }

            @Override
            public void onPauseClick() {
                mVV.pause();
                isPause = true;
            }

            @Override
            public void onHide() {
                if (mPlayCompleteCallback != null) {
                    mPlayCompleteCallback.onHide();
                }
            }

            @Override
            public void onCollect(View view) {
                if (mPlayCompleteCallback != null) {
                    mPlayCompleteCallback.onCollect(view);
                }
            }
        });
    }

    private final int VIDEO_PROMPT_LOAD = 1;
    private final int VIDEO_PROMPT_INIT = 2;
    private final int VIDEO_PROMPT_FAIL = 3;
    private final int VIDEO_PROMPT_HIDE = 4;
    private final int VIDEO_PROMPT_CACHE = 5;

    /**
     * Holds the last prompt code handled by pHandler, or -1 before any message; only the INIT
     * branch reads it.
     */
    private int videoState = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * prompt changes run there in the order they were posted.
     */
    private Handler pHandler = new Handler(){

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PROMPT_LOAD:
                    Debug.LOG("LIVE VIDEO_PROMPT : 1");
                    videoState = VIDEO_PROMPT_LOAD;
                    mPromptContainer.showLoading();
                    break;

                case VIDEO_PROMPT_INIT:
                    Debug.LOG("LIVE VIDEO_PROMPT : 2");
                    // A pending FAIL prompt is kept: an INIT that follows FAIL leaves the fail
                    // view showing. videoState is not reset by startPlayerLive, so this stays in
                    // force until a LOAD, HIDE or CACHE message moves it off FAIL.
                    if (videoState == VIDEO_PROMPT_FAIL) {
                    } else {
                        Debug.LOG("LIVE VIDEO_PROMPT : showPlay");
                        videoState = VIDEO_PROMPT_INIT;
                        mPromptContainer.showPlay();
                    }

                    break;

                case VIDEO_PROMPT_FAIL:
                    Debug.LOG("LIVE VIDEO_PROMPT : 3");
                    videoState = VIDEO_PROMPT_FAIL;
                    mPromptContainer.showFail();

                    break;

                case VIDEO_PROMPT_HIDE:
                    Debug.LOG("LIVE VIDEO_PROMPT : 4");
                    videoState = VIDEO_PROMPT_HIDE;
                    mPromptContainer.hide();

                    break;

                case VIDEO_PROMPT_CACHE:
                    videoState = VIDEO_PROMPT_CACHE;

                    // The percent arrives boxed as an Integer in msg.obj, as set by
                    // onPlayingBufferCache.
                    int percent = ((Integer) msg.obj).intValue();
                    Debug.LOG("VIDEO_PROMPT CACHE : " + percent);
                    mPromptContainer.showCache(percent);
                    break;
            }
        }

    };
    public void onPlayingBufferCache(int percent) {
        Debug.LOG("=====onPlayingBufferCache : " + percent);
        // Only 0 to 99 counts as still buffering: 45 shows showCache(45), while 100 or -1 post
        // HIDE and remove the prompt.
        if (percent > -1 && percent < 100) {
            Message msg = new Message();
            msg.obj = percent;
            msg.what = VIDEO_PROMPT_CACHE;
            pHandler.sendMessage(msg);
        } else {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);

        }
    }

    private boolean isError = false;

    public boolean onError(int framework_err, int impl_err) {
        Debug.LOG("live video onError event");


        // isError stays set until startPlayerLive plays again, so a completion that follows the
        // error skips the play prompt and the onCompletion callback.
        isError = true;
        pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);

        if (mPlayCompleteCallback != null) {
            mPlayCompleteCallback.onError();
        }

        // Marking the controller complete after an error follows the same pattern as onCompletion.
        mController.setComplete(true);
        return false;
    }

    public void onCompletion() {
        mController.setComplete(true);

        // After an error the completion is not reported, so the fail prompt stays and the host
        // gets onError but not onCompletion.
        if ( !isError ) {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);// show play

            if (mPlayCompleteCallback != null) {
                mPlayCompleteCallback.onCompletion();
            }

            Debug.LOG("live video onCompletion event");
        }
    }

    /**
     * Called from onInfo for one info code; hides the prompt and lets the controller accept pause.
     * If isPause was set before preparation finished, the host is told through
     * onPauseByLockScreen.
     */
    public void onPrepared() {
        pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);

        mController.setPausable(true);

        if (isPause) {
            Debug.LOG("onPrepared live is lockScreen");

            if (mPlayCompleteCallback != null) {
                mPlayCompleteCallback.onPauseByLockScreen();
            }
        }
    }

    public void startPlayerLive(String url) {
        isError = false;
        isStop = false;
        // The URL is handed over with start(url, 0, 0) first, then the plain start() begins
        // playback; the loading prompt is shown directly rather than through pHandler.
        mVV.start(url, 0, 0);
        mVV.setKeepScreenOn(true);
        mPromptContainer.showLoading();
        mVV.start();
        mController.startControllerLogic();
    }

    /**
     * Only chooses the first prompt: the fail view when isError is true, otherwise the play view,
     * which the INIT branch skips while videoState is FAIL.
     */
    public void initLiveVideoPlayer(String url, boolean isError) {
        if (isError) {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
        } else {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);

        }
    }

    public void pause() {
        mVV.pause();
        isPause = true;
    }

    public void resume() {
        mVV.start();
        isPause = false;
    }

    public void stop() {
        // isStop stays true until startPlayerLive plays again.
        mVV.release(true);
        isStop = true;
    }

    /**
     * The value becomes the progress image's width in pixels; the image must already have layout
     * params, which it gets from the inflated layout.
     */
    public void setProgressBar(int pro) {
        ViewGroup.LayoutParams lp = progress.getLayoutParams();
        lp.width = pro;
        progress.requestLayout();
    }

    public void setPlayTime(String str) {
        mController.setPlayTime(str);
    }

    public void setPlayName(String str) {
        mController.setPlayName(str);
    }

    public void setCollected(boolean b) {
        mController.setCollected(b);
    }

    /**
     * Ignored until onPrepared has made the controller pausable, so the pause view cannot change
     * before the stream is ready.
     */
    public void setPauseView(boolean b) {
        if (mController.isPausable()) {
            mController.setPause(b);
        }
    }

    public boolean isVideoPause() {
        return isPause;
    }

    public boolean isVideoStop() {
        return isStop;
    }

    public void setHideController() {
        mController.setHideController(true);
    }

    public void setControllerFullScreenIcon(boolean is) {
        mController.setFullScreenIcon(is);
    }

    public void setPlayCompleteCallback(PlayCompleteCallback cb) {
        mPlayCompleteCallback = cb;
    }



    /**
     * Only what == 54 is acted on, by calling onPrepared; every code returns false.
     */
    public boolean onInfo(YzVideoView mp, int what) {
        Log.d(TAG, "onInfo what : " + what);
        switch (what) {
            case 54:
                onPrepared();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Same handling as onError(int, int): marks the error, posts the fail prompt, notifies the
     * host and marks the controller complete.
     */
    public boolean onError(YzVideoView yzVideoView) {
        Debug.LOG("live video onError event");


        isError = true;
        pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);

        if (mPlayCompleteCallback != null) {
            mPlayCompleteCallback.onError();
        }

        mController.setComplete(true);
        return false;
    }

    /**
     * Same as onCompletion() except that it writes no log line.
     */
    public void onCompletion(YzVideoView yzVideoView) {
        mController.setComplete(true);

        if ( !isError ) {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);// show play

            if (mPlayCompleteCallback != null) {
                mPlayCompleteCallback.onCompletion();
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Width or height that is zero or negative, such as MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2), is replaced by the display size. For example, width 720 with MATCH_PARENT height
        // sizes the video to 720 by displayHeight, and the given params are still passed on to the
        // parent unchanged.
        int widthTmp = 0, heightTmp = 0;
        if (params.width > 0) {
            widthTmp = params.width;
        } else {
            widthTmp = UTVGlobal.getInstance().displayWidth;
        }
        if (params.height > 0) {
            heightTmp = params.height;
        } else {
            heightTmp = UTVGlobal.getInstance().displayHeight;
        }
        mVV.setVideoWidth(widthTmp);
        mVV.setVideoHeight(heightTmp);
        mVV.requestFitSystemWindows();
        super.setLayoutParams(params);
    }
}
