/*
 * Greets the signed-in user, shows the saved avatar, lets three social-account rows switch between
 * a bound and an unbound look, and logs the user out. Each account's state lives as a Boolean tag
 * on both its bind button and its icon, and the click handler sends each bind button to its own
 * toggle method, which flips both tags and swaps both drawables together. Logout clears the saved
 * user info and closes the screen, and the lifecycle callbacks forward to the statistics agent.
 */
package com.elnoto.utv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class UserInfoActivity extends SherlockActivity implements View.OnClickListener {

	private TextView tv_name;
	private ImageView img_renren_bind, img_weixin_bind, img_tencent_bind,
					  img_renren_icon, img_weixin_icon, img_tencent_icon, img_logout;
	private ImageView img_user_icon;
	// 人人账号，微信账号，腾讯微波账号

	DisplayImageOptions options = new DisplayImageOptions.Builder()
.showImageOnLoading(R.drawable.personal_image)	
.showImageForEmptyUri(R.drawable.personal_image)
.showImageOnFail(R.drawable.personal_image)
.cacheInMemory(true)
.cacheOnDisc(true)
.displayer(new RoundedBitmapDisplayer(100))
.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		getSupportActionBar().setTitle("账号信息");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	private void initView() {
		
		tv_name = (TextView) findViewById(R.id.act_userinfo_user_name);
		img_user_icon =(ImageView) findViewById(R.id.act_userinfo_user_icon);
		
		img_renren_bind = (ImageView) this
				.findViewById(R.id.act_userinfo_renren_bind);
		img_weixin_bind = (ImageView) this
				.findViewById(R.id.act_userinfo_weixin_bind);
		img_tencent_bind = (ImageView) this
				.findViewById(R.id.act_userinfo_tencent_bind);

		img_renren_icon = (ImageView) this
				.findViewById(R.id.act_userinfo_renren_icon);
		img_weixin_icon = (ImageView) this
				.findViewById(R.id.act_userinfo_weixin_icon);
		img_tencent_icon = (ImageView) this
				.findViewById(R.id.act_userinfo_tencent_icon);

		img_logout = (ImageView) this.findViewById(R.id.act_userinfo_logout);
		
		// Java string concatenation turns a missing userName extra into the text "null" rather
		// than failing.
		tv_name.setText("你好，" + this.getIntent().getStringExtra("userName") +" 。");
		
		// The toggle methods cast getTag() straight to Boolean, so every bind view needs a Boolean
		// tag before it can be clicked; Renren and Weixin start false and Tencent starts true.
		img_renren_bind.setTag(false);
		img_weixin_bind.setTag(false);
		img_tencent_bind.setTag(true);

		img_renren_icon.setTag(false);
		img_weixin_icon.setTag(false);
		img_tencent_icon.setTag(true);

		// Only the bind buttons and logout get listeners; the icon views are never clicked and
		// just mirror their account's tag.
		img_renren_bind.setOnClickListener(this);
		img_weixin_bind.setOnClickListener(this);
		img_tencent_bind.setOnClickListener(this);

		img_logout.setOnClickListener(this);
		
		// The avatar URL comes from saved preferences; when it is null nothing is loaded and the
		// view keeps the image set by the layout.
		String avatar = SPFSaveUtils.getUserInfo(UserInfoActivity.this, "userIcon");
		
		if(avatar != null){
			
			// The options round the bitmap, cache it in memory and on disc, and use personal_image
			// while loading, for an empty URI and on failure.
			ImageLoader.getInstance().displayImage(avatar,
					img_user_icon, options);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_userinfo_renren_bind:
			renrenBindChange();
			break;
		case R.id.act_userinfo_weixin_bind:
			weixinBindChange();
			break;
		case R.id.act_userinfo_tencent_bind:
			tencentBindChange();
			break;
		case R.id.act_userinfo_logout:
			// User info is cleared before the toast and finish(), so the screen that opens next
			// sees a logged-out state.
			SPFSaveUtils.clearUserInfo(this);
			Toast.makeText(getApplicationContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
	}

	/**
	 * A true tag switches to account_bind with the normal icon and sets both tags false; a false
	 * tag switches to account_unbind with the _no icon and sets both true. For example, a first
	 * tap on Renren (tag false) shows account_unbind and player_share_renren_no and leaves the
	 * tags true.
	 */
	private void renrenBindChange() {
		boolean isBind = (Boolean) img_renren_bind.getTag();

		if (isBind) {
			img_renren_bind.setBackgroundResource(R.drawable.account_bind);
			img_renren_icon.setBackgroundResource(R.drawable.player_share_renren);
			
			img_renren_bind.setTag(false);
			img_renren_icon.setTag(false);

		} else {
			img_renren_bind.setBackgroundResource(R.drawable.account_unbind);
			img_renren_icon.setBackgroundResource(R.drawable.player_share_renren_no);
			img_renren_bind.setTag(true);
			img_renren_icon.setTag(true);
		}
	}

	/**
	 * Same two-state switch as the Renren row, using the Weixin views and drawables.
	 */
	private void weixinBindChange() {
		boolean isBind = (Boolean) img_weixin_bind.getTag();

		if (isBind) {
			img_weixin_bind.setBackgroundResource(R.drawable.account_bind);
			img_weixin_icon.setBackgroundResource(R.drawable.player_share_weixin);
			img_weixin_bind.setTag(false);
			img_weixin_icon.setTag(false);
		} else {
			img_weixin_bind.setBackgroundResource(R.drawable.account_unbind);
			img_weixin_icon.setBackgroundResource(R.drawable.player_share_weixin_no);
			img_weixin_bind.setTag(true);
			img_weixin_icon.setTag(true);
		}
	}

	/**
	 * Tencent starts with a true tag, so its first tap shows account_bind with
	 * player_share_tencent and sets both tags false.
	 */
	private void tencentBindChange() {
		boolean isBind = (Boolean) img_tencent_bind.getTag();

		if (isBind) {
			img_tencent_bind.setBackgroundResource(R.drawable.account_bind);
			img_tencent_icon.setBackgroundResource(R.drawable.player_share_tencent);
			img_tencent_bind.setTag(false);
			img_tencent_icon.setTag(false);
		} else {
			img_tencent_bind.setBackgroundResource(R.drawable.account_unbind);
			img_tencent_icon.setBackgroundResource(R.drawable.player_share_tencent_no);
			img_tencent_bind.setTag(true);
			img_tencent_icon.setTag(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence title = item.getTitle();
		// Only an item whose title equals the title set in onCreate closes the screen, yet true is
		// returned for every item, so none reaches the default handling.
		if (title.equals("账号信息"))
			this.finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics agent is told of resume, pause and stop for this screen, each after the
		// superclass call.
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
