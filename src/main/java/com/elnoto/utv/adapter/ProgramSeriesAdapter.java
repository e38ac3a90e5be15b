/*
 * Feeds a list of episode entries to an AdapterView and draws each row with one of two layouts,
 * chosen by the mode set at construction. Entries are appended with addItem and read back by
 * position. The controller layout gets no episode data bound to it. The fragment layout shows the
 * episode number and a marker for new episodes.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoto.utv.R;

import java.util.ArrayList;

/**
 * 节目集数列表适配器
 */
public class ProgramSeriesAdapter extends BaseAdapter {
	/*节目集数显示控制界面*/
	public static final int STATE_CONTROLLER = 1;
	/*节目集数显示子界面*/
	public static final int STATE_FRAGMENT = 2;
	/**
	 * Mode that getView switches on; the one-argument constructor leaves it at STATE_CONTROLLER.
	 */
	private int mState = STATE_CONTROLLER;
	
	private ArrayList<Series> list = new ArrayList<ProgramSeriesAdapter.Series>();
	private Context mContext;
	
	public ProgramSeriesAdapter(Context context) {
		mContext = context;
	}
	
	public ProgramSeriesAdapter(Context context, int state) {
		this.mContext = context;
		this.mState = state;
	}
	
	public void addItem(Series entry) {
		list.add(entry);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Series getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null, and is returned as null, when mState is neither STATE_CONTROLLER nor
		// STATE_FRAGMENT.
		FrameLayout view = null;
		Series series = getItem(position);
		if(mState == STATE_CONTROLLER) {
			view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.item_player_program_controller_series, null);
		} else if(mState == STATE_FRAGMENT) {
			view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.item_player_program_series, null);
			TextView textview = (TextView) view.findViewById(R.id.item_player_program_series_num);
			ImageView imageView = (ImageView) view.findViewById(R.id.item_player_program_series_new);
			textview.setText(series.getProgramNum());
			// Only switches the marker on; for an entry that is not new, the marker is left as the
			// layout inflated it.
			if(series.isNew()) {
				imageView.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	
	/**
	 * Holder for one episode: its number as text and whether it is flagged new.
	 */
	public static class Series {
		private boolean isNew;
		private String programNum;
		
		public String getProgramNum() {
			return programNum;
		}
		
		public void setProgramNum(String programNum) {
			this.programNum = programNum;
		}
		
		public boolean isNew() {
			return isNew;
		}
		
		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}
	}
	
}
