/*
 * Offers three ways to sign in: Sina Weibo and QZone through ShareSDK, plus a separate UTV login
 * screen. A social login shows the progress view and asks the platform for the user's own profile.
 * On success, the callback packs the nickname, avatar, platform uid, token, a type code and a
 * stored mac id into a UserInfo and posts it to mHandler as LOGIN_OTHER. loginCMS then sends these
 * to the server, and the returned user id is saved with the name and icon in preferences. Every
 * outcome ends as a LOGIN_* message, so hiding the progress view and finishing happen in one
 * handler.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.http.bean.UserIdBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.util.HashMap;

/**
 * 登陆界面
 */
public class LoginActivity extends SherlockActivity implements View.OnClickListener {

	private Button btn_sina, btn_qq, btn_utv; // 新浪、qq登录，utv登录

	private ViewGroup mProgressContainer; // 加载动画布局，用于登录时显示加载动画
	private ViewGroup mContentContainer; // 登录界面主布局。

	/** 加载动画布局管理类 */
	private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;
	/** 登录成功 **/
	private final int LOGIN_SUCCESS = 1;
	/** 登录失败 **/
	private final int LOGIN_ERROR = 2;
	private final int LOGIN_CANCEL = 3;
	private final int LOGIN_OTHER = 4;
	/**
	 * LOGIN_OTHER leaves the progress view showing while the server call runs; the other three
	 * cases hide it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				mShowProgressErrorEmptyManager.hideAll();
				LoginActivity.this.finish();
				break;
			case LOGIN_ERROR:
				mShowProgressErrorEmptyManager.hideAll();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_CANCEL:
				mShowProgressErrorEmptyManager.hideAll();
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_OTHER:
				UserInfo user = (UserInfo) msg.obj;
				loginCMS(user);
				break;
			}

		}
	};

	/**
	 * 第三方登录取得的用户信息
	 */
	class UserInfo {
		/**
		 * Filled by one platform callback and read only by loginCMS. snsType holds "1" on the
		 * Weibo path and "13" on the QZone path.
		 */
		String userName, accessToken, snsUID, userIcon;
		String snsType, macId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_layout);

		getSupportActionBar().setTitle("登录");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches this item by the same title text; any other item, such as
		// the up button, just finishes.
		menu.add("注册").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("注册")) {
			startActivity(new Intent(this, RegistActivity.class));
			finish();
		} else {
			finish();
		}
		return true;
	}

	/**
	 * 初始化布局元素
	 */
	private void initView() {

		btn_qq = (Button) findViewById(R.id.login_ib_qq);
		btn_sina = (Button) findViewById(R.id.login_ib_sina);
		btn_utv = (Button) findViewById(R.id.login_btn_utv_login);

		mProgressContainer = (ViewGroup) findViewById(R.id.act_login_progress_container);
		mContentContainer = (ViewGroup) findViewById(R.id.act_login_content_container);

		// Wraps only the content and progress containers; the two null arguments leave out error
		// and empty views.
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
				LoginActivity.this, mContentContainer, null,
				mProgressContainer, null);
		mShowProgressErrorEmptyManager
				.setProgressLayoutResId(R.layout.progress_loading_view);

		btn_qq.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_utv.setOnClickListener(this);
	}

	/**
	 * 初始化ShareSDK
	 */
	private void initData() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_ib_sina:
			loginSina();
			break;
		case R.id.login_ib_qq:
			loginQQ();
			break;
		case R.id.login_btn_utv_login:
			// Finishing after the hand-off means Back from the UTV login screen does not return
			// here.
			startActivity(new Intent(this, UtvLoginActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 新浪微博登录
	 */
	public void loginSina() {
		mShowProgressErrorEmptyManager.showProgressView(true, true);
		final Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
				// Each outcome calls removeAccount to clear the platform's saved authorization for
				// this login.
				weibo.removeAccount();
				mHandler.sendEmptyMessage(LOGIN_ERROR);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Debug logging of every key in the returned profile map.
				for (String key : res.keySet())
					Log.d("loginActivity", "key: " + key + "  value: "
							+ res.get(key).toString());

				Debug.LOG("onComplete: " + action);
				String userName = (String) (res.get("screen_name"));
				String userIcon = (String) res.get("avatar_hd");
				// The uid and token come from the platform's local db, while the name and icon
				// come from the profile map res.
				PlatformDb platDB = platform.getDb();

				UserInfo user = new UserInfo();
				user.macId = SPFSaveUtils.getUserInfo(LoginActivity.this,
						"macId"); // macID
				user.snsUID = platDB.getUserId(); // 社交平台UID
				user.accessToken = platDB.getToken(); // 授权令牌
				user.userName = userName; // 微博用户名
				user.userIcon = userIcon; // 用户头像
				user.snsType = "1";
				weibo.removeAccount();
				Message msg = mHandler.obtainMessage();
				msg.obj = user;
				msg.what = LOGIN_OTHER;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT)
						.show();
				weibo.removeAccount();
				mHandler.sendEmptyMessage(LOGIN_CANCEL);
			}
		});

		// showUser(null) requests the signed-in user's own profile, and the result arrives in the
		// listener above.
		weibo.showUser(null);
	}

	/**
	 * QQ登录
	 */
	public void loginQQ() {
		mShowProgressErrorEmptyManager.showProgressView(true, true);
		final Platform qq = ShareSDK.getPlatform(this, QZone.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Debug.LOG("onError: " + action);
				qq.removeAccount();
				mHandler.sendEmptyMessage(LOGIN_ERROR);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Debug.LOG("onComplete: " + action);
				String userName = (String) res.get("nickname");
				String userIcon = (String) res.get("figureurl_qq_2");
				PlatformDb platDB = platform.getDb();

				UserInfo user = new UserInfo();
				user.macId = SPFSaveUtils.getUserInfo(LoginActivity.this,
						"macId"); // macID
				user.snsUID = platDB.getUserId(); // 社交平台UID
				user.accessToken = platDB.getToken(); // 授权令牌
				user.userName = userName; // 昵称
				user.userIcon = userIcon; // 用户头像
				user.snsType = "13";

				Message msg = mHandler.obtainMessage();
				msg.obj = user;
				msg.what = LOGIN_OTHER;
				mHandler.sendMessage(msg);
				qq.removeAccount();

			}

			@Override
			public void onCancel(Platform platform, int action) {
				qq.removeAccount();
				mHandler.sendEmptyMessage(LOGIN_CANCEL);

			}
		});
		qq.showUser(null);
	}

	/**
	 * 取得accessToken和uid后登录CMS
	 * 
	 * @param user
	 */
	private void loginCMS(final UserInfo user) {
		// The arguments are passed in the order uid, token, name, type, mac id. onStart does
		// nothing because the progress view is already up.
		AsyncHttpClientImpl.loginByOther(user.snsUID, user.accessToken,
				user.userName, user.snsType, user.macId,
				new AsyncResultCallback() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object obj) {
						// The name and icon saved here come from the platform, and the user id
						// comes from the server's response.
						UserIdBean userIdBean = (UserIdBean) obj;
						SPFSaveUtils.putUser(LoginActivity.this,
								"userName", user.userName);
						SPFSaveUtils.putUser(LoginActivity.this,
								"userIcon", user.userIcon);
						SPFSaveUtils.putUser(LoginActivity.this,
								"userId",
								userIdBean.getUserId());
						mHandler.sendEmptyMessage(LOGIN_SUCCESS);
					}

					@Override
					public void onFailure(String msg) {
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				});
	}

	/**
	 * Resume, pause and stop are each reported to the click-statistics agent.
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
