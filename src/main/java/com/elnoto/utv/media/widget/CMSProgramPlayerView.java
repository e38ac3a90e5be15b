/*
 * A RelativeLayout that holds an HLS/MP4 video view with a portrait controller, a landscape
 * controller and a prompt overlay on top, and keeps them in step. Player events (prepared, info,
 * error, completion) and a one-second timer post messages to pHandler, which switches the prompt
 * overlay and refreshes the time and progress on both controllers. Callbacks from either
 * controller drive the video view: play, pause, seek by percentage, and switching between portrait
 * and fullscreen landscape. Callers give a path with setPlayPath and then call startPlayer, and
 * VideoCallback reports completion, errors and lock-screen pauses back to the host. A nested
 * helper fetches a URL over HTTP on its own thread and splits the text between braces into
 * addresses.
 */
package com.elnoto.utv.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.elnoto.utv.R;
import com.elnoto.utv.media.controller.HorizontalVideoController;
import com.elnoto.utv.media.controller.PortraitVideoController;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;
import com.yzvideo.hls_mp4.HLS_MP4VideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class CMSProgramPlayerView extends RelativeLayout
        implements MediaPlayer.OnPreparedListener,
                   MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener,
                   MediaPlayer.OnInfoListener {
    
    private final String TAG = "CMSProgramPlayerView";
    
    private Context mContext;
    private RelativeLayout mContainer;
    private HorizontalVideoController mHVController;
    private PortraitVideoController mPVController;
    private ViedoPromptView mPromptContainer;

    /**
     * When false, seeking from either controller and from seekToPosition is ignored.
     */
    private boolean supportProgress = true;
    
    /**
     * Last path given to setPlayPath; startPlayer only logs when it is null, and parSeAddress
     * fetches it.
     */
    private String playPath;
    
    /**
     * Position in ms saved by a controller's onPause. It is never used to seek; a nonzero value
     * only changes how the next onPlay treats the pausable flags.
     */
    private int mLastPos = 0;

    /**
     * Set by setVideoPause and cleared by resume, or by onInfo once it has reported the
     * lock-screen pause.
     */
    private boolean lockScreen = false;
    
    /**
     * Runs on the Timer's background thread, so it only posts PLAYER_CHANGE_TIME; the controllers
     * are updated in handleMessage on the handler's thread.
     */
    private TimerTask mPlayTask = new TimerTask() {

        @Override
        public void run() {
            if (mVV != null) {
                pHandler.sendEmptyMessage(PLAYER_CHANGE_TIME);
            }
        }
    };
    
    private Timer mTimer;
    
    private HLS_MP4VideoView mVV;

    private VideoCallback mVideoCallback;

    /**
     * These codes are both message types for pHandler and the values stored in videoState, which
     * records the last prompt shown.
     */
    private final int VIDEO_PROMPT_INIT = 1;
    private final int VIDEO_PROMPT_LOAD = 2;
    private final int VIDEO_PROMPT_FAIL = 3;
    private final int VIDEO_PROMPT_HIDE = 4;
    private final int VIDEO_PROMPT_CACHE = 5;
    
    private final int PLAYER_CHANGE_TIME = 10;
    private final int PLAYER_CONTROLLER_HIDE = 11;
    
    /**
     * -1 means no prompt message has been handled yet.
     */
    private int videoState = -1;
    
    /**
     * A Handler built with no Looper argument uses the looper of the thread that constructs this
     * view, so all prompt and controller updates run there.
     */
    private Handler pHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case VIDEO_PROMPT_INIT:
                // Once the fail prompt is up, an INIT message, for example from onCompletion after
                // onError, leaves it in place; only LOAD, HIDE or CACHE move the state away from
                // FAIL.
                if (videoState != VIDEO_PROMPT_FAIL) {
                    videoState = VIDEO_PROMPT_INIT;
                    mPromptContainer.showPlay();
                }
                break;
            case VIDEO_PROMPT_LOAD:
                Debug.LOG("VIDEO_PROMPT : 2");
                videoState = VIDEO_PROMPT_LOAD;
                mPromptContainer.showLoading();
                break;
            case VIDEO_PROMPT_FAIL:
                videoState = VIDEO_PROMPT_FAIL;
                mPromptContainer.showFail();
                break;
            case VIDEO_PROMPT_HIDE:
                videoState = VIDEO_PROMPT_HIDE;
                mPromptContainer.hide();
                break;
            case VIDEO_PROMPT_CACHE:
                videoState = VIDEO_PROMPT_CACHE;
                // msg.obj must be a non-null Integer percentage, or the cast and unboxing throw.
                int precent = (Integer) msg.obj;
                Debug.LOG("VIDEO_PROMPT CACHE : " + precent);
                mPromptContainer.showCache(precent);
                break;
            case PLAYER_CHANGE_TIME:
                updatePlayTime();
                break;
            }
        }
    };
    
    /**
     * The prompt's play button starts the video view directly, without touching the controllers'
     * pause state.
     */
    private ViedoPromptView.VideoPromptCallback mPromptCallback = new ViedoPromptView.VideoPromptCallback() {

        @Override
        public void onPlay() {
            mVV.start();
        }

        @Override
        public void onFail() {
        }
    };
    
    private HorizontalVideoController.Callback mHVCallback = new HorizontalVideoController.Callback() {
        
        @Override
        public void onProgressChanged(int progress) {
            // Pauses, seeks to the same fraction of the duration and restarts. Example: duration
            // 200000 ms and progress 25 give 200000 * 25 / 100.0f = 50000 ms.
            if (supportProgress) {
                mVV.pause();
                int duration = mVV.getDuration();
                int targetTime = (int) (duration * progress / 100.0f); 
                mVV.seekTo(targetTime);
                mVV.start();
            }
        }
        
        @Override
        public void onSeries(GridView gs) {
            
        }
        
        @Override
        public void onRecommend(GridView gs) {
            
        }
        
        // After a pause at a nonzero position, playback resumes and the saved position is reset to
        // 0. From position 0 both controllers are made non-pausable until onPrepared turns pausing
        // back on.
        @Override
        public void onPlay() {
            mPVController.setPause(false);
            if (mLastPos != 0) {
                mVV.start();
                mLastPos = 0;
            } else {
                mVV.start();
                mHVController.setPausable(false);
                mPVController.setPausable(false);
            }
        }
        
        // Marks the portrait controller paused too, so both controllers show the same state, and
        // saves the position before pausing.
        @Override
        public void onPause() {
            mPVController.setPause(true);
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
        }
        
        // Goes back to portrait: requests the orientation, swaps the controllers, then clears
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the window leaves fullscreen. onBack does
        // the same steps.
        @Override
        public void onOrientationChange() {
            Activity a = (Activity)getContext();
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPVController.setVisibility(View.VISIBLE);
            mHVController.setVisibility(View.INVISIBLE);
            
            WindowManager.LayoutParams params = a.getWindow().getAttributes();     
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN );       
            a.getWindow().setAttributes(params);     
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        
        // The landscape controller is hidden only when a VideoCallback has been set.
        @Override
        public void onHide() {
            if (mVideoCallback != null) {
                mHVController.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCollect(View btn) {
            if (mVideoCallback != null) {
                mVideoCallback.onCollect();
            }
        }

        @Override
        public void onBack() {
            Activity a = (Activity)getContext();
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPVController.setVisibility(View.VISIBLE);
            mHVController.setVisibility(View.INVISIBLE);
            
            WindowManager.LayoutParams params = a.getWindow().getAttributes();     
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN );       
            a.getWindow().setAttributes(params);     
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        @Override
        public void onCodeChange(String name) {
        }

        @Override
        public void onCache() {
        }
    };

    private PortraitVideoController.Callback mPVCallback = new PortraitVideoController.Callback() {
        
        @Override
        public void onPlay() {
            mHVController.setPause(false);
            if (mLastPos != 0) {
                mVV.start();
                mLastPos = 0;
            } else {
                mVV.start();
                mHVController.setPausable(false);
                mPVController.setPausable(false);
            }
        }
        
        @Override
        public void onPause() {
            mHVController.setPause(true);
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
        }
        
        // Goes to landscape: requests the orientation, shows the landscape controller and sets
        // FLAG_FULLSCREEN on the window. getContext() must be an Activity, or the cast throws.
        @Override
        public void onOrientationChange() {
            Activity a = (Activity)getContext();
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mPVController.setVisibility(View.INVISIBLE);
            mHVController.setVisibility(View.VISIBLE);
            a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        @Override
        public void onHide() {
            if (mVideoCallback != null) {
                mPVController.setVisibility(View.GONE);
            }
        }

        // Same percentage seek as the landscape controller: duration 90000 ms and progress 50 give
        // 45000 ms.
        @Override
        public void onProgressChanged(int progress) {
            Debug.LOG("player onProgressChanged  " + progress);
            if (supportProgress) {
                mVV.pause();
                int duration = mVV.getDuration();
                int targetTime = (int) (duration * progress / 100.0f); 
                mVV.seekTo(targetTime);
                mVV.start();
            }
        }

        @Override
        public void onCodeChange(String name) {
        }
    };
    
    /**
     * Both constructor paths end in initView; the two-argument one passes defStyle 0 to the
     * three-argument one.
     */
    public CMSProgramPlayerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CMSProgramPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CMSProgramPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Order matters: the layout is inflated into this view and mContainer is assigned before
     * initVideoView adds the video view to it. The landscape controller starts hidden, so the
     * portrait one is shown first.
     */
    private void initView() {
        // 整个播放界面
        mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.video_player_program_view, this);
        mPromptContainer = (ViedoPromptView) mContainer.findViewById(R.id.utv_video_prompt);
        mHVController = (HorizontalVideoController) mContainer.findViewById(R.id.utv_horizontal_video_controller);
        mHVController.setVisibility(View.INVISIBLE);
        mPVController = (PortraitVideoController) mContainer.findViewById(R.id.utv_vertical_video_controller);
        initVideoView();
        mPromptContainer.setVideoPromptCallback(mPromptCallback);
        mHVController.setCallback(mHVCallback);
        mPVController.setCallback(mPVCallback);
    }
    
    /**
     * path must not be null, since endsWith is called on it after setVideoPath. Example: "a.flv"
     * turns seeking off, "a.m3u8" turns it on.
     */
    public void setPlayPath(String path) {
        this.playPath = path;
        mVV.setVideoPath(path);
        // Seeking is switched off for flv paths and back on for any other path.
        if(path.endsWith("flv")) {
            supportProgress = false;
        } else {
            supportProgress = true;
        }
    }
    
    /**
     * Shows the loading prompt and blocks pausing on both controllers until onPrepared turns it
     * back on, then starts playback and (re)starts the one-second timer. A null playPath is only
     * logged; start is still called.
     */
    public void startPlayer() {
        if (playPath == null) {
            Debug.LOG("没有设置播放的url：in " + this.getClass().getSimpleName());
        }
        pHandler.sendEmptyMessage(VIDEO_PROMPT_LOAD);
        mHVController.setPausable(false);
        mPVController.setPausable(false);
        mVV.start();
        startTimer();
    }
    
    public void setPlayerTitle(String title) {
        mHVController.setPlayerTitle(title);
    }
    
    /**
     * The duration is formatted first and its length is passed on when formatting the current
     * time. Example: duration 125000 ms and position 50000 ms give progress 50000 * 100 / 125000 =
     * 40. When the duration is 0 the times are still shown but progress is skipped, which avoids
     * dividing by zero.
     */
    public void updatePlayTime() {
        int playTime = mVV.getDuration();
        int currentTime = mVV.getCurrentPosition();
        String playTimeFromat = DateUtil.getFormatTime(playTime);
        String currentTimeFormat = DateUtil.getFormatTime(currentTime, playTimeFromat.length());
        mHVController.setPlayTime(playTimeFromat, currentTimeFormat);
        mPVController.setPlayTime(playTimeFromat, currentTimeFormat);
        if (playTime != 0) {
            int progress = currentTime * 100 / playTime;
            mPVController.setProgress(progress);
            mHVController.setProgress(progress);
        }
    }
    
    /**
     * Returns 0 when the position is within 1 ms of the end, so a saved position taken at the end
     * starts playback from the beginning. Example: duration 60000, position 59999 gives 0.
     */
    public int getCurrentPosition() {
        if (mVV.getCurrentPosition() >= mVV.getDuration() - 1) {
            return 0;
        }
        return mVV.getCurrentPosition();
    }
    
    /**
     * Ignored for flv paths and for positions of 0 or less.
     */
    public void seekToPosition(int position) {
        if (supportProgress && position > 0) {
            mVV.seekTo(position);
        }
    }
    
    /**
     * True if either controller reports a pause.
     */
    public boolean isPause() {
        return mPVController.isPause() || mHVController.isPause();
    }
    
    /**
     * Pauses and sets lockScreen; the next onInfo or onPrepared reports it through
     * onPauseByLockScreen.
     */
    public void setVideoPause() {
        lockScreen = true;
        mVV.pause();
    }

    public void setHideController() {
        mHVController.setHideController();
        mPVController.setHideController();
    }
    
    /**
     * Puts both controllers into the ready-to-play state: pausable, marked paused, with the play
     * prompt shown unless the fail prompt is up.
     */
    public void initVideoController() {
        mHVController.setPausable(true);
        mPVController.setPausable(true);
        pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);
        mHVController.setPause(true);
        mPVController.setPause(true);
    }

    /**
     * Clears lockScreen before starting, so later onInfo and onPrepared events no longer report a
     * lock-screen pause.
     */
    public void resume() {
        lockScreen = false;
        Debug.LOG("player is unLockScreen");
        mVV.start();
    }
    
    /**
     * Unlike the controller callbacks, this does not request an orientation. Landscape only swaps
     * the controllers, while any other value swaps them back and clears the fullscreen window
     * flags.
     */
    public void setOrientationChange(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPVController.setVisibility(View.INVISIBLE);
            mHVController.setVisibility(View.VISIBLE);
        } else {
            Activity a = (Activity) getContext();
            mPVController.setVisibility(View.VISIBLE);
            mHVController.setVisibility(View.INVISIBLE);

            WindowManager.LayoutParams params = a.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            a.getWindow().setAttributes(params);
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    
    /**
     * Cancels any earlier timer first, so only one timer posts ticks.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick comes after 1 s, then one every second. A TimerTask can be scheduled only
        // once, so each timer gets its own task that runs mPlayTask.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mPlayTask.run();
            }
        }, 1000, 1000);
    }

    /**
     * Stops the ticks once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
    
    public void setVideoCallback(VideoCallback vc) {
        mVideoCallback = vc;
    }
    
    /**
     * Replaces any earlier video view and registers this view as its prepared, completion, error
     * and info listener. Index 0 puts it first among the children, so the prompt and controllers
     * are drawn over it.
     */
    private void initVideoView() {
        if (mVV != null) {
            mContainer.removeView(mVV);
        }
        mVV = new HLS_MP4VideoView(getContext());
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mContainer.addView(mVV, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * On any info event while lockScreen is set, reports onPauseByLockScreen once and clears the
     * flag. Returning false marks the event as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (lockScreen && mVideoCallback != null) {
            mVideoCallback.onPauseByLockScreen();
            lockScreen = false;
        }
        return false;
    }

    /**
     * Shows the fail prompt and reports the error to the host as onCompletion, so the host cannot
     * tell an error from a normal end.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
        if (mVideoCallback != null) {
            mVideoCallback.onCompletion();
        }
        return false;
    }

    /**
     * Asks for the play prompt, which handleMessage ignores while the fail prompt is showing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        pHandler.sendEmptyMessage(VIDEO_PROMPT_INIT);
        if (mVideoCallback != null) {
            mVideoCallback.onCompletion();
        }
    }

    /**
     * Hides the prompt and turns pausing back on after startPlayer blocked it. A lock-screen pause
     * is reported here without clearing lockScreen, unlike onInfo.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
        if (lockScreen) {
            Debug.LOG("onPrepared player is lockScreen");
            if (mVideoCallback != null) {
                mVideoCallback.onPauseByLockScreen();
            }
        }
        mHVController.setPausable(true);
        mPVController.setPausable(true);
    }
    
    /**
     * Implemented by the host: onCompletion comes from both completion and error,
     * onPauseByLockScreen from a pause set by setVideoPause, and onCollect from the landscape
     * controller's collect button.
     */
    public interface VideoCallback {
        void onCompletion();
        void onPauseByLockScreen();
        void onCollect();
    }
    
    /**
     * Runs the fetch on a new thread, because Android rejects network calls on the main thread,
     * then logs each address at error level.
     */
    private void parSeAddress(){
        
        new Thread(){
            public void run() {
                ParseSmoAddress parseSmoAddress = new ParseSmoAddress(playPath);
                String[] many_url =   parseSmoAddress.parsePlayaddress();
                if (many_url != null) {
                    for(int i =0 ; i< many_url.length;i++){//遍历解析出来的所有的url
                        Log.e(TAG, "play url : "  + many_url[i] );
                    }
                }
                
            };
        }.start();
        
        
    }

    /**
     * Fetches a page and turns the text between braces into an array of addresses.
     */
    class ParseSmoAddress {
        private String parsePath;

        public ParseSmoAddress(String parsePath) {
            this.parsePath = parsePath;
        }

        /**
         * Returns null when the fetch fails, the server answers 404, or parsing throws. Example:
         * body "x{a,b}" gives ["a", "b"]. With no "{" or "}", or with "}" before "{", substring
         * throws and the exception is caught, giving null.
         */
        public String[] parsePlayaddress() {
            String[] arr = null;

            try {
                String contentString = getHtml(parsePath, "utf-8");
                if (contentString != null && !contentString.equals("404")) {
                    // 取第一对花括号之间的内容，按逗号拆分
                    int start = contentString.indexOf("{");
                    int end = contentString.indexOf("}");
                    String contentpath = contentString.substring(start + 1, end);
                    arr = contentpath.split(",");
                } else {

                    arr = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return arr;

        }

        /**
         * Returns the body decoded with encoding on HTTP 200, the string "404" on HTTP 404, and
         * null for any other code or exception. Connect and read each time out after 20 s.
         */
        public String getHtml(String urlpath, String encoding) {
            URL url;
            String content = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(urlpath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = conn.getInputStream();
                    byte[] datas = this.readStream(inStream);
                    content = new String(datas, encoding);

                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {// 找不到网页返回404
                    content = "404";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return content;

        }

        /**
         * InputStream 转换成字节数组(byte[])
         */
        public byte[] readStream(InputStream inStream) throws Exception {
            // Copies the stream in 1024-byte chunks until read returns -1, then closes both
            // streams, so the caller's input stream cannot be reused.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        }
    }

}
