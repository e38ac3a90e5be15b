/*
 * Shows a two-column grid of programs related to the one whose id comes in the "programId"
 * argument. onCreateView builds the views and a progress/error/empty manager, then requests
 * related programs; each result becomes a Recommend item, marked downloaded or collected by
 * matching its source id against the cache and collect lists, and is added to a fresh adapter. The
 * adapter is attached to the grid only when mHandler receives GET_VIDEO_SUCCESS. Taps on an item
 * pass through mRecommendPlayCallback to the PlayCallback the host set. A second path, initData
 * with getVideo, builds items from the current channel's EPG and fills in each item's url and
 * picture one after another, guarded by isDestory.
 */
package com.elnoto.utv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ProgramRecommendAdapter;
import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.global.VideoInfo;
import com.elnoto.utv.http.bean.CMSProgramBean;
import com.elnoto.utv.http.bean.CMSProgramListBean;
import com.elnoto.utv.http.bean.EpgBean;
import com.elnoto.utv.http.bean.EpgListBean;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.CMSAsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;

import java.util.ArrayList;
import java.util.List;

public class ProgramRecommendFragment extends Fragment {

	/**
	 * Set in onDestroyView; the EPG and video callbacks check it so a late response does not touch
	 * views that are already gone.
	 */
	private boolean isDestory = false;
	private PlayCallback mPlayCallback;
	GridView mRecommendlist;
	private ProgramRecommendAdapter adapter;

    private ViewGroup mContentContainer;
    ViewGroup mProgressContainer;
    private ViewGroup mErrorContainer;
    private ViewGroup mEmptyContainer;

    private ShowProgressErrorEmptyManager.ErrorViewOnClickListener mErrorViewOnClickListener;

    ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;

    /**
     * Message codes for mHandler; success attaches the adapter and hides all status views, failure
     * shows the error view.
     */
    private final int GET_VIDEO_SUCCESS = 1;
    private final int GET_VIDEO_FAILURE = 2;

	/**
	 * Built with the looper of the thread that creates the fragment, so messages sent from the
	 * request callbacks are handled on that thread.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case GET_VIDEO_SUCCESS:
				// Attaching the adapter here rather than in initView keeps the grid empty until
				// every item has been added.
				mRecommendlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
            	mShowProgressErrorEmptyManager.hideAll();
				break;
			case GET_VIDEO_FAILURE:
				mShowProgressErrorEmptyManager.showErrorView();
				break;
			default:break;
			}
    	};
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.LOG("ProgramRecommendFragment : onCreateView");
		Debug.LOG("adapter count : " + (adapter == null ? "0" : String.valueOf(adapter.getCount())));
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_program_list, null);
		
		initView(view);
		// Runs on every onCreateView, so each new view starts a new request with a new adapter.
		initRecommendData();
		return view;
	}

	private void initView(View view) {
		mContentContainer  = (ViewGroup) view.findViewById(R.id.fragment_program_list_container);
		mRecommendlist = (GridView) view.findViewById(R.id.fragment_program_list);
		mRecommendlist.setNumColumns(2);
		mRecommendlist.setVisibility(View.VISIBLE);
		mRecommendlist.setHorizontalSpacing(getActivity().getResources()
                .getDimensionPixelSize(R.dimen.player_program_fragment_list_margin_12dp));
		mRecommendlist.setVerticalSpacing(getActivity().getResources()
                .getDimensionPixelSize(R.dimen.player_program_fragment_list_margin_12dp));
		mEmptyContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_empty_container);
		mProgressContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_progress_container);
		mErrorContainer = (ViewGroup) view.findViewById(R.id.fragment_program_list_error_container);

		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
                getActivity(),mContentContainer, 
                mEmptyContainer, mProgressContainer, 
                mErrorContainer);
		mShowProgressErrorEmptyManager.setErrorLayoutResId(R.layout.error_view_forwhrite_background);
		mShowProgressErrorEmptyManager.setProgressLayoutResId(R.layout.progress_loading_view_forwhrite_background);
		mShowProgressErrorEmptyManager.setEmptyLayoutResId(R.layout.empty_view);
		// The progress view is shown before the first request is sent.
		mShowProgressErrorEmptyManager.showProgressView(false, false);
		// A tap on the error view shows progress again and repeats the whole related-programs
		// request.
		mShowProgressErrorEmptyManager.setErrorViewOnClickListener(new ShowProgressErrorEmptyManager.ErrorViewOnClickListener() {
            @Override
            public void onErrorViewClick() {
                mShowProgressErrorEmptyManager.showProgressView(false, false);
                initRecommendData();
            }
        });
	}

	/**
	 * A new adapter is built on each call, so a retry drops items from an earlier attempt. The
	 * fragment must have an arguments Bundle; a missing or empty "programId" shows the empty view
	 * and sends no request.
	 */
	private void initRecommendData(){
		adapter  = new ProgramRecommendAdapter(getActivity());
		adapter.setRecommendPlayCallback(mRecommendPlayCallback);

		final String programId = getArguments().getString("programId");
		if(TextUtils.isEmpty(programId)){
			mShowProgressErrorEmptyManager.showEmptyView();
		}else{
			CMSAsyncHttpClientImpl.getRelatedPrograms(programId, new AsyncResultCallback(){
				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(Object result) {
					CMSProgramListBean list = (CMSProgramListBean)result;
					// A null or empty program list shows the empty view and the adapter is never
					// attached.
					if(list.getPrograms() == null || list.getPrograms().size() <= 0){
						mShowProgressErrorEmptyManager.showEmptyView();
						return ;
					}
					
					List<CMSProgramBean> programs = list.getPrograms();
					for (CMSProgramBean program : programs) {
						// The cache and collect lists are read from the database again for every
						// program in the response.
						ArrayList<CacheDao> caches = (ArrayList<CacheDao>) DatabaseUtil.getInstance().getCacheList();
						ArrayList<CollectDao> collects = (ArrayList<CollectDao>) DatabaseUtil.getInstance().getCollectList();
						
						ProgramRecommendAdapter.Recommend re = new ProgramRecommendAdapter.Recommend();
						re.setName(program.getProgramName());
						re.setSourceId(program.getSourceid());
						re.setUrl(program.getPlaygqUrl());
						re.setPic(program.getProgramPic());
						re.setDonwUrl(program.getDownUrl());
						re.setListenUrl(program.getListenUrl());
						Debug.LOG("pic : " + program.getProgramPic());
						
						// Matching is by exact source id with equals; the first match sets the
						// flag and ends the scan.
						for (CacheDao c : caches) {
							if(c.getSourceid().equals(re.getSourceId())){
								re.setDownload(true);
								break;
							}
						}
						for (CollectDao c : collects) {
							if(c.getSourceid().equals(re.getSourceId())){
								re.setCollect(true);
								break;
							}
						}
						
						adapter.addItem(re);
					}
					
					// Sent only after every program has been added, so the grid is filled in one
					// step.
					mHandler.sendEmptyMessage(GET_VIDEO_SUCCESS);
				}

				@Override
				public void onFailure(String error) {
					// A failed request shows the error view, whose tap loads again.
					mShowProgressErrorEmptyManager.showErrorView();
				}
				
			});
		}
	}
	
	/**
	 * Builds items from the EPG of UTVGlobal's current channel, capped at 20: an EPG of 35 entries
	 * gives items 0 to 19, one of 5 entries gives 5. An empty channel id shows the empty view and
	 * sends no request.
	 */
	private void initData() {
	    adapter = new ProgramRecommendAdapter(getActivity());
        adapter.setRecommendPlayCallback(mRecommendPlayCallback);

		String channelId = UTVGlobal.getInstance().ChannelId;
		if(TextUtils.isEmpty(channelId)){
		    mShowProgressErrorEmptyManager.showEmptyView();
			return;
		}

		AsyncHttpClientImpl.getEpgList(channelId, new AsyncResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object result) {
				if(!isDestory){
					EpgListBean bean = (EpgListBean) result;
					if (bean != null) {
						ArrayList<CacheDao> caches = (ArrayList<CacheDao>) DatabaseUtil.getInstance().getCacheList();
						ArrayList<CollectDao> collects = (ArrayList<CollectDao>) DatabaseUtil.getInstance().getCollectList();
						List<EpgBean> epgBeans = bean.getEpgList();
						for (int i = 0; i < 20 && i < epgBeans.size(); i++) {
							EpgBean epgBean = epgBeans.get(i);
							ProgramRecommendAdapter.Recommend re = new ProgramRecommendAdapter.Recommend();
							re.setName(epgBean.getName());
							re.setSourceId(epgBean.getSourceid());
							
							for (CacheDao c : caches) {
								if(c.getSourceid().equals(re.getSourceId())){
									re.setDownload(true);
									break;
								}
							}
							
							for (CollectDao c : collects) {
								if(c.getSourceid().equals(re.getSourceId())){
									re.setCollect(true);
									break;
								}
							}
							
							adapter.addItem(re);
						}
					}
					
					// Zero items, from a null bean or an empty EPG, shows the empty view;
					// otherwise url and picture lookup starts at item 0.
					if(adapter.getCount() > 0){
						getVideoList(adapter.getRecommends()); 
					}else{
					    mShowProgressErrorEmptyManager.showEmptyView();
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if(isDestory){
					return;
				}
				Debug.LOG("getEpgList failure=" + error);
				mShowProgressErrorEmptyManager.showErrorView();
			}
		});
	}

	/**
	 * Expects a non-empty list; initData calls it only when the adapter holds at least one item.
	 */
	private void getVideoList(final ArrayList<ProgramRecommendAdapter.Recommend> list) {
		getVideo(list.get(0), 0);
	}
	
	// Resolves url and picture for each item in turn (pool first, then network) before showing the list
	private void getVideo(final ProgramRecommendAdapter.Recommend recommend, final int index){
		// index is the item's position in the adapter; once index reaches getCount() - 1, success
		// is sent, otherwise the next item is looked up. With 3 items, indexes 0 and 1 move on and
		// index 2 (2 >= 2) sends success. A pool hit continues at once without a request.
		VideoInfo vp = UTVGlobal.getInstance().getEPGFromPool(recommend.getSourceId());
		if(vp != null){
			if(!isDestory){
				recommend.setUrl(vp.getUrl());
				recommend.setPic(vp.getPic());
				if(index >= adapter.getCount() - 1){
					mHandler.sendEmptyMessage(GET_VIDEO_SUCCESS);
				}else{
					getVideo(adapter.getItem(index + 1), index + 1);
				}
			}
		}else{
			AsyncHttpClientImpl.getVedio(recommend.getSourceId(), new AsyncResultCallback() {
				
				@Override
				public void onStart() {}
				
				@Override
				public void onSuccess(Object result) {
					if(!isDestory){
						VedioBean vedio = (VedioBean)result;
						recommend.setUrl(vedio.getUrl());
						recommend.setPic(vedio.getPic());
						// The result is stored in the global pool under its source id, so later
						// lookups for that id skip the request.
						UTVGlobal.getInstance().addEPGToPool(recommend.getSourceId(), new VideoInfo(recommend.getSourceId(), vedio.getUrl(), vedio.getPic()));
						if(index >= adapter.getCount() - 1){
							mHandler.sendEmptyMessage(GET_VIDEO_SUCCESS);
						}else{
							getVideo(adapter.getItem(index + 1), index + 1);
						}
					}
				}
				
				@Override
				public void onFailure(String failure) {
					if(isDestory){
						return;
					}
					// One failed item sends the failure message and ends the chain, so the items
					// after it are left without url and picture.
					mHandler.sendEmptyMessage(GET_VIDEO_FAILURE);
				}
			});
		}
	}
	
	/**
	 * Forwards a tap from the adapter to the host's PlayCallback; it does nothing while no
	 * callback has been set.
	 */
	ProgramRecommendAdapter.RecommendPlayCallback mRecommendPlayCallback = new ProgramRecommendAdapter.RecommendPlayCallback() {
		
		@Override
		public void onPlay(final String name, final String sourceid, String url, String pic, String downUrl, String listenUrl) {
			if(mPlayCallback != null){
				mPlayCallback.onPlay(name, sourceid, url, pic, downUrl, listenUrl);
			}
		}
	};
	
	/**
	 * Read at tap time by mRecommendPlayCallback, so it may be set before or after the view is
	 * created.
	 */
	public void setPlayCallback(PlayCallback callback){
		mPlayCallback = callback;
	}
	
	/**
	 * Implemented by the host to play the tapped program, given its name, source id, play url,
	 * picture, download url and listen url.
	 */
	public interface PlayCallback{
		public void onPlay(String name, String sourceId, String url, String pic, String downUrl, String listenUrl);
	}

	@Override
	public void onDestroyView() {
		// Set before super.onDestroyView so pending callbacks see the flag from that point on.
		isDestory = true;
		super.onDestroyView();
	}

}
