/*
 * Wraps a BVideoView with a portrait controller, a landscape controller and a prompt overlay, and
 * turns player events into prompt changes and calls on a VideoCallback. Play, pause, seek and
 * rotation requests from either controller drive the player and keep the other controller's pause
 * mark in step, while mLastPos decides between resuming and starting afresh. Player callbacks post
 * prompt codes to pHandler, which records the last one shown in videoState, and a Timer reports
 * playTimeChange once a second after startPlayer or a prompt-started play. The isError, isStop and
 * lockScreen flags decide which completion, error and lock-screen events reach the callback, and a
 * screen wake lock is held while playing.
 */
package com.elnoto.utv.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ProgramRecommendAdapter;
import com.elnoto.utv.adapter.ProgramSeriesAdapter;
import com.elnoto.utv.dialog.NetworkRemindDialog;
import com.elnoto.utv.media.controller.HorizontalVideoController;
import com.elnoto.utv.media.controller.PortraitVideoController;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.SPFSaveUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放控件，封装百度SDK的BVideoView以及横竖屏播放控制器
 * <p/>
 * 功能按钮对外提供callBack接口 视频播放,暂停回调activity做相关处理
 */
public class VideoPlayerView extends RelativeLayout implements
        BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
        BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener {

    private final String TAG = VideoPlayerView.class.getSimpleName();
    private BVideoView mVV; // 百度SDK视频播放控件
    private String playPath; // 播放地址
    private boolean supportProgress = true; // 是否支持拖动进度条 flv视频格式不支持
    private HorizontalVideoController mHVController; // 横屏播放控制器
    private PortraitVideoController mPVController; // 竖屏播放控制器
    private ProgramSeriesAdapter mSeriesAdapter; // 系列视频列表
    private ProgramRecommendAdapter mRecommendAdapter; // 相似视频列表
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE; // 播放器状态
    /**
     * Zero means there is no paused position: either controller's onPause stores the current
     * position here, and the next onPlay resumes when it is non-zero or calls start otherwise,
     * then resets it to 0.
     */
    private int mLastPos = 0; // 上次播放的记录点
    private RelativeLayout mContainer; // 视频播放控件以及控制器view Containe
    private boolean isError = false; // 播放器是否出现错误
    private boolean lockScreen = false; // 是否被锁屏
    private boolean isStop = false; // 是否调用播放器的停止方法

    /**
     * 统计时间，每秒统计一次
     */
    private Timer mTimer;
    /**
     * Built during field initialisation so the first startTimer can schedule it straight away;
     * each later startTimer swaps in a fresh task.
     */
    private TimerTask mPlayTask = createPlayTask();

    /**
     * Acquired through setWakeLock(true) when playback starts or resumes, and released on a
     * controller pause or stop().
     */
    private PowerManager.WakeLock mWakeLock;
    private ViedoPromptView mPromptContainer; // 设备提示信息，网络加载中，出错，状态
    /**
     * These five codes are the what values pHandler switches on, and the values it stores in
     * videoState, which starts at -1 before any prompt has been handled.
     */
    private final int VIDEO_PROMPT_LOAD = 1; // 网络加载中
    private final int VIDEO_PROMPT_INIT = 2; // 网络正常 初始状态
    private final int VIDEO_PROMPT_FAIL = 3; // 网络状态错误,点击屏幕重试
    private final int VIDEO_PROMPT_HIDE = 4; // 网络正常,隐藏提示信息
    private final int VIDEO_PROMPT_CACHE = 5; // 显示缓冲进度
    private Context mContext;
    // 当前状态，即视频播放的状态
    private int videoState = -1;

    /**
     * Built without a Looper, so it is bound to the thread that constructs the view; prompt
     * changes posted from player callbacks run there, on whatever thread those callbacks arrive.
     */
    private Handler pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.LOG("VIDEO_PROMPT URL: " + playPath);
            switch (msg.what) {
                case VIDEO_PROMPT_LOAD:
                    Debug.LOG("VIDEO_PROMPT : " + VIDEO_PROMPT_LOAD);
                    videoState = VIDEO_PROMPT_LOAD;
                    mPromptContainer.showLoading();
                    break;
                case VIDEO_PROMPT_CACHE:
                    videoState = VIDEO_PROMPT_CACHE;
                    // CACHE messages must carry a boxed Integer in obj, as onPlayingBufferCache
                    // sends.
                    int cache = (Integer) msg.obj;
                    mPromptContainer.showCache(cache);
                    break;

                case VIDEO_PROMPT_INIT:
                    Debug.LOG("VIDEO_PROMPT : " + VIDEO_PROMPT_INIT);
                    // A shown failure takes priority over INIT: once videoState is FAIL, INIT
                    // messages are ignored until a LOAD, CACHE or HIDE message changes the state.
                    if (videoState != VIDEO_PROMPT_FAIL) {
                        Debug.LOG("VIDEO_PROMPT_INIT : showPlay");
                        videoState = VIDEO_PROMPT_INIT;
                        mPromptContainer.showPlay();
                    }
                    break;
                case VIDEO_PROMPT_FAIL:
                    Debug.LOG("VIDEO_PROMPT : " + VIDEO_PROMPT_FAIL);
                    videoState = VIDEO_PROMPT_FAIL;
                    mPromptContainer.showFail();
                    break;
                case VIDEO_PROMPT_HIDE:
                    Debug.LOG("VIDEO_PROMPT : " + VIDEO_PROMPT_HIDE);
                    videoState = VIDEO_PROMPT_HIDE;
                    mPromptContainer.hide();
                    break;

                default:
                    break;
            }
        }

    };

    /*
     * 对外提供回调方法
     */
    private VideoCallback mVideoCallback;

    /**
     * Each constructor ends in initView, so the layout, listeners and controller callbacks are in
     * place before any public method can be called.
     */
    public VideoPlayerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Delegates with defStyle 0, which reaches initView through the three-argument constructor.
     */
    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 标记屏幕不锁屏
        mWakeLock = ((PowerManager) getContext().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "UTV HOMEPAGE");

        // Inflating with this view as root attaches the layout to it and returns the root, so
        // mContainer is this view itself and the lookups below search its new children.
        mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.video_player_view, this);

        mPromptContainer = (ViedoPromptView) mContainer
                .findViewById(R.id.utv_video_prompt);

        mVV = (BVideoView) mContainer.findViewById(R.id.utv_baidu_video_view);

        // All five player listeners point back at this view, which is how prepared, completion,
        // error, info and buffer events reach the overrides further down.
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnPreparedListener(this);
        mVV.setOnPlayingBufferCacheListener(this);
        mVV.showCacheInfo(false);
        mHVController = (HorizontalVideoController) mContainer
                .findViewById(R.id.utv_horizontal_video_controller);
        // 横屏控制器默认不显示
        mHVController.setVisibility(View.INVISIBLE);
        mPVController = (PortraitVideoController) mContainer
                .findViewById(R.id.utv_vertical_video_controller);

        // 设置解码模式
        mVV.setDecodeMode(1);

        // Both the play prompt and the failure prompt go through the network check, so tapping
        // after a failure retries the whole start sequence.
        mPromptContainer
                .setVideoPromptCallback(new ViedoPromptView.VideoPromptCallback() {

                    @Override
                    public void onPlay() {
                        startPlayerFromClickAndNet();
                    }

                    @Override
                    public void onFail() {
                        startPlayerFromClickAndNet();
                    }
                });

        mHVController
                .setCallback(new HorizontalVideoController.Callback() {

                    @Override
                    public void onPlay() {
                        // The portrait controller's pause mark is cleared first, so both
                        // controllers show the playing state whichever one was tapped.
                        mPVController.setPause(false);
                        // 判断是否需要初始化
                        if (mLastPos != 0) {
                            mVV.resume();
                            mLastPos = 0;
                        } else {
                            mVV.start();
                            // A fresh start makes both controllers non-pausable; onPrepared turns
                            // pausing back on once the player is ready.
                            mHVController.setPausable(false);
                            mPVController.setPausable(false);
                        }
                        // 设置无界面挂起状态
                        setWakeLock(true);
                    }

                    @Override
                    public void onOrientationChange() {
                        // 切换成竖屏后，需要去掉Activity的全屏标记
                        Activity activity = (Activity) getContext();
                        // Casting getContext to Activity assumes the view sits in an Activity
                        // context; any other context throws ClassCastException here.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mPVController.setVisibility(View.VISIBLE);
                        mHVController.setVisibility(View.INVISIBLE);
                        WindowManager.LayoutParams lp = activity.getWindow()
                                .getAttributes();
                        // FLAG_FULLSCREEN is cleared through the window attributes and
                        // FLAG_LAYOUT_NO_LIMITS through clearFlags, undoing the fullscreen flag
                        // that the portrait controller sets on rotation.
                        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        activity.getWindow().setAttributes(lp);
                        // 清除Activity的全屏标记
                        activity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }

                    @Override
                    public void onBack() {
                        // 切换成竖屏后，需要去掉Activity的全屏标记
                        Activity activity = (Activity) getContext();
                        // Same steps as onOrientationChange, so the back action also returns to
                        // portrait and leaves fullscreen.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mPVController.setVisibility(View.VISIBLE);
                        mHVController.setVisibility(View.INVISIBLE);
                        WindowManager.LayoutParams lp = activity.getWindow()
                                .getAttributes();
                        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        activity.getWindow().setAttributes(lp);
                        // 清除Activity的全屏标记
                        activity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }

                    @Override
                    public void onPause() {
                        mPVController.setPause(true);
                        // The position is read before pausing and becomes the marker that sends
                        // the next onPlay to resume instead of start.
                        mLastPos = mVV.getCurrentPosition();
                        mVV.pause();
                        // 清除游标挂起状态
                        setWakeLock(false);
                    }

                    @Override
                    public void onSeries(GridView seriesGrid) {
                        // 添加测试数据
                        ProgramSeriesAdapter adapter = new ProgramSeriesAdapter(
                                getContext());
                        for (int i = 0; i < 20; i++) {
                            adapter.addItem(new ProgramSeriesAdapter.Series());
                        }
                        // 添加列表
                        seriesGrid.setAdapter(adapter);
                    }

                    @Override
                    public void onCodeChange(String pCode) {
                    }

                    @Override
                    public void onRecommend(GridView seriesGrid) {
                        // 添加测试数据
                        ProgramRecommendAdapter atapter = new ProgramRecommendAdapter(
                                getContext());
                        for (int i = 0; i < 20; i++) {
                            atapter.addItem(new ProgramRecommendAdapter.Recommend());
                        }
                        // 添加列表
                        seriesGrid.setAdapter(atapter);
                    }

                    @Override
                    public void onProgressChanged(int pProgress) {
                        // 支持拖动
                        if (supportProgress) {
                            mVV.pause();
                            int duration = mVV.getDuration();
                            // Progress is a percentage of the duration: a duration of 200 with
                            // pProgress 25 gives 200 * 25 / 100.0 = 50, so the seek goes to 50.
                            int targetTime = (int) (duration * pProgress / 100.0f);
                            mVV.seekTo(targetTime);
                            mVV.resume();
                        }
                    }

                    @Override
                    public void onHide() {
                        // Every forward to mVideoCallback in this listener checks for null, since
                        // setVideoCallback may never have been called.
                        if (mVideoCallback != null) {
                            mVideoCallback.onHide();
                        }
                    }

                    /**
                     * 收藏、取消设置回调
                     */
                    @Override
                    public void onCollect(View v) {
                        if (mVideoCallback != null) {
                            mVideoCallback.onCollect(v);
                        }
                    }

                    @Override
                    public void onCache() {
                        mVideoCallback.onCache();
                    }

                });

        mPVController
                .setCallback(new PortraitVideoController.Callback() {

                    @Override
                    public void onPlay() {
                        // Mirrors the landscape controller's onPlay, clearing the landscape
                        // controller's pause mark instead.
                        mHVController.setPause(false);
                        // 判断是否需要初始化
                        if (mLastPos != 0) {
                            mVV.resume();
                            mLastPos = 0;
                        } else {
                            mVV.start();
                            mHVController.setPausable(false);
                            mPVController.setPausable(false);
                        }

                        // 设置无界面挂起状态
                        setWakeLock(true);
                    }

                    @Override
                    public void onOrientationChange() {
                        // 切换成横屏后，需要设置activity的全屏，否则宽度不变
                        Activity activity = (Activity) getContext();
                        // Landscape needs the window's fullscreen flag, or the view keeps its
                        // portrait width; the landscape controller's rotation and back actions
                        // remove the flag.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mPVController.setVisibility(View.INVISIBLE);
                        mHVController.setVisibility(View.VISIBLE);
                        activity.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    @Override
                    public void onCodeChange(String pCode) {
                    }

                    @Override
                    public void onPause() {
                        // Mirrors the landscape onPause: the other controller is marked paused and
                        // the position is kept for the next onPlay.
                        mHVController.setPause(true);
                        mLastPos = mVV.getCurrentPosition();
                        mVV.pause();

                        // 清除游标挂起状态
                        setWakeLock(false);
                    }


                    @Override
                    public void onProgressChanged(int pProgress) {
                        Debug.LOG("player onProgressChanged  " + pProgress);

                        // 支持拖动
                        if (supportProgress) {
                            mVV.pause();
                            int duration = mVV.getDuration();
                            // Same percentage-to-position arithmetic as the landscape controller's
                            // drag handler.
                            int targetTime = (int) (duration * pProgress / 100.0f);
                            mVV.seekTo(targetTime);
                            mVV.resume();
                        }
                    }

                    @Override
                    public void onHide() {
                        if (mVideoCallback != null) {
                            mVideoCallback.onHide();
                        }
                    }

                });
    }

    /**
     * 设置系列Adapter
     *
     * @param adapter 系列Adapter
     */
    public void setSeriesAdapter(ProgramSeriesAdapter adapter) {
        // 设置系列Adapter
        mSeriesAdapter = adapter;
    }

    public void setRecommendAdapter(ProgramRecommendAdapter adapter) {
        // 设置相似Adapter
        mRecommendAdapter = adapter;
    }

    /**
     * 设置播放地址
     *
     * @param path 请求地址
     */
    public void setPlayPath(String path) {
        playPath = path;
        // path must be non-null, since the endsWith check below dereferences it.
        mVV.setVideoPath(path);
        // Paths ending in "flv" turn off dragging and seekToPosition; any other path turns them
        // back on.
        if (path.endsWith("flv")) {
            supportProgress = false;
        } else {
            supportProgress = true;
        }
    }

    /**
     * 视频播放图片点击操作
     */
    private void startPlayerFromClickAndNet() {
        // 判断是否有网络
        if (NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_NONE) {
            // Without a network nothing starts and the prompt stays as it is.
            Toast.makeText(mContext, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 判断是否为3g/2g网络
        if (NetworkUtil.getNetworkState(mContext) == NetworkUtil.NETWORK_MOBILE) {
            // On mobile data with both reminders on, player_remind is switched off before the
            // dialog shows, so this dialog appears only while that setting is on; playback starts
            // only if the user confirms.
            if (SPFSaveUtils.getSettingNetworkRemind(mContext)
                    && SPFSaveUtils.getSettingPlayerRemind(mContext)) {
                // 有网络提醒设置
                // 设置播放器取消显示
                SPFSaveUtils.putSettingInfo(mContext,
                        "player_remind", false);
                // Cancelling the dialog leaves playback stopped.
                NetworkRemindDialog dialog = new NetworkRemindDialog(mContext);
                dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {

                    @Override
                    public void onSure() {
                        // 提醒确定，开始播放
                        startPlayerFromPrompt();
                    }

                    @Override
                    public void onCancel() {
                        // 提醒取消
                    }
                });
                dialog.show();
            } else if (SPFSaveUtils.getSettingPlayerRemind(mContext)) {
                // 设置播放器取消显示。避免重复刷新网络
                SPFSaveUtils.putSettingInfo(mContext,
                        "player_remind", false);
                // 只有播放提醒
                Toast.makeText(mContext, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
                // With only the player reminder on, it is likewise switched off and a toast
                // replaces the dialog before playback starts.
                startPlayerFromPrompt();
            } else {
                startPlayerFromPrompt();
            }
        } else {
            // wifi网络 开始播放视频
            startPlayerFromPrompt();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayerFromPrompt() {
        // Clearing isError lets onCompletion report again after an earlier failure.
        isError = false;
        mPVController.setPause(false);
        mHVController.setPause(false);
        mVV.start();
        // The timer restarts with each start, so playTimeChange begins one second after this call.
        startTimer();
        mHVController.setPausable(false);
        mPVController.setPausable(false);
        // 设置为加载中提示
        mPromptContainer.showLoading();
        // 设置无界面挂起状态
        setWakeLock(true);
    }


    /**
     * 显示loading 统一播放器显示loading状态封装
     */
    public void showLoading() {
        mPromptContainer.showLoading();
    }

    /**
     * 开始播放
     */
    public void startPlayer() {
        // A missing path is only logged; the start sequence below still runs.
        if (playPath == null) {
            Debug.LOG("没有设置播放的url：in " + getClass().getSimpleName());
        }
        isError = false;
        Message msg = new Message();
        msg.what = VIDEO_PROMPT_LOAD;
        // The loading prompt goes through pHandler, so it is handled on the handler's thread after
        // the current message finishes.
        pHandler.sendMessage(msg);
        mHVController.setPausable(false);
        mPVController.setPausable(false);
        // Unlike the controller onPlay paths, this clears both pause marks and always calls start,
        // ignoring mLastPos.
        mPVController.setPause(false);
        mHVController.setPause(false);
        mVV.start();
        startTimer();
    }

    /**
     * 从指定位置开始播放，位置不大于0时从头播放
     */
    public void startPlayer(int position) {
        // The seek follows start at once; a position of 0 or less, or an flv path, leaves playback
        // at the beginning.
        startPlayer();
        seekToPosition(position);
    }

    /**
     * 设置播放器标题
     *
     * @param title 标题
     */
    public void setPlayerTitle(String title) {
        mHVController.setPlayerTitle(title);
    }

    /**
     * 设置是否收藏
     *
     * @param isCollect
     */
    public void setCollected(boolean isCollect) {
        mHVController.setCollected(isCollect);
    }

    /**
     * 根据播放器当前进度设置播放时间和进度条
     */
    public void setPlayTime() {
        // Both values come straight from the player and feed both controllers, so the two time
        // displays always agree.
        int duration = mVV.getDuration();
        int current = mVV.getCurrentPosition();

        String durationStr = DateUtil.getFormatTime(duration);
        // The duration text's length is passed along with the current position to the formatter.
        String currentStr = DateUtil.getFormatTime(current, durationStr.length());
        mHVController.setPlayTime(durationStr, currentStr);
        mPVController.setPlayTime(durationStr, currentStr);
        if (duration != 0) {
            // Integer percentage: current 45 of duration 180 gives 4500 / 180 = 25; the duration
            // check above avoids dividing by zero before the length is known.
            int porgress = current * 100 / duration;
            mPVController.setProgress(porgress);
            mHVController.setProgress(porgress);
        }

    }

    /**
     * 获取是否播放位置
     *
     * @return 当前播放位置
     */
    public int getCurrentPosition() {
        // 播放完成时返回0
        if (mVV.getCurrentPosition() >= mVV.getDuration() - 1) {
            // Positions within one unit of the end count as finished: with duration 300, position
            // 299 returns 0, which startPlayer(int) and seekToPosition then treat as playing from
            // the start.
            return 0;
        } else {
            return mVV.getCurrentPosition();
        }
    }

    /**
     * 跳转到指定播放位置，不支持拖动时忽略
     */
    public void seekToPosition(int position) {
        // Both the drag flag from setPlayPath and a positive position are needed; anything else is
        // a silent no-op.
        if (supportProgress && position > 0) {
            mVV.seekTo(position);
        }
    }

    /**
     * 播放器是否处于暂停状态
     *
     * @return true,暂停状态,false非暂停状态
     */
    public boolean isPause() {
        // Either controller's pause mark is enough to report paused.
        if (mPVController.isPause() || mHVController.isPause()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 播放器暂停,防止百度SDK播放挂载呼出播放状态
     */
    public void setVideoPause() {
        // lockScreen stays set until resume clears it or onInfo reports it, and while it is set
        // onPrepared tells the callback playback was paused by the lock screen.
        lockScreen = true;
        mVV.pause();
    }

    /**
     * 停止播放
     */
    public void stop() {
        // isStop silences onError and onCompletion from here on, and the wake lock is released
        // even if it was never acquired, since setWakeLock swallows the exception.
        isStop = true;
        mVV.stopPlayback();
        if (mTimer != null) {
            mTimer.cancel();
        }
        setWakeLock(false);
    }

    public void setHideController() {
        mHVController.setHideController();
        mPVController.setHideController();
    }

    /**
     * Puts both controllers into a pausable, paused state and shows either the failure prompt or
     * the play prompt; an INIT prompt is ignored if a failure is already showing.
     */
    public void initVideoController(boolean isError) {
        mHVController.setPausable(true);
        mPVController.setPausable(true);
        Message msg = new Message();
        if (isError) {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
        } else {
            // 提示播放
            msg.what = VIDEO_PROMPT_INIT;
            pHandler.sendMessage(msg);
        }
        // 设置控制台为暂停状态.隐藏详情
        mHVController.setPause(true);
        mPVController.setPause(true);
    }

    /**
     * 播放器继续播放,防止百度SDK播放挂载呼出播放状态
     */
    public void resume() {
        // Clearing lockScreen before resuming stops later onPrepared and onInfo events from
        // reporting a lock-screen pause.
        lockScreen = false;
        Debug.LOG("player is unLockScreen");
        mVV.resume();
    }

    /**
     * 根据屏幕方向切换横竖屏控制器
     *
     * @param pOrientation
     */
    public void setOrientationChange(int pOrientation) {
        // Landscape only swaps controller visibility and leaves window flags alone; portrait also
        // removes both fullscreen flags, as the landscape controller's rotation action does.
        if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPVController.setVisibility(View.INVISIBLE);
            mHVController.setVisibility(View.VISIBLE);
        } else {
            // 切换成竖屏后，需要去掉Activity的全屏标记
            Activity activity = (Activity) getContext();
            mPVController.setVisibility(View.VISIBLE);
            mHVController.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            // 清除Activity的全屏标记
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 开启统计timer
     */
    private void startTimer() {
        // A TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks, so a
        // restart needs both a new Timer and a new task.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // 已调度过的TimerTask不能再次调度，需要重新创建
            mPlayTask = createPlayTask();
        }
        mTimer = new Timer();
        // Fires every 1000 ms after a first delay of 1000 ms, until stop() or the next startTimer
        // cancels the timer.
        mTimer.schedule(mPlayTask, 1000, 1000);

    }

    private TimerTask createPlayTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the thread that owns the view.
                if (mVideoCallback != null) {
                    mVideoCallback.playTimeChange();
                }

            }
        };
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        Debug.LOG("=====cache : " + percent);
        // Only 0 to 99 shows buffering progress: 42 posts a CACHE prompt with 42, while -1 or 100
        // hides the prompt.
        if (percent > -1 && percent < 100) {
            Message msg = new Message();
            msg.obj = percent;
            msg.what = VIDEO_PROMPT_CACHE;
            pHandler.sendMessage(msg);
        } else {
            pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
        }
    }

    /**
     * 播放器准备播放,播放器需要数据全部载入后才进入的该事件
     */
    @Override
    public void onPrepared() {
        // The prompt is hidden before anything else, so a loading or buffering prompt disappears
        // once the player is prepared.
        pHandler.sendEmptyMessage(VIDEO_PROMPT_HIDE);
        if (lockScreen) {
            Debug.LOG("onPrepared player is lockScreen");
            if (mVideoCallback != null) {
                mVideoCallback.onPauseByLockScreen();
            }
        }
        // Pausing is enabled here, undoing the non-pausable state set when playback started.
        mHVController.setPausable(true);
        mPVController.setPausable(true);
    }

    /**
     * 播放完成
     */
    @Override
    public void onCompletion() {
        // isError is cleared when playback starts again; nothing resets isStop, so after stop()
        // no completion is reported for the rest of this view's life.
        if (!isError && !isStop) {
            Debug.LOG(TAG + " : onCompletion");
            // A failure prompt still showing also suppresses the completion callback, even when
            // isError has been cleared.
            if (mVideoCallback != null && videoState != VIDEO_PROMPT_FAIL) {
                mVideoCallback.onCompletion();
            }
        }
    }

    /**
     * 播放器出错
     */
    @Override
    public boolean onError(int what, int extra) {
        Debug.LOG(TAG + " : onError");
        // After stop(), errors are neither shown nor reported; otherwise isError blocks a later
        // onCompletion and the failure prompt is posted.
        if (!isStop) {
            isError = true;
            pHandler.sendEmptyMessage(VIDEO_PROMPT_FAIL);
            if (mVideoCallback != null) {
                mVideoCallback.onError();
            }
        }
        // Returns false for every error, leaving the error unhandled in the listener's result.
        return false;
    }

    /**
     * 播放器info
     */
    @Override
    public boolean onInfo(int what, int extra) {
        // Any info event while lockScreen is set reports the lock-screen pause once and clears the
        // flag, so it is not reported again.
        if (lockScreen) {
            if (mVideoCallback != null) {
                mVideoCallback.onPauseByLockScreen();
            }
            lockScreen = false;
        }
        switch (what) {
            // 开始缓冲数据
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
                break;
            // 停止缓冲数据
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
                break;
        }
        return false;
    }

    /**
     * Any exception from acquire or release is swallowed, so a release with nothing held, or a
     * repeated call, has no effect on the caller.
     */
    private void setWakeLock(boolean hold) {
        try {
            if (hold) {
                mWakeLock.acquire();
            } else {
                mWakeLock.release();
            }
        } catch (Exception e) {

        }

    }

    /***
     * 播放回调
     */
    public interface VideoCallback {
        /*** 时间变更 */
        public void playTimeChange();

        /*** 隐藏 */
        public void onHide();

        /*** 收藏 */
        public void onCollect(View v);

        /*** 播放完成 */
        public void onCompletion();

        /*** 错误 */
        public void onError();

        /*** 被锁屏,不能继续播放的回调 */
        public void onPauseByLockScreen();

        /*** 缓存 */
        public void onCache();
    }

    /**
     * 播放器状态
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    /**
     * 设置回调
     *
     * @param pCallback
     */
    public void setVideoCallback(VideoCallback pCallback) {
        // Replaces any earlier callback; passing null turns off the null-checked forwards.
        mVideoCallback = pCallback;
    }

}
