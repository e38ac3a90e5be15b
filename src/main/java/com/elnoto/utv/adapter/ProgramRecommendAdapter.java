/*
 * Lists recommended programs as rows with a name, a picture and a playing marker. Items are
 * appended with addItem. Tapping a row's picture marks that item as playing, clears the mark on
 * all others, refreshes the list and passes the item's name, source id and URLs to the
 * RecommendPlayCallback.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoto.utv.R;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProgramRecommendAdapter extends BaseAdapter{

	/**
	 * Row data; getView reads isPlaying to show the playing marker and reads name and pic for
	 * display.
	 */
	public static class Recommend {
		private String name;
		private String sourceId;
		private String pic;
		private String url;
		private String donwUrl;
		private String listenUrl;
		private boolean isDownload;
		private boolean isCollect;
		private boolean isPlaying;
		private boolean isConnect;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDonwUrl() {
			return donwUrl;
		}
		public void setDonwUrl(String donwUrl) {
			this.donwUrl = donwUrl;
		}
		public String getListenUrl() {
			return listenUrl;
		}
		public void setListenUrl(String listenUrl) {
			this.listenUrl = listenUrl;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public String getSourceId() {
			return sourceId;
		}
		public void setSourceId(String sourceId) {
			this.sourceId = sourceId;
		}
		public boolean isDownload() {
			return isDownload;
		}
		public void setDownload(boolean isDownload) {
			this.isDownload = isDownload;
		}
		public boolean isCollect() {
			return isCollect;
		}
		public void setCollect(boolean isCollect) {
			this.isCollect = isCollect;
		}
		public boolean isPlaying() {
			return isPlaying;
		}
		public void setPlaying(boolean isPlaying) {
			this.isPlaying = isPlaying;
		}
		public boolean isConnect() {
			return isConnect;
		}
		public void setConnect(boolean isConnect) {
			this.isConnect = isConnect;
		}
		
	}
	
	/**
	 * Receives the tapped item's fields in this order; downUrl is filled from getDonwUrl.
	 */
	public static interface RecommendPlayCallback{
		public void onPlay(String name,String sourceId,String url,String pic,String downUrl,String listenUrl);
	}
	
	class RecommendHolder{
		TextView tv_name;
		ImageView img_icon;
		ImageView img_playing;

	}

	/**
	 * Backing list, appended by addItem and handed out as-is by getRecommends.
	 */
	private ArrayList<Recommend> list = new ArrayList<Recommend>();
	private Context mContext;
	private RecommendPlayCallback mRecommendPlayCallback;

	public ProgramRecommendAdapter(Context context) {
		mContext = context;
	}

	public void addItem(Recommend recommend) {
		list.add(recommend);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Recommend getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes made through it alter what the
	 * adapter shows; call notifyDataSetChanged afterwards.
	 */
	public ArrayList<Recommend> getRecommends(){
		return list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Recommend model = getItem(position);
		RecommendHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_player_program_recommend, null);
			holder = new RecommendHolder();
			holder.tv_name = (TextView) view
					.findViewById(R.id.recommend_item_text_name);
			holder.img_icon = (ImageView) view
					.findViewById(R.id.recommend_item_image_icon);
			holder.img_playing = (ImageView)view
					.findViewById(R.id.recommend_item_image_playing);
			view.setTag(holder);
		} else {
			holder = (RecommendHolder) view.getTag();
		}
		holder.tv_name.setText(model.getName());
		// The picture is requested on every bind; no tag check skips repeat loads here.
		try {
			ImageLoader.getInstance().displayImage(model.getPic(),
					holder.img_icon);
		} catch (Exception e) {
			System.gc();
		}
		// INVISIBLE rather than GONE keeps the marker's space, so a row's layout does not shift
		// when the playing item changes.
		if(model.isPlaying()){
			holder.img_playing.setVisibility(View.VISIBLE);
		}else{
			holder.img_playing.setVisibility(View.INVISIBLE);
		}
		
		// Only the picture is clickable, not the whole row. Tapping the item that is already
		// playing does nothing. Otherwise, with A playing and B idle, tapping B clears A, marks B,
		// redraws both markers and then calls onPlay with B's fields.
		holder.img_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!model.isPlaying()){
					for(Recommend r : list){
						r.setPlaying(false);
					}
					model.setPlaying(true);
					notifyDataSetChanged();
					if(mRecommendPlayCallback!=null){
						mRecommendPlayCallback.onPlay(model.getName(), model.getSourceId(), model.getUrl(), model.getPic(), model.getDonwUrl(), model.getListenUrl());
					}
				}
			}
		});
		return view;
	}
	
	private void getIconUrl(final Recommend recommend,final ImageView icon){
		if(!recommend.isConnect()){
			if(recommend.getSourceId()!=null){
				recommend.setConnect(true);
				AsyncHttpClientImpl.getVedio(recommend.getSourceId(), new AsyncResultCallback() {
					
					@Override
					public void onSuccess(Object object) {
						VedioBean bean = (VedioBean)object;
						recommend.setUrl(bean.getUrl());
						recommend.setPic(bean.getPic());
						Log.d("ICON_URL",recommend.getPic());
						ImageLoader.getInstance().displayImage(recommend.getPic(),icon);
						icon.setTag(bean.getPic());
					}
					
					@Override
					public void onStart() {
						
					}

					@Override
					public void onFailure(String msg) {
						
					}
				});
			}
		}
	}

	/**
	 * With no callback set, a tap still moves the playing mark but notifies no one.
	 */
	public void setRecommendPlayCallback(RecommendPlayCallback callback){
		mRecommendPlayCallback = callback;
	}
}
