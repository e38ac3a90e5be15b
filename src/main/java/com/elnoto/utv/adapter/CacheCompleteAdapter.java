/*
 * Backs a list of finished downloads. addItem copies each CacheDao into a Cache wrapper that adds
 * selection and edit-mode flags, and puts it at the top of the list. setOperation switches every
 * row into or out of edit mode. In edit mode a row tap toggles that row's selection and reports
 * the total and selected counts through SelectCallback. Outside edit mode a tap opens
 * CachePlayerActivity with the item's file path and name. addItem and removeItem don't redraw, so
 * callers follow them with notifyDataSetChanged.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.activity.CachePlayerActivity;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.utils.EnvironmentUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CacheCompleteAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Adapter-wide edit mode. setOperation keeps each Cache's own flag equal to it, and getView's
     * click handler checks both.
     */
    private boolean isOperation = false;
    private SelectCallback mSelectCallback;

    /**
     * Only addItem inserts here, and it always inserts a Cache, which is why every method can cast
     * elements to Cache.
     */
    private ArrayList<CacheDao> list = new ArrayList<CacheDao>();

    public CacheCompleteAdapter(Context context) {
        mContext = context;
    }

    public void setOperation(boolean isOperation) {
        // Work is done only on a real change, so setting the current mode again skips the loop and
        // the redraw. Leaving edit mode also clears every selection, so re-entering it starts with
        // nothing selected.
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
     * The item is wrapped, not stored directly, so the selection flags live on the copy. It takes
     * the current mode, so a row added during editing shows its edit button. It goes to index 0,
     * so the newest item is listed first.
     */
    public void addItem(CacheDao cacheDao) {
        Cache cahce = new Cache(cacheDao);
        cahce.setSelect(false);
        cahce.setOperation(isOperation);
        list.add(0, cahce);
    }

    /**
     * Duplicates are detected by download URL only. getDownUrl is called on each held item and on
     * the argument, so both must carry a URL.
     */
    public boolean isCacheExist(CacheDao cacheDao) {
        for (CacheDao cache : list) {
            if (cache.getDownUrl().equals(cacheDao.getDownUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Cache wrappers themselves in list order, or an empty list when nothing is
     * selected.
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
     * Removes the first element equal to the argument and returns false when none matches; the
     * view is not refreshed here.
     */
    public boolean removeItem(CacheDao cache) {
        return list.remove(cache);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CacheDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever addItem inserts at the front.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;

        final Cache cache = (Cache) getItem(position);

        String total = null;

        if (convertView != null) {

            view = convertView;

        } else {

            // No view holder is kept, so every bind repeats the findViewById lookups below.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cache_complete, null);
        }

        TextView tv_name = (TextView) view.findViewById(R.id.cache_item_complete_title);

        TextView tv_total = (TextView) view.findViewById(R.id.item_cache_complete_total);

        final ImageView img_edit = (ImageView) view.findViewById(R.id.cache_item_complete_edit_button);

        ImageView img_icon = (ImageView) view.findViewById(R.id.cache_item_complete_image_icon);

        // The size label is built from the byte count by EnvironmentUtil.getMemoryString.
        total = EnvironmentUtil.getMemoryString(cache.getTotalLength());

        tv_name.setText(cache.getName());
        tv_total.setText(total);
        ImageLoader.getInstance().displayImage(cache.getPic(), img_icon);

        if (cache.isOperation()) {
            img_edit.setVisibility(View.VISIBLE);
            if (cache.isSelect()) {
                img_edit.setBackgroundResource(R.drawable.cache_button_edit_selected);
            } else {
                img_edit.setBackgroundResource(R.drawable.cache_button_edit);
            }
        } else {
            img_edit.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this position's Cache and edit
        // button.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode only this row's button image is swapped, with no
                // notifyDataSetChanged. The callback then gets the row count and a fresh count of
                // selected rows, e.g. (5, 2).
                if (cache.isOperation()) {
                    boolean isSelect = !cache.isSelect();
                    cache.setSelect(isSelect);
                    if (isSelect) {
                        img_edit.setBackgroundResource(R.drawable.cache_button_edit_selected);
                    } else {
                        img_edit.setBackgroundResource(R.drawable.cache_button_edit);
                    }
                    if (mSelectCallback != null) {
                        mSelectCallback.onCacheSelect(getCount(), getSelectNum());
                    }
                } else {
                    // With no file path a short toast ("视频不存在") is shown instead of launching the
                    // player.
                    if (cache.getPath() == null) {
                        Toast.makeText(mContext, "视频不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isOperation) {
                            // The player receives the path and name in the "playerPath" and
                            // "playerName" extras.
                            Intent player = new Intent(mContext, CachePlayerActivity.class);
                            player.putExtra("playerPath", cache.getPath());
                            player.putExtra("playerName", cache.getName());
                            mContext.startActivity(player);
                        }
                    }

                }
            }
        });

        return view;
    }

    public void setOnSelectCallback(SelectCallback selectCallback) {
        mSelectCallback = selectCallback;
    }

    public interface SelectCallback {
        public void onCacheSelect(int total, int selectNum);
    }

    /**
     * Copy of a CacheDao made through its ten getters, plus selection and edit-mode flags that
     * exist only in this adapter.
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
}
