/*
 * Backs the list of unfinished downloads and moves each one between download states when its row
 * is tapped. Items are wrapped in Cache copies that hold selection and edit-mode flags, and edit
 * mode, select-all and the selection counts work as in the completed list. The adapter registers
 * itself with EventBus when built. Each EventBusMsgDownloadStateChanged is matched to a row by
 * source id through getPosition, then refreshItem copies it in and re-binds only that row. A tap
 * outside edit mode either fetches a missing download URL or drives UDownloadUtil through the
 * "等待中", "缓存中", "已暂停" and "下载失败" states.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.eventbus.EventBusMsgDownloadStateChanged;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.global.UDownloadUtil;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.EnvironmentUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CacheUNCompleteAdapter extends BaseAdapter {

    private Context mContext;

    private boolean isOperation = false;
    /**
     * Notified after each edit-mode tap with the total row count and the number selected.
     */
    private SelectCallback mSelectCallback;

    /**
     * Held by reference and also handed out by getCaches, so callers see and can change the same
     * rows.
     */
    private ArrayList<CacheDao> list = new ArrayList<CacheDao>();
    /**
     * refreshItem needs this to map a data position to a child view. While it is null, state
     * messages change nothing.
     */
    private ListView mListview;

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so refreshItem may change
     * views directly.
     */
    public void onEventMainThread(EventBusMsgDownloadStateChanged msg) {
        refreshItem(msg.getData());
    }

    public void setListView(ListView listView) {
        mListview = listView;
    }

    /**
     * A message whose source id isn't in the list (position -1) changes nothing. Otherwise the
     * held object's fields are overwritten in place rather than the element being replaced, so the
     * Cache wrapper keeps its selection and edit flags. Example: with first visible position 3 and
     * the item at position 5, child 2 is re-bound.
     */
    public void refreshItem(CacheDao _cacheDao) {
        int position = getPosition(_cacheDao.getSourceid());
        // 获取当前可视的第一条数据项的位置
        if (mListview != null) {
            int nVisiblePos = mListview.getFirstVisiblePosition();
            // Every row held is updated; only an on-screen row has a child to re-bind.
            if (position >= 0) {
                View view = mListview.getChildAt(position - nVisiblePos);
                CacheDao cacheDao = list.get(position);
                cacheDao.setState(_cacheDao.getState());
                cacheDao.setCurPosition(_cacheDao.getCurPosition());
                cacheDao.setId(_cacheDao.getId());
                cacheDao.setName(_cacheDao.getName());
                cacheDao.setPath(_cacheDao.getPath());
                cacheDao.setPic(_cacheDao.getPic());
                cacheDao.setPrecent(_cacheDao.getPercent());
                cacheDao.setSourceid(_cacheDao.getSourceid());
                cacheDao.setTotalLength(_cacheDao.getTotalLength());
                cacheDao.setDownUrl(_cacheDao.getDownUrl());
                // When the child exists, getView reuses it, so the parent argument is never
                // needed. If the row is outside the visible range, getChildAt yields null and
                // getView inflates a detached view that is discarded.
                getView(position, view, null);
            }
        }
    }

    /**
     * Linear scan that calls equals on the argument, so list items with a null source id never
     * match. Returns the first matching index, or -1.
     */
    public int getPosition(String sourceid) {
        for (int i = 0; i < list.size(); i++) {
            if (sourceid.equals(list.get(i).getSourceid())) {
                return i;
            }
        }
        return -1;
    }

    public CacheUNCompleteAdapter(Context context) {
        mContext = context;
        // State messages can arrive from the moment the adapter exists. refreshItem ignores them
        // until setListView has been called.
        EventBus.getDefault().register(this);
    }

    public void setOperation(boolean isOperation) {
        // Runs only on a real mode change. Leaving edit mode also clears every selection.
        if (this.isOperation != isOperation) {
            this.isOperation = isOperation;
            if (isOperation) {
                for (CacheDao cache : list) {
                    Cache temp = (Cache) cache;
                    temp.setOperation(true);
                }
            } else {
                for (CacheDao cache : list) {
                    Cache temp = (Cache) cache;
                    temp.setOperation(false);
                    temp.setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectAll() {
        for (CacheDao cache : list) {
            Cache item = (Cache) cache;
            item.setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void cleanSelectAll() {
        for (CacheDao cache : list) {
            Cache item = (Cache) cache;
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public int getSelectNum() {
        int i = 0;
        for (CacheDao cache : list) {
            Cache item = (Cache) cache;
            if (item.isSelect()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Selected wrappers in list order. When nothing is selected the result is an empty list, not
     * null, unlike getWaitList.
     */
    public ArrayList<CacheDao> getSelectCaches() {
        ArrayList<CacheDao> retList = new ArrayList<CacheDao>();
        for (CacheDao cache : list) {
            Cache item = (Cache) cache;
            if (item.isSelect()) {
                retList.add(item);
            }
        }
        return retList;
    }

    /**
     * Collects the items whose state is "等待中", in list order. When there are none it returns null,
     * not an empty list, so callers must check for null.
     */
    public ArrayList<CacheDao> getWaitList() {
        ArrayList<CacheDao> waitList = new ArrayList<CacheDao>();
        for (CacheDao cacheDao : list) {
            if ("等待中".equals(cacheDao.getState())) {
                waitList.add(cacheDao);
            }
        }
        if (waitList.size() <= 0) {
            waitList = null;
        }
        return waitList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<CacheDao> getCaches() {
        return list;
    }

    /**
     * Appended at the end, so rows keep the order they were added in; selection starts cleared.
     */
    public void addItem(CacheDao cacheDao) {
        Cache cahce = new Cache(cacheDao);
        cahce.setSelect(false);
        list.add(cahce);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CacheDao getItem(int position) {
        return list.get(position);
    }

    /**
     * Finds an item by download URL, skipping items that have none; returns null when nothing
     * matches.
     */
    public CacheDao getItem(String url) {
        for (CacheDao cache : list) {
            if (cache.getDownUrl() != null && cache.getDownUrl().equals(url)) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Removes the first equal element and reports whether one was found; no redraw happens here.
     */
    public boolean removeItem(CacheDao cache) {
        return list.remove(cache);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public void setOnSelectCallback(SelectCallback selectCallback) {
        mSelectCallback = selectCallback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        final Cache cache = (Cache) getItem(position);
        String total = null;
        String progress = null;
        final CacheHolder clickHolder;
        // A recycled view carries the CacheHolder stored as its tag when it was inflated, so the
        // lookups below run once per inflated view.
        if (convertView != null) {

            view = convertView;
            clickHolder = (CacheHolder) view.getTag();

        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.item_cache_uncomplete, null);

            CacheHolder holder = new CacheHolder();

            holder.cache_container = (LinearLayout) view.findViewById(R.id.cache_item_uncomplete_container);
            holder.img_edit = (ImageView) view.findViewById(R.id.cache_item_uncomplete_edit_button);
            holder.img_icon = (ImageView) view.findViewById(R.id.cache_item_uncomplete_image_icon);
            holder.img_progress = (ImageView) view.findViewById(R.id.item_cache_uncomplete_progressbar);
            holder.img_state = (ImageView) view.findViewById(R.id.cache_item_image_state);
            holder.tv_cur = (TextView) view.findViewById(R.id.item_cache_uncomplete_current);
            holder.tv_total = (TextView) view.findViewById(R.id.item_cache_uncomplete_total);
            holder.tv_name = (TextView) view.findViewById(R.id.cache_item_playname);
            holder.tv_state = (TextView) view.findViewById(R.id.item_cache_uncomplete_state);

            view.setTag(holder);
            clickHolder = holder;
        }

        // Paused, failed and waiting rows show the start icon, and downloading rows show the pause
        // icon. The tap handler below uses the same pairing when it changes state.
        if (cache.getState().equals("已暂停")) {
            clickHolder.img_state.setVisibility(View.VISIBLE);
            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_start);
        } else if (cache.getState().equals("缓存中")) {
            clickHolder.img_state.setVisibility(View.VISIBLE);
            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_pause);
        } else if (cache.getState().equals("下载失败")) {
            clickHolder.img_state.setVisibility(View.VISIBLE);
            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_start);
        } else if (cache.getState().equals("等待中")) {
            clickHolder.img_state.setVisibility(View.VISIBLE);
            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_start);
        }

        // The bar's full width comes from a dimension resource, and the fill is scaled by the
        // percent. Example: a 390-pixel width at 40 percent gives 3.9 × 40 = 156 pixels after the
        // int cast.
        int progress_width = mContext.getResources().getDimensionPixelSize(R.dimen.cache_item_image_width_130dp);

        int progress_value = (int) ((progress_width / 100.0f) * cache.getPercent());

        total = EnvironmentUtil.getMemoryString(cache.getTotalLength());
        progress = EnvironmentUtil.getMemoryString(cache.getCurPosition());

        // The icon's tag remembers the last picture loaded into it. Frequent re-binds from
        // refreshItem therefore don't restart the load for the same picture.
        if (clickHolder.img_icon.getTag() == null || !clickHolder.img_icon.getTag().equals(cache.getPic())) {
            ImageLoader.getInstance().displayImage(cache.getPic(), clickHolder.img_icon);
            clickHolder.img_icon.setTag(cache.getPic());
        }
        // The cast expects the bar's parent to be a FrameLayout. Changing the width on the
        // existing params takes effect only after requestLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clickHolder.img_progress.getLayoutParams();
        layoutParams.width = progress_value;
        clickHolder.img_progress.requestLayout();

        clickHolder.tv_name.setText(cache.getName());
        clickHolder.tv_total.setText(total);
        clickHolder.tv_cur.setText(progress);
        // While downloading, the state text shows the percent, e.g. "40%"; any other state shows
        // its own label.
        if (cache.getState().equals("缓存中")) {
            clickHolder.tv_state.setText(cache.getPercent() + "%");
        } else {
            clickHolder.tv_state.setText(cache.getState());
        }

        if (cache.isOperation()) {
            clickHolder.img_edit.setVisibility(View.VISIBLE);
            if (cache.isSelect()) {
                clickHolder.img_edit.setBackgroundResource(R.drawable.cache_button_edit_selected);
            } else {
                clickHolder.img_edit.setBackgroundResource(R.drawable.cache_button_edit);
            }
        } else {
            clickHolder.img_edit.setVisibility(View.GONE);
        }

        // The listener goes on the container, not the whole row, and is replaced on every bind so
        // it acts on the Cache at this position.
        clickHolder.cache_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode toggles the selection, swaps only this row's button image, then
                // reports the counts as (total, selected).
                if (cache.isOperation()) {
                    Debug.LOG("cache opertaoin state click!");
                    boolean isSelect = !cache.isSelect();
                    cache.setSelect(isSelect);
                    if (isSelect) {
                        clickHolder.img_edit.setBackgroundResource(R.drawable.cache_button_edit_selected);
                    } else {
                        clickHolder.img_edit.setBackgroundResource(R.drawable.cache_button_edit);
                    }
                    if (mSelectCallback != null) {
                        mSelectCallback.onCacheSelect(getCount(), getSelectNum());
                    }
                } else {

                    // With no URL yet, the URL is fetched first. onStart marks the item
                    // downloading and saves it before any result arrives. onSuccess stores the URL
                    // and picture, saves, then queues the download. An empty URL in the result
                    // is handled as a failure. onFailure saves the failed state and posts
                    // a state message, which refreshItem turns into a row update.
                    if (TextUtils.isEmpty(cache.getDownUrl())) {
                        // 首先发起请求去获取视频的下载地址
                        AsyncHttpClientImpl.getVedio(cache.getSourceid(), new AsyncResultCallback() {

                            @Override
                            public void onStart() {
                                // 首先更改数据库里缓存对象的状态
                                cache.setState("缓存中");
                                // 更新数据库
                                DatabaseUtil.getInstance().updateCache(cache);
                                // The label shows the state text here, not a percent, until the
                                // row is bound again.
                                clickHolder.tv_state.setText(cache.getState());

                            }

                            @Override
                            public void onSuccess(Object result) {
                                // 这里的内容是存在地址的，更改url,
                                // 接下来就提交下载队列进行下载
                                VedioBean vedioBean = (VedioBean) result;
                                // 更改url,并且添加到系统
                                String url = vedioBean.getUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    cache.setDownUrl(url);
                                    cache.setPic(vedioBean.getPic());
                                    DatabaseUtil.getInstance().updateCache(cache);
                                    // The database row already has the new URL and picture before
                                    // UDownloadUtil.waitOrStartDownload receives the item.
                                    UDownloadUtil.waitOrStartDownload(cache);
                                } else {
                                    onFailure("");
                                }
                            }

                            @Override
                            public void onFailure(String failure) {
                                // 首先更改数据库里缓存对象的状态,然后更新UI
                                cache.setState("下载失败");
                                // 首先更新本地数据库
                                DatabaseUtil.getInstance().updateCache(cache);
                                // 改变UI状态
                                EventBus.getDefault().post(new EventBusMsgDownloadStateChanged(cache, "下载失败"));
                            }
                        });
                    } else {
                        // 地址存在，可以直接启动下载，应该先判断是否在下载，在进行下载操作
                        Log.d("wufl", "onClickDownloadTask " + cache.getName());
                        // Failed and paused items resume through continueDownload, while waiting
                        // items go through startDonwload. Each branch changes the row's label and
                        // icon at once, without waiting for a state message. None of these
                        // branches calls updateCache, and a tap on an item in any other state does
                        // nothing.
                        if ("下载失败".equals(cache.getState())) {
                            Log.d("wufl", "onClickDownloadTask old state CacheDao.FAIL" + cache.getName());
                            cache.setState("缓存中");
                            clickHolder.tv_state.setText(cache.getPercent() + "%");
                            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_pause);
                            // 继续下载
                            UDownloadUtil.continueDownload(cache);

                        } else if ("已暂停".equals(cache.getState())) {
                            Log.d("wufl", "onClickDownloadTask old state CacheDao.PAUSE" + cache.getName());
                            cache.setState("缓存中");
                            clickHolder.tv_state.setText(cache.getPercent() + "%");
                            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_pause);
                            // 继续下载
                            UDownloadUtil.continueDownload(cache);
                        } else if ("缓存中".equals(cache.getState())) {
                            // Tapping a downloading item pauses it. This is the only transition
                            // here that switches to the start icon.
                            Log.d("wufl", "onClickDownloadTask old state CacheDao.DOWNLOAD" + cache.getName());
                            // 此时为下载状态，点击后改为暂停，
                            cache.setState("已暂停");
                            clickHolder.tv_state.setText("已暂停");
                            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_start);
                            // 暂停下载
                            UDownloadUtil.pauseDownload(cache);

                        } else if ("等待中".equals(cache.getState())) {
                            Log.d("wufl", "onClickDownloadTask old state CacheDao.WAIT" + cache.getName());
                            // 此时为等待状态，点击后改为下载，并立即执行
                            cache.setState("缓存中");
                            clickHolder.tv_state.setText(cache.getPercent() + "%");
                            clickHolder.img_state.setImageResource(R.drawable.cache_list_button_pause);
                            // 开始下载
                            UDownloadUtil.startDonwload(cache);

                        }
                    }
                }
            }
        });

        return view;
    }

    public interface SelectCallback {
        public void onCacheSelect(int total, int selectNum);
    }

    /**
     * Views looked up once per inflated row and kept as the row's tag. The click handler captures
     * the same holder.
     */
    class CacheHolder {

        LinearLayout cache_container;

        ImageView img_icon;

        TextView tv_name;

        ImageView img_state;

        TextView tv_state;

        ImageView img_progress;

        TextView tv_total;

        TextView tv_cur;

        ImageView img_edit;
    }

    /**
     * The same wrapper as in the completed list: a getter-by-getter copy plus selection and
     * edit-mode flags.
     */
    class Cache extends CacheDao {

        private boolean isSelect;

        private boolean isOperation;

        public Cache() {
            super();
        }

        public Cache(CacheDao dao) {
            setId(dao.getId());
            setPic(dao.getPic());
            setName(dao.getName());
            setPath(dao.getPath());
            setState(dao.getState());
            setCurPosition(dao.getCurPosition());
            setTotalLength(dao.getTotalLength());
            setPrecent(dao.getPercent());
            setDownUrl(dao.getDownUrl());
            setSourceid(dao.getSourceid());
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public boolean isOperation() {
            return isOperation;
        }

        public void setOperation(boolean isOperation) {
            this.isOperation = isOperation;
        }
    }

    public interface DownloadCallback {
        public void onStart();

        public void onPause();

        public void onContinue();
    }

}
