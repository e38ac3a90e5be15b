/*
 * Shows a list of text blocks, each a Read whose info is rendered as HTML and whose optional title
 * replaces a header block; addItem appends in display order.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoto.utv.R;

import java.util.ArrayList;

public class ProgramReadAdapter extends BaseAdapter{

	/**
	 * Plain data holder; info is rendered as HTML markup, while title is shown as plain text.
	 */
	public static class Read {
		private String info;
		private String title;

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
	
	private ArrayList<Read> list = new ArrayList<Read>();
	private Context mContext;
	
	public ProgramReadAdapter(Context context){
		mContext = context;
	}
	
	public void addItem(Read read){
		list.add(read);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Read getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Read read = getItem(position);
		// convertView is not used, so each call inflates and fills a new row.
		LinearLayout normal_layout = (LinearLayout) LayoutInflater.from(
				mContext).inflate(R.layout.item_player_program_read, null);
		TextView normal_info = (TextView) normal_layout
				.findViewById(R.id.item_player_program_read_info);
		// Html.fromHtml interprets tags in info, so markup in the text changes the displayed
		// formatting.
		normal_info.setText(Html.fromHtml(read.getInfo()));
		// A non-null title hides the block with id item_player_program_read_global and shows the
		// title text in its place; with a null title the layout's own visibilities stay.
		if (read.getTitle() != null) {
			LinearLayout title_layout = (LinearLayout) normal_layout
					.findViewById(R.id.item_player_program_read_global);
			TextView title_info = (TextView) normal_layout
					.findViewById(R.id.item_player_program_read_title);
			title_info.setText(read.getTitle());
			title_layout.setVisibility(View.GONE);
			title_info.setVisibility(View.VISIBLE);
		}
		return normal_layout;
	}

	

	
	
}
