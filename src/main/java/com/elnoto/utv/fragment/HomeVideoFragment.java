/*
 * Shows one channel's program guide as a list, fetched from the CMS using the channel id in the
 * fragment's arguments, and keeps the program now airing marked and scrolled into view. Loading
 * waits until onActivityCreated has run. The fetched EPG list becomes adapter programs that carry
 * end time, length, live or back state, and remind, download and collect flags from the local
 * database. Between onStart and onStop a one-second Timer posts to a Handler, which either moves
 * the live marker when the current program has ended or redraws its progress bar and broadcasts
 * the percentage. A receiver for the app's network-change action and the host activity's
 * orientation callbacks post to the same Handler. Starting playback opens LivePlayerActivity with
 * the channel play URL, after network checks that may warn or ask first on a mobile connection.
 */
package com.elnoto.utv.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.HomePageFragmentActivity;
import com.elnoto.utv.activity.HomeTabPageActivity;
import com.elnoto.utv.activity.LivePlayerActivity;
import com.elnoto.utv.adapter.HomeProgramAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.database.RemindDao;
import com.elnoto.utv.dialog.NetworkRemindDialog;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.bean.CMSEpgBean;
import com.elnoto.utv.http.bean.CMSEpgListBean;
import com.elnoto.utv.http.impl.CMSAsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.interfaces.OnActivityEventHappen;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: HomeVideoFragment
 * @Description: 首页_视频列表
 */
public class HomeVideoFragment extends VideoFragment {

    // 调试TAG
    private String TAG = "HomeVideoFragment";
    /**
     * Captured in onCreate and used for toasts, dialogs, the adapter and receiver registration, so
     * it must be set before any of those run.
     */
    private Activity mActivity;
    private FrameLayout mFragmentView;
    private ListView mVideoList;
    private HomeProgramAdapter mVideoAdapter;
    private ViewGroup mProgressContainer;
    private ViewGroup mErrorContainer;
    private ViewGroup mEmptyContainer;

    /**
     * Switches visibility between the list and the progress, error and empty containers; the error
     * view's click listener retries the fetch.
     */
    private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;

    /**
     * Created again by every startTimer call and cancelled in onStop; a cancelled java.util.Timer
     * cannot schedule again, so each onStart needs a fresh one.
     */
    private Timer mTimer;
    // 定位用的定时任务
    private TimerTask mTask;

    // 视频播放地址
    private String playUrl;

    /**
     * Read by netRemind to choose between a plain toast (false) and the dialog path used while
     * playing (true).
     */
    private boolean isPlayState = false;

    private boolean isLivePlaying = false;
    private int liveLeft = 0, liveTop = 0, liveBottom = 0, margin = 0;


    /**
     * Filled from the arguments in initData; until then it is empty, so log lines written before
     * the first load show no id.
     */
    private String channelId = "";
    /**
     * Adapter index of the program marked PROGRAM_LIVE. refreshAdapter sets it, switchProgram
     * moves it forward, and the scroll, progress and playback code all read it. It stays 0 when no
     * item is live.
     */
    private int curProgramPosition = 0;
    /**
     * Set before a fetch starts and cleared in both network callbacks, so loadFragmentData will
     * not start a second request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * A load requested before onActivityCreated is recorded here and replayed once
     * hasActivityCreated turns true.
     */
    private boolean beforCreateDoLoad = false;
    private boolean hasActivityCreated = false;

    // 切换节目
    private final int SWITCH_PROGRAM = 1;
    // 定时刷新进度条百分比
    private final int PROGRESS_CHANGING = 2;
    //  将接口的LivePayActivity关闭
    private final int LIVE_VIDEO_REMOVE = 3;
    /**
     * Message codes for mHandler; each case in handleMessage is picked by one of these values, so
     * they must stay distinct.
     */
    private final int LIVE_VIDEO_ERRORCLICK = 13;
    private final int VIDEO_PLAYER_HIDE = 4;
    private final int VIDEO_PLAYER_PAUSE = 5;
    private final int SWITCH_NET_MOBILE = 6;
    private final int LIVE_SCREEN_CHANGED = 7;

    /**
     * A new instance is registered in every onStart, and that same reference is unregistered in
     * onStop.
     */
    private UTVNetworkRemindReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending the creation time gives each instance of this fragment its own log tag, so
        // output from several channel pages can be told apart.
        TAG += System.currentTimeMillis();
        mActivity = getActivity();
    }

    /**
     * Only builds the view; data is fetched separately through loadFragmentData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        return mFragmentView;
    }

    @Override
    public void startActivityEventHappen() {
        // Registers the orientation and zone callbacks with whichever of the two host activity
        // types holds this fragment; any other host gets no listener.
        if (mActivity instanceof HomeTabPageActivity) {
            ((HomeTabPageActivity) mActivity).setOnEventHappen(onEventHappenListener);
        } else if (mActivity instanceof HomePageFragmentActivity) {
            ((HomePageFragmentActivity) mActivity).setOnEventHappen(onEventHappenListener);
        }
    }

    /**
     * @category 初始化界面
     */
    private void initView(LayoutInflater inflater) {
        // 获取视频列表容器
        mFragmentView = (FrameLayout) inflater.inflate(R.layout.fragment_home_video, null);
        // The list and three state containers are found before the manager is built, because its
        // constructor takes them all.
        mVideoList = (ListView) mFragmentView.findViewById(R.id.fragment_home_video_list);
        mProgressContainer = (ViewGroup) mFragmentView.findViewById(R.id.fragment_home_progress_container);
        mErrorContainer = (ViewGroup) mFragmentView.findViewById(R.id.fragment_home_error_container);
        mEmptyContainer = (ViewGroup) mFragmentView.findViewById(R.id.fragment_home_empty_container);

        mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
                mActivity, mVideoList, mEmptyContainer, mProgressContainer, mErrorContainer);
        mShowProgressErrorEmptyManager.setErrorLayoutResId(R.layout.error_view);
        mShowProgressErrorEmptyManager.setProgressLayoutResId(R.layout.progress_loading_view);
        mShowProgressErrorEmptyManager.setErrorViewOnClickListener(mErrorViewOnClickListener);

        // Pixel size of the program item's bottom margin, read once from resources.
        margin = getResources().getDimensionPixelSize(R.dimen.program_item_margin_bottom_12dp);

    }

    @Override
    public void loadFragmentData() {
        // 需要加个控制：当该Fragment所在Activity的onActivityCreated还未执行时，不能进行初始化
        if (!hasActivityCreated) {
            // The view or arguments may not be ready yet, so only the request is remembered here;
            // onActivityCreated calls back into this method.
            beforCreateDoLoad = true;
        } else {
            if (!isLoading) {
                // The progress view is shown and isLoading set before initData, so a repeated call
                // during the request returns without doing anything.
                mShowProgressErrorEmptyManager.showProgressView(false, false);
                isLoading = true;
                initData();
                initLive();
            }
        }
    }

    @Override
    public void stopLivePlayer() {
        removeLivePlayer();
    }

    @Override
    public void refreshProgramAdapter() {
        if (mVideoAdapter != null) {
            mVideoAdapter.refreshAdapter();
            if (mVideoList != null) {
                // Offsetting by 2 keeps two earlier programs above the live one; with
                // curProgramPosition 5 the list starts at item 3, placing the live program third.
                mVideoList.setSelectionFromTop(curProgramPosition - 2, 0);
            }
        }
    }

    /**
     * 层析界面失败或出错的点击监听事件
     */
    private ShowProgressErrorEmptyManager.ErrorViewOnClickListener mErrorViewOnClickListener
            = new ShowProgressErrorEmptyManager.ErrorViewOnClickListener() {
        @Override
        public void onErrorViewClick() {
            //点击控件时处理的动作
            mShowProgressErrorEmptyManager.showProgressView(false, false);
            // initData builds a new adapter, so a retry starts from an empty list rather than
            // adding to the old one.
            initData();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, loadFragmentData fetches at once instead of deferring.
        hasActivityCreated = true;
        if (beforCreateDoLoad) {
            loadFragmentData();
        }
    }

    /**
     * @category 初始化数据
     */
    private void initData() {
        // A new adapter is created before the request is sent, so hasLoadedData reports true even
        // while the fetch is pending or after it fails.
        mVideoAdapter = new HomeProgramAdapter(mActivity);
        // 从网络获取当前节目列表

        channelId = getArguments().getString("channelId");
        // getArguments must hold a "channelId" entry; the same key is read by getProgramId.
        Debug.LogInfo(TAG, "channel Id : " + channelId);
        // 获取数据后，刷新适配器
        CMSAsyncHttpClientImpl.getEpg(channelId, new AsyncResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                // A null bean leaves the progress view showing and only clears isLoading; the
                // error view appears only in onFailure.
                CMSEpgListBean bean = (CMSEpgListBean) result;
                if (bean != null) {
                    // One play address for the whole channel, used by startLivePlayer for any
                    // program; while it is null, startLivePlayer only redraws the progress bar.
                    playUrl = bean.getPlayUrl();
                    // 获取频道播放列表
                    List<CMSEpgBean> epgBeans = bean.getEpgList();
                    // 添加到缓存中
                    UTVGlobal.getInstance().addEpglistToCache(channelId, bean);
                    // 刷新适配器
                    refreshAdapter(epgBeans);
                }
                // 修改状态
                isLoading = false;
            }

            @Override
            public void onFailure(String failure) {
                Debug.LOG("getEpgList failure=" + failure);
                // Shows the error view, whose click runs initData again.
                mShowProgressErrorEmptyManager.showErrorView();
                isLoading = false;
            }
        });
    }

    private void initLive() {
        // Only logs; loadFragmentData calls it right after initData.
        Debug.LOG("live player is init");
    }

    /**
     * @param epgBeans 刷新适配器(Adapter)
     * @category 刷新Adapter
     */
    private void refreshAdapter(List<CMSEpgBean> epgBeans) {
        // 获取系统时间
        long curTime = System.currentTimeMillis();
        // 获取全局提醒列表
        List<RemindDao> remindList = DatabaseUtil.getInstance().getRemindList();
        // 获取缓存列表
        List<CacheDao> cacheList = DatabaseUtil.getInstance().getCacheList();
        // 获取收藏列表
        List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
        // The remind, cache and collect lists are read from the database once, before the loop,
        // and then matched against every EPG entry in list order.
        int len = epgBeans.size();
        for (int i = 0; i < len; i++) {
            CMSEpgBean epg = epgBeans.get(i);
            HomeProgramAdapter.Program program = new HomeProgramAdapter.Program();
            // 节目名称
            program.setName(epg.getProgramName());
            // 开始时间
            program.setStartTime(epg.getStarttime());
            // 节目Source ID
            program.setSourceId(epg.getSourceid());
            // 节目组图
            program.setPic(epg.getProgramPic());
            // 直播地址
            program.setPlayUrl(epg.getPlaygqUrl());
            // 下载地址
            program.setDownUrl(epg.getDownUrl());
            // 听广播地址
            program.setListenUrl(epg.getListenUrl());
            // 播放时长、结束时间
            int duration;
            // A program's length and end time come from the next entry's start time, so gaps or
            // overlaps in the feed's duration fields have no effect. For entries at 17:00 and
            // 17:30, DateUtil computes the first one's length from those two times. Only the last
            // entry uses its own duration field.
            if (i < len - 1) {
                CMSEpgBean afterEpg = epgBeans.get(i + 1);
                duration = DateUtil.getDurationFromTime(afterEpg.getStarttime(), epg.getStarttime());
                program.setTotalTime(duration + "");
                program.setEndTime(DateUtil.getTimeOfDay(epg.getStarttime(), duration));
            } else {
                program.setEndTime(DateUtil.getTimeOfDay(epg.getStarttime(), epg.getDuration()));
                program.setTotalTime(epg.getDuration());
            }
            // State is judged against one timestamp taken before the loop, so every item is
            // compared with the same instant.
            program.setPlayStateFromTime(curTime);
            if (program.getPlayState() == HomeProgramAdapter.Program.PROGRAM_LIVE) {
                // If several items count as live, the last one wins; if none does,
                // curProgramPosition keeps its earlier value.
                curProgramPosition = i;
            }

            // 设置全局提醒
            for (RemindDao remindDao : remindList) {
                // A reminder matches only when both the play time and the source id are equal, so
                // the same program at another time is not flagged.
                if (remindDao.getPlayTime().equals(program.getStartTime()) &&
                        remindDao.getSourceId().equals(program.getSourceId())) {
                    program.setRemind(true);
                }
            }

            // 设置缓存状态
            for (CacheDao cacheDao : cacheList) {
                // Cache and collect flags match on source id alone and stop at the first hit.
                if (cacheDao.getSourceid().equals(program.getSourceId())) {
                    program.setDownload(true);
                    break;
                }
            }

            // 设置收藏状态
            for (CollectDao collectDao : collectList) {
                if (collectDao.getSourceid().equals(program.getSourceId())) {
                    program.setCollect(true);
                    break;
                }
            }
            // Items are appended to the adapter created in initData, in EPG order, so adapter
            // indexes equal EPG indexes.
            mVideoAdapter.addItem(program);
        }
        Log.d(TAG, "adapter count : " + mVideoAdapter.getCount());
        // The adapter is attached only after every item is added. The state views are then hidden
        // and the list is scrolled to the live item.
        mVideoList.setAdapter(mVideoAdapter);
        mVideoAdapter.notifyDataSetChanged();
        mShowProgressErrorEmptyManager.hideAll();
        refreshList();
    }

    /**
     * Scrolls to the live program and attaches the scroll listener and the adapter's play and
     * play-back callbacks; it runs after each successful fetch.
     */
    private void refreshList() {
        // 滑动到当前播放位置
        mVideoList.setSelectionFromTop(curProgramPosition - 2, 0);
        mVideoList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A child index is a position minus the first visible position. For an off-screen
                // live row this falls outside the children, and ViewGroup.getChildAt returns null.
                View item = view.getChildAt(curProgramPosition - firstVisibleItem);
                setLivePosition(item);
            }
        });
        mVideoAdapter.setProgramLiveCallback(new HomeProgramAdapter.ProgramLiveCallback() {
            @Override
            public void play(final int position) {
                // -1：无网络，2：移动网络
                if (NetworkUtil.getNetworkState(mActivity) == NetworkUtil.NETWORK_NONE) {
                    Toast.makeText(mActivity, "网络连接失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else if (NetworkUtil.getNetworkState(mActivity) == NetworkUtil.NETWORK_MOBILE) {
                    // When both network and player reminders are on, the dialog is shown and
                    // playback starts only on onSure. With only the player reminder on, a toast is
                    // shown and playback starts. With the player reminder off, playback starts
                    // directly.
                    if (SPFSaveUtils.getSettingNetworkRemind(mActivity)
                            && SPFSaveUtils.getSettingPlayerRemind(mActivity)) {
                        // player_remind is cleared before the dialog is shown, so later plays on
                        // mobile skip the dialog and toast whatever the user picks.
                        SPFSaveUtils.putSettingInfo(mActivity, "player_remind", false);
                        NetworkRemindDialog dialog = new NetworkRemindDialog(mActivity);
                        dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {
                            @Override
                            public void onSure() {
                                startLivePlayer(position);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.show();
                    } else if (SPFSaveUtils.getSettingPlayerRemind(mActivity)) {
                        // The same flag is cleared here, so this toast appears once before the
                        // player reminder is turned on again.
                        SPFSaveUtils.putSettingInfo(mActivity, "player_remind", false);
                        Toast.makeText(mActivity, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
                        startLivePlayer(position);
                    } else {
                        startLivePlayer(position);
                    }
                } else {
                    startLivePlayer(position);
                }
            }

            @Override
            public void onCollect(int position) {
            }
        });
        mVideoAdapter.setProgramBackCallback(new HomeProgramAdapter.ProgramBackCallback() {
            @Override
            public void onPlayBack() {
                // 回看行为
                removeLivePlayer();
            }
        });
    }

    /**
     * 直播窗口的定位
     *
     * @param item
     */
    private void setLivePosition(View item) {
    }

    /**
     * 播放动作触发
     */
    private void startLivePlayer(int position) {
        // 获取播放路径

        if (playUrl != null) {
            // The URL is the channel-wide playUrl, while the title, source id, time and collect
            // extras describe the item at curProgramPosition, the one marked live.
            Intent intent = new Intent(getActivity(), LivePlayerActivity.class);
            HomeProgramAdapter.Program program = mVideoAdapter.getItem(curProgramPosition);
            program.setListen(false);

            Bundle bundle = new Bundle();
            bundle.putString("playPath", playUrl);
            bundle.putString("sourceId", program.getSourceId());
            bundle.putString("title", program.getName());
            // 截取前5位，如 17:00
            bundle.putString("time", program.getStartTime().substring(0, 5) + " - " + program.getEndTime().substring(0, 5));
            bundle.putBoolean("collect", program.isCollect());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // With no play address, the only visible effect is a refreshed progress bar.
            progressChange();
        }
    }

    private void progressChange() {
        // 如果不是当前Fragment则返回
        if (!isCurrentFragment()) {
            // Returns early when this fragment is not the current one, so hidden channel pages
            // neither broadcast nor resize views.
            return;
        }
        // 获取第一项的位置
        int firstVisibleItem = mVideoList.getFirstVisiblePosition();
        float percent;
        // 开始位置
        View curLiveView = mVideoList.getChildAt(curProgramPosition - firstVisibleItem);
        // 获取当前播放的对象
        HomeProgramAdapter.Program program = mVideoAdapter.getItem(curProgramPosition);
        // 总时长
        if (program != null) {
            // Total time is stored as a string and parsed here, so a non-numeric value throws
            // NumberFormatException. percent is elapsed over total: with total 30 and dur 12 it is
            // 0.4, and on a 1080-pixel-wide row the bar becomes 432 pixels.
            int total = Integer.parseInt(program.getTotalTime());
            int dur = DateUtil.getLastTime(program.getStartTime());
            percent = (float) dur / (float) total;
            // The broadcast and the bar update both need the live row to be on screen; when it has
            // scrolled off, nothing is sent or drawn.
            if (curLiveView != null) {
                // 广播更新直播进度
                Intent pIntent = new Intent("com.elnoto.utv.live.change");
                pIntent.putExtra("percent", percent);
                // switch=false tells receivers this is a progress update, not a move to a new
                // program.
                pIntent.putExtra("switch", false);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(pIntent);
                }
                ImageView progress = (ImageView) curLiveView.findViewById(R.id.item_program_live_progress);
                int width = curLiveView.getWidth();
                int progressWidth = (int) (width * percent);
                // Any exception while setting the width is ignored, and the bar keeps its previous
                // width.
                try {
                    progress.getLayoutParams().width = progressWidth;
                    progress.requestLayout();
                } catch (Exception e) {
                }
            }
        }
    }

    private void switchProgram() {
        // Runs only when there is an item after the current one; for the last program of the list
        // nothing changes.
        if ((curProgramPosition + 1) < mVideoAdapter.getCount()) {
            // 跳过时间已经过去的列表项
            int temp = curProgramPosition + 1;
            HomeProgramAdapter.Program tempProgram = mVideoAdapter.getItem(temp);
            // Skips programs that have already ended. When the loop stops, curProgramPosition is
            // the last ended program (at most the one before the last entry, when every remaining
            // program has ended), and both branches below move it one step on to the program now
            // airing, or to the last entry.
            while ((temp + 1) < mVideoAdapter.getCount() && !DateUtil.isBeforeTheTime(tempProgram.getEndTime(), System.currentTimeMillis())) {
                mVideoAdapter.getItem(curProgramPosition).setPlayState(HomeProgramAdapter.Program.PROGRAM_BACK);
                mVideoAdapter.getItem(curProgramPosition + 1).setPlayState(HomeProgramAdapter.Program.PROGRAM_LIVE);
                curProgramPosition = temp;
                temp++;
                tempProgram = mVideoAdapter.getItem(temp);
            }
            // In landscape the list moves one step without animation, and the broadcast carries
            // the new program's full details with switch=true so receivers can replace their info
            // bar.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 不需要动画效果，直接切换
                mVideoAdapter.getItem(curProgramPosition).setPlayState(HomeProgramAdapter.Program.PROGRAM_BACK);
                HomeProgramAdapter.Program cProgram = mVideoAdapter.getItem(curProgramPosition + 1);
                cProgram.setPlayState(HomeProgramAdapter.Program.PROGRAM_LIVE);
                mVideoAdapter.notifyDataSetChanged();
                // Advanced after both state changes, so index curProgramPosition + 1 above refers
                // to the new live item.
                curProgramPosition += 1;
                List<CollectDao> collectList = DatabaseUtil.getInstance().getCollectList();
                for (CollectDao collectDao : collectList) {
                    if (collectDao.getSourceid().equals(cProgram.getSourceId())) {
                        break;
                    }
                }
                // Keeps two earlier programs above the new live item, the same offset used after
                // loading.
                mVideoList.setSelectionFromTop(curProgramPosition - 2, 0);
                // 广播更新直播信息栏
                Intent pIntent = new Intent("com.elnoto.utv.live.change");
                pIntent.putExtra("percent", 0);
                pIntent.putExtra("switch", true);
                pIntent.putExtra("playPath", playUrl);
                pIntent.putExtra("title", cProgram.getName());
                pIntent.putExtra("sourceId", cProgram.getSourceId());
                pIntent.putExtra("time", cProgram.getStartTime().substring(0, 5) + " - " + cProgram.getEndTime().substring(0, 5));
                pIntent.putExtra("collect", cProgram.isCollect());
                if (getActivity() != null) {
                    getActivity().sendBroadcast(pIntent);
                }
            } else {
                // In portrait the list is scrolled to the old position first. The state moves one
                // step, and after a one-second background wait the list scrolls by one item height
                // over 2000 ms.
                mVideoList.setSelectionFromTop(curProgramPosition - 2, 0);
                mVideoAdapter.getItem(curProgramPosition).setPlayState(HomeProgramAdapter.Program.PROGRAM_BACK);
                curProgramPosition += 1;
                mVideoAdapter.getItem(curProgramPosition).setPlayState(HomeProgramAdapter.Program.PROGRAM_LIVE);
                mVideoAdapter.notifyDataSetChanged();
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The sleep runs on a background thread, so the one-second delay does
                            // not block the UI; onPostExecute then runs on the main thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The field is read when the delay ends, not when the task is created. No
                        // scroll happens while the live item is within the first three rows.
                        if (curProgramPosition > 2) {
                            mVideoList.smoothScrollBy(getResources().getDimensionPixelSize(R.dimen.program_item_height), 2000);
                        }
                    }
                };
                task.execute();
            }
        }

    }

    /**
     * 当前节目项的缩放动画
     */
    private void startListAnimation() {
        // Marks the current item live and plays the scale animation on its row. The row must be on
        // screen, because getChildAt returns null otherwise.
        mVideoAdapter.getItem(curProgramPosition).setPlayState(HomeProgramAdapter.Program.PROGRAM_LIVE);
        mVideoAdapter.getItem(curProgramPosition);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.live_player_scale_normal);
        // 获取position
        int firstVisibleItem = mVideoList.getFirstVisiblePosition();
        View item = mVideoList.getChildAt(curProgramPosition - firstVisibleItem);
        item.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list scrolls one item height only after the animation has ended.
                mVideoList.smoothScrollBy(getResources().getDimensionPixelSize(R.dimen.program_item_height), 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startTimer() {
        mTimer = new Timer();
        mTask = new PlayerTask();
        // The first run is immediate (delay 0), then once every 1000 ms until onStop cancels the
        // timer.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * 关闭LivePlayActivity
     */
    public void removeLivePlayer() {
    }

    /**
     * Runs on the Timer's own thread and only reads the current item, handing all view work to
     * mHandler as messages.
     */
    private class PlayerTask extends TimerTask {
        @Override
        public void run() {
            if (mVideoAdapter != null) {
                HomeProgramAdapter.Program program = mVideoAdapter.getItem(curProgramPosition);
                if (program != null) {
                    // 当前节目结束就执行切换，否则刷新进度
                    if (!DateUtil.isBeforeTheTime(program.getEndTime(), System.currentTimeMillis())) {
                        mHandler.sendEmptyMessage(SWITCH_PROGRAM);
                    } else {
                        mHandler.sendEmptyMessage(PROGRESS_CHANGING);
                    }
                }
            }
        }
    }

    /**
     * Handles the timer, receiver and orientation messages one at a time on the thread whose
     * Looper it was created with.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始程序切换
                case SWITCH_PROGRAM:
                    switchProgram();
                    break;
                case PROGRESS_CHANGING:
                    progressChange();
                    break;
                case LIVE_VIDEO_REMOVE:
                    removeLivePlayer();
                    break;
                case LIVE_VIDEO_ERRORCLICK:
                    // The old player is removed before a restart; if the restart throws, a
                    // LIVE_VIDEO_REMOVE message is queued so the player is closed instead.
                    removeLivePlayer();
                    try {
                        startLivePlayer(curProgramPosition);
                    } catch (Exception e) {
                        // 关闭播放器
                        sendEmptyMessage(LIVE_VIDEO_REMOVE);
                    }
                    break;
                case SWITCH_NET_MOBILE:
                    netRemind();
                    break;
                case LIVE_SCREEN_CHANGED:
                    liveScreenChanged();
                    break;
                default:
            }
        }
    };

    /**
     * Set by the receiver so repeated network-change broadcasts are dropped until netRemind (toast
     * paths) or the dialog's onCancel clears it. After onSure it stays true, and later broadcasts
     * are ignored.
     */
    private boolean isNetMobileRemind = false;

    /**
     * 3G/2G网络提醒
     */
    private void netRemind() {
        if (!isPlayState) {
            // Not playing: a toast only, and the flag is cleared so the next network change warns
            // again.
            Toast.makeText(mActivity, "您正在使用2G/3G网络，注意流量哦", Toast.LENGTH_SHORT).show();
            isNetMobileRemind = false;
        } else {
            // 播放视频的时候如果网络切换的话
            NetworkRemindDialog dialog = new NetworkRemindDialog(mActivity);
            // player_remind is cleared whether or not the dialog is shown below.
            SPFSaveUtils.putSettingInfo(mActivity, "player_remind", false);
            dialog.setNetworkRemindCallback(new NetworkRemindDialog.NetworkRemindCallback() {
                @Override
                public void onSure() {
                }

                @Override
                public void onCancel() {
                    // 需要停止播放
                    mHandler.sendEmptyMessage(LIVE_VIDEO_REMOVE);
                    isNetMobileRemind = false;
                }
            });
            // The dialog appears only if the network reminder setting is on; otherwise a toast is
            // shown and the flag is cleared right away.
            if (SPFSaveUtils.getSettingNetworkRemind(mActivity)) {
                dialog.show();
            } else {
                Toast.makeText(mActivity, "您正在2/3G网络下正观看视频", Toast.LENGTH_SHORT).show();
                isNetMobileRemind = false;
            }
        }
    }

    @Override
    public boolean hasLoadedData() {
        // True as soon as initData has created the adapter, even if the request is still running
        // or failed.
        return mVideoAdapter != null;
    }

    /**
     * 横竖屏切换时进行的动作
     */
    private void liveScreenChanged() {
        // The orientation is read but only a log line is written.
        int orientation = this.getResources().getConfiguration().orientation;
        Debug.LogInfo(TAG + channelId, "liveFullScreen layout be called !");
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.LogInfo(TAG, "channel : " + channelId + " ===> onStart");
        mReceiver = new UTVNetworkRemindReceiver();
        // The receiver and timer start here and are both stopped in onStop, so every onStart must
        // be matched by an onStop.
        mActivity.registerReceiver(mReceiver, mReceiver.getIntentFilter());
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.LogInfo(TAG, "channel : " + channelId + " ===> onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.LogInfo(TAG, "channel : " + channelId + " ===> onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.LogInfo(TAG, "channel : " + channelId + " ===> onStop");
        mTimer.cancel();
        // purge drops the cancelled task from the timer's queue; startTimer creates a new Timer on
        // the next onStart.
        mTimer.purge();
        // mReceiver must still be the instance registered in onStart, or unregisterReceiver throws
        // IllegalArgumentException.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.LogInfo(TAG + channelId, " ===> onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getProgramId() {
        // The channel id is this fragment's program id, read from its arguments so that it is
        // known before initData runs.
        return getArguments().getString("channelId");
    }

    class UTVNetworkRemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // getIntentFilter admits only this action; the check runs before posting
                // SWITCH_NET_MOBILE.
                if (action.equals("com.elnoto.utv.network.change")) {
                    Debug.LOG("HomePage net change to mobile");
                    // Only the first broadcast of a burst posts a message; the flag blocks the
                    // rest until it is cleared.
                    if (!isNetMobileRemind) {
                        isNetMobileRemind = true;
                        // 发送3G提醒动作
                        mHandler.sendEmptyMessage(SWITCH_NET_MOBILE);
                    }
                }
            }
        }

        public IntentFilter getIntentFilter() {
            // A new filter is built on each call; onStart uses it when it registers the receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elnoto.utv.network.change");
            return filter;
        }
    }

    // Activity界面切换时进行的回调操作
    private OnActivityEventHappen onEventHappenListener = new OnActivityEventHappen() {

        @Override
        public void onOrientationLandspace() {
            // Both orientations post the same message, so liveScreenChanged handles either
            // direction by reading the current configuration.
            Debug.LogInfo(TAG + channelId, "onOrientationLandspace");
            // 横竖屏切换
            mHandler.sendEmptyMessage(LIVE_SCREEN_CHANGED);
        }

        @Override
        public void onOrientationPortrait() {
            Debug.LogInfo(TAG + channelId, "onOrientationPortrait");
            // 横竖屏切换
            mHandler.sendEmptyMessage(LIVE_SCREEN_CHANGED);
        }

        @Override
        public void onBackPressOnLandspace() {
            // 横屏在返回键按下时的操作行为
        }

        @Override
        public void onZoneSelect() {
            // 切换到其他节目
            removeLivePlayer();
        }
    };
}
