/*
 * Runs a registration screen that checks the typed username and password, then registers the
 * account through the HTTP client and stores the returned user in preferences. Checks run in a
 * fixed order: empty name, empty password, name length 1–12, name characters, password length
 * 6–15, then the agreement toggle. A stored "macId" is needed before registering. initData fetches
 * it silently at start, and a register tap with no macId stored calls initMacId with isInit false,
 * so the fetch chains into regist. Every network outcome on the tap path ends with hideAll on the
 * progress manager.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.http.bean.BaseNetJsonBean;
import com.elnoto.utv.http.bean.UserBean;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.impl.RequestParamImpl;
import com.elnoto.utv.http.impl.ResponseParser;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.MD5Utils;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;
import com.elnoto.utv.utils.ToastUtil;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends SherlockActivity {

	private EditText et_name;
	private EditText et_pwd;
	private Button btn_regist;

	private ImageView iv_agree, iv_protocol;
	/**
	 * Starts true, so the agreement counts as accepted unless the user taps iv_agree. The submit
	 * handler reads it last, after all input checks pass.
	 */
	private boolean isAgree = true;

	private ViewGroup mContentContainer;
	private ViewGroup mProgressContainer;
	/**
	 * Switches between the content container and the registering progress layout. No error or
	 * empty containers are passed, so only the progress view is used here.
	 */
	private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utv_regist_layout);
		getSupportActionBar().setTitle("注册");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// Fetches the macId early so a later register tap can usually call regist directly without
		// a second round trip.
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon closes the screen, and the item still falls through to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {

		mContentContainer = (ViewGroup) findViewById(R.id.act_register_content_container);
		mProgressContainer = (ViewGroup) findViewById(R.id.act_register_progress_container);
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
				this, mContentContainer, null, mProgressContainer, null);
		mShowProgressErrorEmptyManager
				.setProgressLayoutResId(R.layout.progress_registering_view);

		iv_protocol = (ImageView) findViewById(R.id.regist_iv_protocol);
		iv_agree = (ImageView) findViewById(R.id.regist_cb);
		et_name = (EditText) findViewById(R.id.regist_ed_user);
		et_pwd = (EditText) findViewById(R.id.regist_ed_pwd);
		btn_regist = (Button) findViewById(R.id.regist_bt_utv);

		btn_regist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both inputs are trimmed, so spaces-only input counts as empty, and the length
				// limits apply to the trimmed text.
				String name = et_name.getText().toString().trim();

				String pwd = et_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(RegistActivity.this, "请输入用户名！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(RegistActivity.this, "请输入密码！",
							Toast.LENGTH_SHORT).show();
				} else {
					// Length counts Java chars, so "张三abc" has length 5 and passes, while a
					// 13-character name is rejected.
					if (!(name.length() <= 12 && name.length() >= 1)) {
						ToastUtil.showToast("用户名长度为1～12个字符！",
								RegistActivity.this);
					} else {
						if (!isLegal(name)) {
							ToastUtil.showToast("用户名由中文,英文,数字组成！",
									RegistActivity.this);
						} else {
							if (!(pwd.length() <= 15 && pwd.length() >= 6)) {
								ToastUtil.showToast("密码长度为6～15位！",
										RegistActivity.this);
							} else {
								if (!isAgree) {
									ToastUtil.showToast("请阅读并同意使用协议！",
											RegistActivity.this);
								} else {
									// 注册期间禁止输入，点击输入框后恢复
									et_name.setInputType(InputType.TYPE_NULL);
									et_pwd.setInputType(InputType.TYPE_NULL);
									// Changing the input type can drop the password masking, so
									// the transformation is set again to keep the password hidden
									// while input is disabled.
									et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
									// These listeners stay attached after the request ends, so a
									// field becomes editable again only when it is tapped.
									et_name
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													et_name
															.setInputType(InputType.TYPE_CLASS_TEXT);
												}
											});
									et_pwd
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Restores the text class combined with the password
													// variation, so the field accepts masked password
													// input again.
													et_pwd
															.setInputType(InputType.TYPE_CLASS_TEXT
																	| InputType.TYPE_TEXT_VARIATION_PASSWORD);
												}
											});

									mShowProgressErrorEmptyManager
											.showProgressView(true, true);
									// The macId may be missing if the startup fetch has not
									// finished or failed.
									String macId = SPFSaveUtils.getUserInfo(
											RegistActivity.this,
											"macId");
									// With no stored macId, initMacId fetches one and then calls
									// regist. The password is hashed once here, so both paths send
									// the MD5 string.
									if (TextUtils.isEmpty(macId)) {
										initMacId(name,
												MD5Utils.getMD5String(pwd),
												false);
									} else {
										regist(name,
												MD5Utils.getMD5String(pwd),
												macId);
									}
								}

							}
						}
					}

				}
			}
		});

		iv_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps the checkbox image to match the new state.
				isAgree = !isAgree;
				if (isAgree) {
					iv_agree.setImageResource(R.drawable.login_btn_agree);
				} else {
					iv_agree.setImageResource(R.drawable.login_btn_disagree);
				}
			}
		});

		iv_protocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(RegistActivity.this,
						UTVProtocolActivity.class);
				startActivity(i);
			}
		});

	}

	private void initData() {
		// isInit true means only the id is cached: no toast, no progress change and no regist
		// call, whatever the outcome.
		initMacId("", "", true);

	}

	public void regist(final String userName, final String passWord,
			final String macId) {
		Log.d("wufl", "regist " + userName + "," + macId);
		AsyncHttpClientImpl.register(userName, passWord, macId,
				new AsyncResultCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object result) {
						Log.d("regist ", "sucess" + result.toString());
						// The base envelope decides success. Only then is the full UserBean parsed
						// from the same response text.
						BaseNetJsonBean bean = ResponseParser
								.getBaseBean(result.toString());
						if (bean.isSuccess()) {
							ToastUtil.showToast("注册成功", RegistActivity.this);
							UserBean userBean = ResponseParser.getUserBean(
									result.toString(), RegistActivity.this);
							// The user fields are persisted under the keys userId, userName and
							// password, with the password value taken from the server response.
							SPFSaveUtils.putUser(RegistActivity.this,
									"userId", userBean.getId());
							SPFSaveUtils.putUser(RegistActivity.this,
									"userName",
									userBean.getLoginName());
							SPFSaveUtils.putUser(RegistActivity.this,
									"password",
									userBean.getPassWord());
							// The progress view is hidden before finish so the screen closes
							// without it still showing.
							mShowProgressErrorEmptyManager.hideAll();

							RegistActivity.this.finish();
						} else {
							mShowProgressErrorEmptyManager.hideAll();
							String info = bean.getMessage();
							// The message can be null or the literal string "null", and both are
							// replaced by the generic connection-failure text.
							if (info == null || info.equals("null")) {
								info = "服务器连接失败，请稍候再试！";
							}
							ToastUtil.showToast(info, RegistActivity.this);
						}
					}

					@Override
					public void onFailure(String failure) {
						Log.d("regist", "failure" + failure.toString());
						ToastUtil.showToast("服务器连接失败，请稍候再试！",
								RegistActivity.this);
						mShowProgressErrorEmptyManager.hideAll();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 正则判断用户名是否合法
	 */
	private boolean isLegal(String str) {
		// Matches a single character from the CJK range, ASCII letters, underscore or digits, so
		// underscores pass even though the toast lists only Chinese, English and digits. The
		// pattern is compiled on every call.
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z_0-9]");
		Matcher matcher;
		boolean result = true;
		// Each character is matched on its own, and the loop stops at the first miss. For example,
		// "ab-c" fails at '-'. An empty string returns true, but the caller rejects empty names
		// first.
		for (int i = 0; i < str.length(); i++) {
			matcher = pattern.matcher(str.charAt(i) + "");
			boolean res = matcher.matches();
			if (!res) {
				result = false;
				break;
			}
		}
		return result;
	}

	protected void onResume() {
		super.onResume();

		// Reports lifecycle events to the click-statistics agent, paired with the onPause and
		// onStop calls below.
		ZalsalinClickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();

		ZalsalinClickAgent.onPause(this);
	}

	
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}

	private void initMacId(final String name, final String pwd,
			final boolean isInit) {
		// Does nothing when a macId is already stored, so callers pass isInit false only after
		// seeing it empty.
		if (SPFSaveUtils.getUserInfo(this, "macId").equals("")) {
			String param = RequestParamImpl.getClientParams(this);
			AsyncHttpClientImpl.clientStart(param, new AsyncResultCallback() {
				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject json = new JSONObject((String) result);
						// Status 1 marks success, and resultObj carries the id that is saved and
						// then passed to regist.
						if (json.getInt("status") == 1) {
							String macId = json.getString("resultObj");
							SPFSaveUtils.putUser(RegistActivity.this,
									"macId", macId);
							// Only a register tap continues to regist. The startup call stops
							// after caching the id.
							if (!isInit) {
								regist(name, pwd, macId);
							}
							Debug.LOG("client start id : " + macId);
						} else {

							// Errors are shown only on the tap path, because only that path turned
							// the progress view on and must hide it.
							if(!isInit){
								ToastUtil.showToast("服务器连接失败，请稍候再试！",
										RegistActivity.this);
								mShowProgressErrorEmptyManager.hideAll();
							}
						
						}
					} catch (JSONException e) {
						// A body that is not valid JSON, or lacks status or resultObj, lands here
						// and is handled like a server failure.
						if(!isInit){
							ToastUtil.showToast("服务器连接失败，请稍候再试！",
									RegistActivity.this);
							mShowProgressErrorEmptyManager.hideAll();
						}
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(String failure) {
					// A transport failure also clears the progress view for a tap, so the user can
					// try again.
					if(!isInit){
						ToastUtil.showToast("服务器连接失败请稍后再试",
								RegistActivity.this);
						mShowProgressErrorEmptyManager.hideAll();
					}
					
				}
			});
		}
	}
}
