/*
 * Logs a user in with name and password after making sure a device id, stored as "macId", has been
 * fetched from the server and saved. onCreate requests that id silently through initMacId, and a
 * login tap either uses the stored id or fetches it first and then calls login. login checks the
 * input, locks the fields, shows a progress view and sends the MD5 of the password; on success the
 * returned user's id, name and password are saved and the screen closes. The options menu offers a
 * switch to registration.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UtvLoginActivity extends SherlockActivity {
	private EditText et_name, et_pwd;
	private Button btn_login;
	private ViewGroup mProgressContainer, mContentContainer;
	private ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utv_login_layout);
		getSupportActionBar().setTitle("登录");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.login_ed_user);
		et_pwd = (EditText) findViewById(R.id.login_ed_pwd);
		btn_login = (Button) findViewById(R.id.login_bt_utv);
		mProgressContainer = (ViewGroup) findViewById(R.id.act_utv_login_progress_container);
		mContentContainer = (ViewGroup) findViewById(R.id.act_utv_login_content_container);
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
				this, mContentContainer, null, mProgressContainer, null);
		mShowProgressErrorEmptyManager
				.setProgressLayoutResId(R.layout.progress_loading_view);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These raw values are only passed along; login re-reads and trims both fields
				// itself.
				String name = et_name.getText().toString();
				String pwd = et_pwd.getText().toString();

				String macId = SPFSaveUtils.getUserInfo(UtvLoginActivity.this,
						"macId");
				// With no stored id the fetch runs first with isInitMacId false, so a successful
				// fetch goes on to login.
				if (TextUtils.isEmpty(macId)) {
					initMacId(name, pwd, false);
				} else {
					login(name, pwd, macId);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches this item by its title text, so the two strings must stay
		// equal.
		menu.add("注册").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence title = item.getTitle();
		if (title.equals("注册")) {
			// Registration opens RegistActivity and closes this screen; any other item, home
			// included, just closes it.
			this.startActivity(new Intent(UtvLoginActivity.this,
					RegistActivity.class));
			this.finish();
		} else {
			this.finish();
		}

		return true;
	}

	private void initData() {
		// The startup fetch passes empty credentials with isInitMacId true, so it only stores the
		// id and never logs in or shows error toasts.
		initMacId("", "", true);
	}

	private void login(String name, String pwd, String macId) {

		// Checks run in order: empty name, empty password, name length 1–12, password length 6–15,
		// all after trimming. A password of "abc12" (5 characters) stops at the length toast and
		// no request is sent.
		String username = et_name.getText().toString().trim();
		String pwdVal = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(pwdVal)) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();

		} else if ((username.length() <= 12 && username.length() >= 1) == false) {
			ToastUtil.showToast("用户名长度为1～12位！", this);
		} else if ((pwdVal.length() <= 15 && pwdVal.length() >= 6) == false) {
			ToastUtil.showToast("密码长度为6～15位！", this);
		} else {
			// TYPE_NULL stops keyboard editing while the request runs; tapping a field restores
			// text or password input through the listeners below.
			et_name.setInputType(InputType.TYPE_NULL);
			et_pwd.setInputType(InputType.TYPE_NULL);
			// The transformation is reapplied so the password stays masked once its input type no
			// longer carries the password variation.
			et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

			et_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_name.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			});

			et_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			});

			// Every callback path below calls hideAll, so the progress view is removed whether the
			// request succeeds or fails.
			mShowProgressErrorEmptyManager.showProgressView(true, true);
			// Only the MD5 string of the trimmed password is sent, together with the stored device
			// id.
			AsyncHttpClientImpl.login(this, username,
					MD5Utils.getMD5String(pwdVal), macId,
					new AsyncResultCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object result) {
							// The response is read first as a base bean for its status and
							// message; the user bean is parsed only when the status reports
							// success.
							BaseNetJsonBean baseNetJsonBean = ResponseParser
									.getBaseBean(result.toString());
							mShowProgressErrorEmptyManager.hideAll();
							if (baseNetJsonBean.isSuccess()) {
								ToastUtil.showToast("登录成功", UtvLoginActivity.this);

								// Id, login name and password from the response are saved under
								// the keys userId, userName and password before the screen closes.
								UserBean userBean = ResponseParser
										.getUserBean(result.toString(),
												UtvLoginActivity.this);

								// save userID
								SPFSaveUtils.putUser(UtvLoginActivity.this,
										"userId",
										userBean.getId());
								SPFSaveUtils.putUser(UtvLoginActivity.this,
										"userName",
										userBean.getLoginName());
								SPFSaveUtils.putUser(UtvLoginActivity.this,
										"password",
										userBean.getPassWord());

								UtvLoginActivity.this.finish();

							} else {
								ToastUtil.showToast(
										baseNetJsonBean.getMessage(),
										UtvLoginActivity.this);
							}

						}

						@Override
						public void onFailure(String failure) {
							// The failure text is logged and also shown to the user as a toast.
							Log.d("login", failure.toString());
							mShowProgressErrorEmptyManager.hideAll();
							ToastUtil.showToast(failure, UtvLoginActivity.this);
						}
					});

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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

	private void initMacId(final String name, final String pwd,
			final boolean isInitMacId) {
		// A non-empty stored id means nothing happens here and no callback fires; the click path
		// only calls this after it has found the id empty.
		String macId = SPFSaveUtils.getUserInfo(this,
				"macId");
		if (macId.equals("")) {
			String params = RequestParamImpl.getClientParams(this);
			// The device's client parameters are sent to the client-start endpoint to obtain a new
			// id.
			AsyncHttpClientImpl.clientStart(params, new AsyncResultCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject json = new JSONObject((String) result);
						// Status 1 carries the id in resultObj; it is saved before login runs, so
						// later taps skip the fetch.
						if (json.getInt("status") == 1) {
							String macId = json.getString("resultObj");
							SPFSaveUtils.putUser(UtvLoginActivity.this,
									"macId", macId);
							// Only a fetch started by a login tap goes on to log in; the startup
							// fetch just stores the id.
							if (!isInitMacId) {
								login(name, pwd, macId);
							}
							Debug.LOG("client start id : " + macId);
						} else {
							// Errors reach the user only on the tap path; the silent startup fetch
							// gives no feedback on failure.
							if (!isInitMacId) {
								ToastUtil.showToast("服务器连接失败，请稍候再试！",
										UtvLoginActivity.this);
								mShowProgressErrorEmptyManager.hideAll();
							}
						}
					} catch (JSONException e) {
						// Unparseable or incomplete JSON is reported the same way as a status
						// other than 1.
						if (!isInitMacId) {
							ToastUtil.showToast("服务器连接失败，请稍候再试！",
									UtvLoginActivity.this);
							mShowProgressErrorEmptyManager.hideAll();
						}
					}
				}

				@Override
				public void onFailure(String failure) {
					// A network failure on the tap path shows the same connection message and
					// hides the progress view.
					if (!isInitMacId) {
						ToastUtil.showToast("服务器连接失败，请稍候再试！",
								UtvLoginActivity.this);
						mShowProgressErrorEmptyManager.hideAll();
					}
				}
			});
		}
	}
}
