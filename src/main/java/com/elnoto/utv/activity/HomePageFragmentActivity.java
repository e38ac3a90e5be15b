/*
 * Hosts a left sliding drawer holding a NavigationMenuFragment channel list, with a
 * HomeVideoFragment for the chosen channel in the main area. A channel click stores the id in
 * ChannelId and in UTVGlobal, sets the title, closes the drawer and calls updateEpgList. The
 * channelChanged flag makes updateEpgList build a new video fragment only once per change, even
 * though the drawer's close listener calls it as well. Orientation changes and back presses toggle
 * the action bar and are passed to an OnActivityEventHappen callback when one is set.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.fragment.HomeVideoFragment;
import com.elnoto.utv.fragment.NavigationMenuFragment;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.interfaces.OnActivityEventHappen;
import com.elnoto.utv.utils.Debug;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HomePageFragmentActivity extends SlidingFragmentActivity {
	
	private final String TAG = "HomePageFragmentActivity";
	
	/**
	 * Compared with each clicked id. Picking the channel already shown only closes the drawer.
	 */
	private String ChannelId = "";
	private HomeVideoFragment mHomeVideoFragment;
	private NavigationMenuFragment leftMenuFragment;
	/**
	 * Starts true, so the first updateEpgList call builds a fragment from the initial ChannelId,
	 * even when it comes from closing the drawer before any click.
	 */
	private boolean channelChanged = true;
	/**
	 * True for two seconds after a first back press in portrait; a second press in that window
	 * exits.
	 */
	private boolean isExist = false;
	
	/**
	 * Null until setOnEventHappen is called, so every use is guarded.
	 */
	private OnActivityEventHappen mEventCallback;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}
	
	
	private void initView(){
		getSupportActionBar().setTitle("UTV电视");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_fragment_home_page);
		
		initSlidingMenu();
		initSlidingFragment();
	}
	
	

	private void initSlidingMenu(){
	    ActionBar ab = getSupportActionBar();
        ab.setTitle("UTV电视");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // The list icon here replaces the back icon set in initView, because this runs after it.
        ab.setIcon(R.drawable.navbar_button_list);

		// set the Behind View
		setBehindContentView(R.layout.slidingmenu_left_frame);

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		// Full-screen touch lets a swipe anywhere on the content open the drawer.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		//设置抽屉菜单的宽度
		sm.setBehindWidth(this.getResources().getDimensionPixelSize(R.dimen.home_slidingmenu_logo_width));
	}
	
	private void initSlidingFragment(){
		leftMenuFragment = (NavigationMenuFragment) getSupportFragmentManager().findFragmentByTag("navigation");
		// A fragment already registered under the tag is reused, otherwise a new one is made. The
		// callback is attached to whichever is used.
		leftMenuFragment = (leftMenuFragment == null) ? new NavigationMenuFragment() : leftMenuFragment;
		
		// 抽屉中频道列表的点击响应
		leftMenuFragment.setChannelCallback(new NavigationMenuFragment.ChannelCallback(){
			@Override
			public void onChannelClick(String programId, final String programName) {
				onLeftMenuClick(programId, programName);
			}
		});

		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.slidingmenu_left_frame, leftMenuFragment, "navigation")
        .commit();
		
		
		getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener(){
			@Override
			public void onClosed() {
				// 如果抽屉是关闭状态，则更新列表
				updateEpgList();
			}
		});
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener(){
			@Override
			public void onOpen() {
				
			}
		});
	}
	
	
	private void onLeftMenuClick(String programId, final String programName){
		Debug.LogInfo(TAG, "onLeftMenuClick");
		
		
		// Same id: only close the drawer, with no reload.
		if(ChannelId.equals(programId)){
			getSlidingMenu().showContent();
			Debug.LOG("ChannelId 相同");
		}else{
			channelChanged = true;
			ChannelId = programId;
			
			// Copied to the shared global so code outside this activity can read the current
			// channel.
			UTVGlobal.getInstance().ChannelId = ChannelId;
			getSupportActionBar().setTitle(programName);
			getSlidingMenu().showContent();
			
			updateEpgList();
		}
	}
	
	private void updateEpgList(){
		
		if(channelChanged){
			// Cleared first, so later drawer closes do not rebuild. For example, a click on a new
			// channel builds once, and the close that follows is a no-op.
			channelChanged = false;
			
			Bundle data = new Bundle();
			// The channel reaches the fragment as an argument under the key channelId.
			data.putString("channelId", ChannelId);
			
			mHomeVideoFragment = new HomeVideoFragment();
			mHomeVideoFragment.setArguments(data);

			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.act_fragment_home_container, mHomeVideoFragment, "video")
			.commit();
			
			mHomeVideoFragment.loadFragmentData();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// 首次启动时尚未选择频道，视频页还未创建
		if (mHomeVideoFragment != null) {
			mHomeVideoFragment.startActivityEventHappen();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One action, 空间, shown with the user icon.
		menu.add("空间").setIcon(R.drawable.navbar_button_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		// Matched by title. Every other item, in practice the home icon, finishes the activity.
		if(item.getTitle().equals("空间")){
		
			if (mEventCallback != null) {
				// The callback is notified before the personal center page opens.
				mEventCallback.onZoneSelect();
			}
			
			Intent userCenter = new Intent(HomePageFragmentActivity.this, PersonalCenterActivity.class);
			startActivity(userCenter);
			
		}else{
			finish();
		}
		return true;
    }
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape hides the action bar and portrait shows it again; the listener hears about
		// each switch.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			if (mEventCallback != null) {
				mEventCallback.onOrientationLandspace();
			}
		} else {
			getSupportActionBar().show();
			if (mEventCallback != null) {
				mEventCallback.onOrientationPortrait();
			}
		}
	}
	
	public void onBackPressed() {
		// In landscape, back does not leave. It forces portrait, removes the full-screen and
		// no-limits window flags, and informs the callback.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			// Clears only the FLAG_FULLSCREEN bit and keeps the other flags.
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
			if (mEventCallback != null) {
				mEventCallback.onBackPressOnLandspace();
			}
		} else if (!isExist) {
			isExist = true;
			Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
			// The timer clears isExist after 2000 ms. Two presses 1.5 s apart exit, but presses 3
			// s apart only show the toast again.
			new Timer().schedule(new TimerTask(){

				@Override
				public void run() {
					isExist = false;
				}
				
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}
	
	public void setOnEventHappen(OnActivityEventHappen callback) {
		// Only one listener is kept. A later call replaces it, and passing null stops all
		// forwarding.
		mEventCallback = callback;
	}
}
