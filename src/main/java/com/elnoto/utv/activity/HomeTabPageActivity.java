/*
 * Builds the home screen: it fetches a channel list over HTTP and shows one HomeVideoFragment per
 * channel in a tabbed, swipeable pager. It also keeps the global channel id and each fragment's
 * live-player state in step with the page shown. onCreate shows a progress view, then starts the
 * client-id request and the channel request. The channel callback swaps in either the pager or an
 * error view whose click reloads. curFragmentPosition is shared by the paging, resume, restart and
 * rotation code to return to the last page. A single OnActivityEventHappen callback hears of
 * rotations, landscape back presses and user-center clicks.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elnoto.utv.R;
import com.elnoto.utv.adapter.VideoViewPagerAdapter;
import com.elnoto.utv.database.ChannelDataBaseHelper;
import com.elnoto.utv.eventbus.EventBusMsgOnKeyDown;
import de.greenrobot.event.EventBus;
import com.elnoto.utv.fragment.HomeVideoFragment;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.bean.CMSChannelBean;
import com.elnoto.utv.http.bean.CMSChannelListBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.CMSAsyncHttpClientImpl;
import com.elnoto.utv.http.impl.RequestParamImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.interfaces.OnActivityEventHappen;
import com.elnoto.utv.media.controller.MediaPlayManager;
import com.elnoto.utv.media.widget.VideoViewPager;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.MyCrashHandler;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabPageActivity extends SherlockFragmentActivity{
	
	private final String TAG="HomeTabPageActivity";
	
	private ViewGroup mTabContainer;
	private TabPageIndicator mChannelTabPageIndicator;
	private VideoViewPager mChannelViewPager;
	private VideoViewPagerAdapter mChannelViewPagerAdapter;
	private ChannelDataBaseHelper mChannelDataBaseHelper;
	private ViewGroup mVideoContainer;
	private ViewGroup mProgressContainer;
	private ViewGroup mFailureContainer;
	private ViewGroup mEmptyContainer;
	private ImageView mUserCenter;
	
	private ShowProgressErrorEmptyManager.ErrorViewOnClickListener mErrorViewOnClickListener;
	private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;
	
    /**
     * Index of the last page selected or scrolled to. onResume, onRestart and the portrait branch
     * of onConfigurationChanged use it to return to that page.
     */
    private int curFragmentPosition = 0;
    /**
     * Only one listener is held, set by setOnEventHappen. Every call site checks it for null, so
     * events are dropped until one is registered.
     */
    private OnActivityEventHappen mEventCallback;
    /**
     * True during the 2000 ms window after a first portrait back press; a second press inside that
     * window leaves the activity.
     */
    private boolean isExist=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyCrashHandler.instance().init();
		mChannelDataBaseHelper= ChannelDataBaseHelper.getHelper(this);
		initView();
		initMacId();
		// Runs after initView because the load callbacks use mShowProgressErrorEmptyManager, which
		// initView creates.
		loadChannelData();
	}
	
	private void initView(){
		getSupportActionBar().setTitle("UTV电视");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The action bar is set up and then hidden, so none of these settings are visible while it
		// stays hidden.
		getSupportActionBar().hide();
		setContentView(R.layout.activity_tab_home_page);
		mTabContainer=(ViewGroup) findViewById(R.id.act_tab_home_tab_container);
		mChannelTabPageIndicator = (TabPageIndicator) findViewById(R.id.act_tab_home_indicator);
		mChannelViewPager = (VideoViewPager) findViewById(R.id.act_tab_home_pager);
		
		mVideoContainer = (ViewGroup) findViewById(R.id.act_tab_home_content_container);
		mProgressContainer = (ViewGroup)findViewById(R.id.act_tab_home_progress_container); 
		mFailureContainer = (ViewGroup) findViewById(R.id.act_tab_home_failure_container);
		mEmptyContainer = (ViewGroup) findViewById(R.id.act_tab_home_empty_container);
		
		mUserCenter=(ImageView) findViewById(R.id.act_tab_home_userCenter);
		
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(this, mVideoContainer, mEmptyContainer, mProgressContainer, mFailureContainer);
		mShowProgressErrorEmptyManager.setErrorLayoutResId(R.layout.error_view);
		mShowProgressErrorEmptyManager.setProgressLayoutResId(R.layout.progress_loading_view);
		mShowProgressErrorEmptyManager.setEmptyLayoutResId(R.layout.error_view_forwhrite_background);
		// Retry path: shows progress again and repeats the whole channel request.
		mErrorViewOnClickListener = new ShowProgressErrorEmptyManager.ErrorViewOnClickListener() {
			@Override
			public void onErrorViewClick() {
				mShowProgressErrorEmptyManager.showProgressView(false, false);
				loadChannelData();
			}
		};
		
		mShowProgressErrorEmptyManager.setErrorViewOnClickListener(mErrorViewOnClickListener);
		// Progress stays visible until the first channel response replaces it with content or the
		// error view.
		mShowProgressErrorEmptyManager.showProgressView(false, false);
		
		mUserCenter.setOnClickListener(mClickListener);
	}

	private void setChannelData(List<CMSChannelBean> beans) {
		// A null or empty list goes to the error view rather than the empty view, so the user gets
		// the retry click.
		if(beans!=null&&beans.size()>0) {
			mShowProgressErrorEmptyManager.hideAll();
			showChannel(beans);
		} else {
			mShowProgressErrorEmptyManager.showErrorView();
		}
	}
	
	private void showChannel(List<CMSChannelBean> beans)
	{
		// A fresh adapter is built on each call, with one fragment per bean in list order. Each
		// fragment gets the bean's channelId as an argument and the channel name as its tab title.
		mChannelViewPagerAdapter = new VideoViewPagerAdapter(getSupportFragmentManager());
		for(CMSChannelBean bean:beans)
		{
			HomeVideoFragment videoFragment=new HomeVideoFragment();
			Bundle bundle=new Bundle();
			bundle.putString("channelId", bean.getChannelId());
			videoFragment.setArguments(bundle);
			mChannelViewPagerAdapter.addItem(bean.getChannelName(), videoFragment);
		}
		mChannelViewPager.setAdapter(mChannelViewPagerAdapter);
		mChannelTabPageIndicator.setViewPager(mChannelViewPager);
		// A limit equal to the page count keeps every page loaded, so the loops below reach
		// fragments that are off screen.
		mChannelViewPager.setOffscreenPageLimit(mChannelViewPagerAdapter.getCount());
		
		
		// Page 0 is shown first and gets no onPageSelected call for it, so it is primed here by
		// hand. This needs at least one bean, which setChannelData ensures.
		UTVGlobal.getInstance().ChannelId = mChannelViewPagerAdapter.getItem(0).getProgramId();
		mChannelViewPagerAdapter.getItem(0).loadFragmentData();
		mChannelViewPagerAdapter.getItem(0).startActivityEventHappen();
		mChannelViewPagerAdapter.getItem(0).setCurrentFragment(true);
		// The listener goes on the indicator because the indicator becomes the pager's page-change
		// listener in setViewPager and forwards the events.
		mChannelTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				UTVGlobal.getInstance().ChannelId = mChannelViewPagerAdapter.getItem(position).getProgramId();
				curFragmentPosition = position;
				
				// For example, moving from page 0 to page 2 of 4: pages 0, 1 and 3 stop their live
				// players and lose the current flag. Page 2 loads data only if it never has, then
				// refreshes.
				for(int i=0;i<mChannelViewPagerAdapter.getCount();i++)
				{
					if(i != position)
					{
						mChannelViewPagerAdapter.getItem(i).stopLivePlayer();
						mChannelViewPagerAdapter.getItem(i).setCurrentFragment(false);
					}
					else
					{
						if(!mChannelViewPagerAdapter.getItem(i).hasLoadedData())
						{
							mChannelViewPagerAdapter.getItem(i).loadFragmentData();
							mChannelViewPagerAdapter.getItem(i).startActivityEventHappen();
						}
						mChannelViewPagerAdapter.getItem(i).setCurrentFragment(true);
						mChannelViewPagerAdapter.getItem(i).refreshProgramAdapter();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Called many times during a drag with the index of the leftmost visible page.
				// Until onPageSelected runs, the position and global id can point at the page
				// being left.
				curFragmentPosition = position;
				mChannelViewPagerAdapter.getItem(position).startActivityEventHappen();
				mChannelViewPagerAdapter.getItem(position).refreshProgramAdapter();
				UTVGlobal.getInstance().ChannelId = mChannelViewPagerAdapter.getItem(position).getProgramId();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		  // Volume keys are broadcast on the EventBus. Returning false leaves them unconsumed, so
		  // the default volume handling still runs.
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
		   EventBus.getDefault().post(new EventBusMsgOnKeyDown(keyCode));
		   Log.d("wufl", "homepage onKeyDown" + keyCode);
		   return false;
		   
		  case KeyEvent.KEYCODE_VOLUME_UP:
			   EventBus.getDefault().post(new EventBusMsgOnKeyDown(keyCode));
			   Log.d("wufl", "homepage onKeyDown" + keyCode);
			   return false;
		   
		  default:
		   return super.onKeyDown(keyCode, event);
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The child count is 0 before channels have loaded, so setCurrentItem is skipped then.
		if(mChannelViewPager.getChildCount() > 0) {
			mChannelViewPager.setCurrentItem(curFragmentPosition);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			testUtil("ORIENTATION_LANDSCAPE viewPager width : " + mChannelViewPager.getWidth());
			testUtil("ORIENTATION_LANDSCAPE viewPager xy : " + mChannelViewPager.getX() + " , " + mChannelViewPager.getY());
			
			// In landscape the tab strip is hidden and paging is locked, so swipes cannot leave
			// the current page.
			mTabContainer.setVisibility(View.GONE);
			mChannelViewPager.setCanScroll(false);
			if( mEventCallback != null) mEventCallback.onOrientationLandspace();
		} else {
			
			testUtil("UNORIENTATION_LANDSCAPE viewPager width : " + mChannelViewPager.getWidth());
			testUtil("UNORIENTATION_LANDSCAPE viewPager xy : " + mChannelViewPager.getX() + " , " + mChannelViewPager.getY());
			
			mTabContainer.setVisibility(View.VISIBLE);
			if( mEventCallback != null) mEventCallback.onOrientationPortrait();
			mChannelViewPager.setCanScroll(true);
			// Moves back to the saved page by pixel offset; for example, page 2 at width 1080
			// gives x = 2160.
			mChannelViewPager.scrollTo(curFragmentPosition * mChannelViewPager.getWidth(), 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		int orientation = this.getResources().getConfiguration().orientation;
		// In landscape, back forces portrait and clears the fullscreen and no-limits flags instead
		// of leaving the activity.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置当前Activity为竖型
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏模式
			getWindow().setAttributes(params); 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);// 取消布局无边界的Flag
			if( mEventCallback != null) mEventCallback.onBackPressOnLandspace();
		} else {
			// Back must be pressed twice within 2000 ms to leave; the Timer clears the flag on its
			// own thread and then ends that thread.
			if(!isExist){
				isExist=true;
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isExist = false;
						timer.cancel();
					}
				}, 2000);
			}else{
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops all callbacks.
	 */
	public void setOnEventHappen(OnActivityEventHappen callback) {
		mEventCallback = callback;
	}
	
	private void loadChannelData(){
		resetLoadChannelData(null);
	}


	private void resetLoadChannelData(List<CMSChannelBean> needDelCb) {
		Log.d(TAG, "resetLoadChannelData");
		if(needDelCb != null)
			needDelCb.size();
		// A null result bean leaves the progress view showing, since setChannelData is then never
		// reached.
		CMSAsyncHttpClientImpl.getChannel(new AsyncResultCallback(){

			@Override
			public void onSuccess(Object result) {
				CMSChannelListBean bean = (CMSChannelListBean)result;
				if(bean!=null) {
					ArrayList<CMSChannelBean> channels = bean.getChannels();
					setChannelData(channels);
				}
			}

			@Override
			public void onFailure(String result) {
				// Shows the error view, whose click retries, and logs the failure text.
				mShowProgressErrorEmptyManager.showErrorView();
				Debug.LOG(result);
			}

			@Override
			public void onStart() {
			}
		});
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// display the latest loaded program if user is already loaded program 
		if(mChannelViewPagerAdapter != null && mChannelViewPagerAdapter.getCount() > 0 ) {
			// The channels are already shown, so only the last page's program list is refreshed
			// and no new request is made.
			mChannelViewPagerAdapter.getItem(curFragmentPosition).refreshProgramAdapter();
		}
		else {
			// No channels are loaded yet, for example after an earlier failure, so the list is
			// requested again.
			resetLoadChannelData(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the helper taken in onCreate and stops the shared player before the activity is
		// torn down.
		mChannelDataBaseHelper.close();
		MediaPlayManager.getInstance().stopPlay();
		super.onDestroy();
	}
	
	/**
	 * Only the user-center view uses this listener. It notifies the callback and then opens
	 * PersonalCenterActivity.
	 */
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_tab_home_userCenter:
				if( mEventCallback != null) mEventCallback.onZoneSelect();
				Intent intent=new Intent(HomeTabPageActivity.this,PersonalCenterActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Requests a client id only when the stored "macId" is an empty string. On status 1 it saves
	 * resultObj under "macId", so later launches skip the request. Parse errors and failures are
	 * ignored, so the next launch tries again.
	 */
	private void initMacId() {
		String uuid=SPFSaveUtils.getUserInfo(this, "macId");
		if (uuid.equals("")) {
			String jsonParam = RequestParamImpl.getClientParams(HomeTabPageActivity.this);
			AsyncHttpClientImpl.clientStart(jsonParam, new AsyncResultCallback(){
				@Override
				public void onStart() {
					
				}
				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject json = new JSONObject((String)result);
	
						if (json.getInt("status") == 1) {
							String macId  = json.getString("resultObj");
							SPFSaveUtils.putUser(HomeTabPageActivity.this, "macId", macId);
							Debug.LOG("client start id : " + macId);
						}
	
					} catch (JSONException e) {
						
					}
				}

				@Override
				public void onFailure(String result) {

				}
	
			});
		
		}
	}
	
	/**
	 * Logs at error level under TAG; used only for the rotation diagnostics.
	 */
	private void testUtil(String info) {
		Log.e( TAG, info);
	}
}
