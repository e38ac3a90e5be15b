/*
 * Shows the user's personal center: login state with nickname and avatar, external storage used
 * and free with a bar sized to the used share, and entry points to cache, collections, history,
 * user info or login, and settings. onCreate inflates the layout, binds views and click handlers,
 * and asks the server for a macId when none is stored, then saves the returned one. onStart
 * rereads the stored user name and avatar and remeasures storage each time the screen becomes
 * visible, so changes made on other screens show on return. The resume, pause and stop callbacks
 * report to the statistics agent.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.RequestParamImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.EnvironmentUtil;
import com.elnoto.utv.utils.ImageUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class PersonalCenterActivity extends SherlockActivity implements View.OnClickListener{
	/**
	 * Stored user name, refreshed in onStart; it is passed to the settings and user info screens,
	 * and an empty value sends avatar clicks to login.
	 */
	private String userName;
	
	private RelativeLayout mCache;// 缓存中心
	private RelativeLayout mHistory;
	private RelativeLayout mCollect;
	private ImageView mMemoryBackground;
	private TextView mMemoryUsed;
	private TextView mMemoryAvailable;
	private TextView mNickname;
	private ImageView mUserIcon;
	
	/**
	 * The content view must be set before initView runs, because its findViewById calls need the
	 * inflated layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("个人中心");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_personal_center);
		initView();
		initMacId();
	}
	
	private void initView() {
		mCache = (RelativeLayout) findViewById(R.id.personal_cache_button_arrow);
		mCollect = (RelativeLayout)findViewById(R.id.personal_collect_button_arrow);
		mHistory = (RelativeLayout) findViewById(R.id.personal_history_button_arrow);
		mMemoryBackground = (ImageView)findViewById(R.id.personal_cache_memory_available_background);
		mMemoryUsed = (TextView)findViewById(R.id.personal_cache_memory_used_num);
		mMemoryAvailable = (TextView)findViewById(R.id.personal_cache_memory_available_num);
		mNickname = (TextView)findViewById(R.id.personal_center_nickname);//用户名字
		mUserIcon = (ImageView)findViewById(R.id.personal_center_user_icon);//用户图像
				
		mCache.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mHistory.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);//跳转到用户信息
		initMemory();
	}

	/**
	 * Used space is total minus available external storage, and the bar width is the used share of
	 * the display width.
	 */
	private void initMemory() {
		long totalMemoryNum = EnvironmentUtil.getTotalExternalMemorySize();
		long availableMemoryNum = EnvironmentUtil.getAvailableExternalMemorySize();
		mMemoryUsed.setText(EnvironmentUtil.getMemoryString(totalMemoryNum - availableMemoryNum));
		mMemoryAvailable.setText(EnvironmentUtil.getMemoryString(availableMemoryNum));
		
		// For example, 16 GB total and 4 GB free gives 0.75, so on a 1080-pixel-wide display the
		// bar becomes 810 pixels.
		double persend = (double)(totalMemoryNum-availableMemoryNum)/totalMemoryNum;
		int width = (int) (UTVGlobal.getInstance().displayWidth*persend);
		ViewGroup.LayoutParams layoutParams = mMemoryBackground.getLayoutParams();
		layoutParams.width = width;
	}
	
	/**
	 * Avatar display options: the default personal image shows while loading, for an empty URI and
	 * on failure, and loaded images are cached in memory and on disc and drawn rounded with radius
	 * 100.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.personal_image)
	.showImageForEmptyUri(R.drawable.personal_image)
	.showImageOnFail(R.drawable.personal_image)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new RoundedBitmapDisplayer(100))
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();
	
	/**
	 * Runs each time the screen becomes visible, so a login or logout done elsewhere is reflected
	 * here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//获得UserName,判断登录过没有
		userName = SPFSaveUtils.getUserInfo(this, "userName");
		//用户名字
		if (userName == null || TextUtils.isEmpty(userName) || userName.equals("")) {
			mNickname.setText("点击用户登录");
			final Drawable drawable = getResources().getDrawable(
					R.drawable.personal_image);
			mUserIcon.setImageDrawable(ImageUtil
					.getRoundedCornerDrawable(drawable));
		
		}else{
			//设置用户名字
			mNickname.setText(userName);
			//用户图像Icon
			String userIcon = SPFSaveUtils.getUserInfo(this, "userIcon");
			// With no stored icon URL, the avatar keeps whatever image it already shows.
			if(userIcon != null){
				ImageLoader.getInstance().displayImage(userIcon,mUserIcon ,options);
			}
		}
		
		// Storage is measured again because cached content may have changed while another screen
		// was open.
		initMemory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("设置").setIcon(R.drawable.navbar_button_setting)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * Items are told apart by title: the settings item opens SettingActivity with the user name,
	 * and any other item, such as the home icon, closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("设置")) {
			Intent setting = new Intent(this,SettingActivity.class);
			setting.putExtra("userName", userName);
			this.startActivity(setting);
		} else {
			this.finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center_user_icon://用户基本信息
			// A logged-in user goes to their info screen; otherwise the login screen opens.
			if (!TextUtils.isEmpty(userName)) {
				Intent userinfo = new Intent(this, UserInfoActivity.class);
				userinfo.putExtra("userName", userName);
				this.startActivity(userinfo);
			}else {
				Intent login = new Intent(this, LoginActivity.class);
				this.startActivity(login);
			}
			
			break;
			
		case R.id.personal_cache_button_arrow://普通 缓存
			Intent cache = new Intent(this, CacheCenterActivity.class);
			this.startActivity(cache);
			break;
			
		case R.id.personal_collect_button_arrow://收藏控制
			Intent collect = new Intent(this, CollectPageActivity.class);
			this.startActivity(collect);
			break;
		case R.id.personal_history_button_arrow://历史记录
			Intent history = new Intent(this, HistoryPageActivity.class);
			this.startActivity(history);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 请求macId
	 */
	private void initMacId() {
		// The request is made only while the stored macId is the empty string; once an id is
		// saved, later visits skip it.
		if (SPFSaveUtils.getUserInfo(this, "macId").equals("")) {
			String jsonParam = RequestParamImpl.getClientParams(this);
			AsyncHttpClientImpl.clientStart(jsonParam, new AsyncResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject json = new JSONObject((String) result);
						// Only status 1 stores resultObj as the macId; other statuses, JSON errors
						// and failures leave it unset, so the next onCreate asks again.
						int status = json.getInt("status");
						if (status == 1) {
							// 添加到本地 SharedPreferences
							String macId = json.getString("resultObj");
							SPFSaveUtils.putUser(PersonalCenterActivity.this,
									"macId", macId);
							Debug.LOG("client start id : " + macId);
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(String failure) {

				}

			});
		}
	}
	/**
	 * Each of these lifecycle steps is reported to the statistics agent after the superclass call.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		ZalsalinClickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ZalsalinClickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		ZalsalinClickAgent.onStop(this);
	}
}
