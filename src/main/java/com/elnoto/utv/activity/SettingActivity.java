/*
 * Settings screen showing the user name passed in the intent, four on/off switches, an about entry
 * and a version check. Each switch keeps its state as a Boolean view tag, which a click flips
 * along with the drawable. Only the network switch reads its start state from SPFSaveUtils and
 * writes changes back. The update row gathers the IMEI, version name and channel code and sends
 * them through AsyncHttpClientImpl.updateVersion. The XML reply is parsed by getVersionBean, and
 * the result is either a toast or a VersionUpdateDialog that opens the returned path.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.dialog.VersionUpdateDialog;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.http.impl.AsyncHttpClientImpl;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.PhoneInfoUtile;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;
import com.elnoto.utv.utils.ToastUtil;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingActivity extends SherlockActivity implements View.OnClickListener {

	private LinearLayout ll_update, layout_userName, layout_aboutUTV;
	private ImageView img_network, img_skip_head_tail, img_listen, img_guide;
	private TextView tv_userName;
	private FrameLayout fl_loading;
	private LinearLayout ll_content;
	/**
	 * Built by initShowErrorEmptyViewManager at the end of initView. updateVersion relies on it,
	 * so initView must run before any click is handled.
	 */
	private ShowProgressErrorEmptyManager showProgressErrorEmptyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utv_setting);
		getSupportActionBar().setTitle("设置");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	private void initView() {
		fl_loading = (FrameLayout) findViewById(R.id.set_fl_loading);
		ll_content = (LinearLayout) findViewById(R.id.set_ll_content);

		ll_update = (LinearLayout) findViewById(R.id.act_setting_update);
		layout_userName = (LinearLayout) findViewById(R.id.act_setting_username_layout);
		layout_aboutUTV = (LinearLayout) findViewById(R.id.act_setting_about_utv);

		tv_userName = (TextView) findViewById(R.id.act_setting_username);

		img_network = (ImageView) findViewById(R.id.act_setting_swtich_network_icon);
		img_skip_head_tail = (ImageView) findViewById(R.id.act_setting_swtich_skip_head_tail_icon);
		img_listen = (ImageView) findViewById(R.id.act_setting_swtich_listen_icon);
		img_guide = (ImageView) findViewById(R.id.act_setting_swtich_guide_icon);

		ll_update.setOnClickListener(this);

		String userName = getIntent().getStringExtra("userName");
		// An absent or empty userName extra hides the whole user-name row instead of leaving a
		// blank label.
		if (TextUtils.isEmpty(userName) || userName.equals("")) {
			layout_userName.setVisibility(View.GONE);
		} else {
			tv_userName.setText(userName);
		}

		// The network switch starts from the saved preference, and its tag holds the state that
		// switchNetwork reads later.
		if (SPFSaveUtils.getSettingNetworkRemind(this)) {
			img_network.setBackgroundResource(R.drawable.switch_on);
			img_network.setTag(true);
		} else {
			img_network.setBackgroundResource(R.drawable.switch_off);
			img_network.setTag(false);
		}
		// These three switches start from fixed tags rather than stored values. The tags must be
		// set here because each switch method unboxes getTag() and would throw on null.
		img_skip_head_tail.setTag(true);
		img_listen.setTag(true);
		img_guide.setTag(false);

		img_network.setOnClickListener(this);
		img_skip_head_tail.setOnClickListener(this);
		img_listen.setOnClickListener(this);
		img_guide.setOnClickListener(this);
		layout_aboutUTV.setOnClickListener(this);
		
		initShowErrorEmptyViewManager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_setting_swtich_network_icon:
			switchNetwork();
			break;
		case R.id.act_setting_swtich_skip_head_tail_icon:
			switchSkipHeadAndTail();
			break;
		case R.id.act_setting_swtich_listen_icon:
			switchListen();
			break;
		case R.id.act_setting_swtich_guide_icon:
			switchGuide();
			break;
		case R.id.act_setting_update:
			String imei = PhoneInfoUtile.getPhoneImei(this);
			// Sent as the version when the package lookup below fails; on success it is replaced
			// by the manifest versionName.
			String version = "1_1_0";
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(),
						0);
				version = info.versionName;

			} catch (PackageManager.NameNotFoundException e) {
			}
			// Stores the manifest's ZALSALIN_CHANNEL meta-data globally. If the lookup fails, the
			// earlier global value is sent unchanged.
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				String msg = appInfo.metaData.getString("ZALSALIN_CHANNEL");
				UTVGlobal.getInstance().VERSION_CHANNELCODE = msg;
				Debug.LOG("ZALSALIN_CHANNEL : " + msg);
			} catch (PackageManager.NameNotFoundException e) {

			}
			// system and productcode go out as the fixed strings "101" and "10". The channel code
			// comes from the global, so it is either what the block above stored or whatever value
			// was there before.
			updateVersion(version, "101",
					"10", imei,
					UTVGlobal.getInstance().VERSION_CHANNELCODE);
			break;
		case R.id.act_setting_about_utv:
			showAbout();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the state from the tag, shows the opposite drawable, saves the new state under
	 * "network_remind", then stores the inverted tag. Example: tag true gives switch_off, false
	 * saved, tag now false.
	 */
	private void switchNetwork() {
		boolean tag = (Boolean) img_network.getTag();
		if (tag) {
			img_network.setBackgroundResource(R.drawable.switch_off);
			SPFSaveUtils.putSettingInfo(this, "network_remind", false);
		} else {
			img_network.setBackgroundResource(R.drawable.switch_on);
			SPFSaveUtils.putSettingInfo(this, "network_remind", true);
		}
		img_network.setTag(!tag);
	}

	/**
	 * Flips the drawable and the Boolean tag the same way as switchNetwork, with no preference
	 * write.
	 */
	private void switchSkipHeadAndTail() {
		boolean tag = (Boolean) img_skip_head_tail.getTag();
		if (tag) {
			img_skip_head_tail.setBackgroundResource(R.drawable.switch_off);
		} else {
			img_skip_head_tail.setBackgroundResource(R.drawable.switch_on);
		}
		img_skip_head_tail.setTag(!tag);
	}

	private void switchListen() {
		boolean tag = (Boolean) img_listen.getTag();
		if (tag) {
			img_listen.setBackgroundResource(R.drawable.switch_off);
		} else {
			img_listen.setBackgroundResource(R.drawable.switch_on);
		}
		img_listen.setTag(!tag);
	}

	private void switchGuide() {
		boolean tag = (Boolean) img_guide.getTag();
		if (tag) {
			img_guide.setBackgroundResource(R.drawable.switch_off);
		} else {
			img_guide.setBackgroundResource(R.drawable.switch_on);
		}
		img_guide.setTag(!tag);
	}

	private void showAbout() {
		Intent about = new Intent(this, AboutPageActivity.class);
		startActivity(about);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes only when the selected item's title equals the title string set in onCreate.
		// Every selection is reported as handled.
		if (item.getTitle().equals("设置")) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume, pause and stop are each forwarded to ZalsalinClickAgent after the superclass
		// call.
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

	/**
	 * Shows the loading view before the request is sent. Every callback path calls hideAll: empty
	 * reply, parsed reply and failure. After parsing, type 0 toasts the up-to-date message. Types
	 * 1 and 2 show the update dialog when a path exists and toast otherwise. Any other type only
	 * hides the loading view.
	 */
	private void updateVersion(String version, String system,
			String productcode, String imei, String channelcode) {

		showProgressErrorEmptyManager.showProgressView(true, true);
		AsyncHttpClientImpl.updateVersion(version, system, productcode, imei,
				channelcode, new AsyncResultCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object result) {
						String xml = (String) result;
						if (!TextUtils.isEmpty(xml)) {

							// getVersionBean never returns null. On a parse error it returns what
							// was read so far, so a missing type stays 0 and ends in the
							// up-to-date toast.
							final VersionBean bean = getVersionBean(xml);
							showProgressErrorEmptyManager.hideAll();
							final VersionUpdateDialog dialog = new VersionUpdateDialog(
									SettingActivity.this);

							if (bean.getType() == 0) {
								ToastUtil.showToast("已经是最新版本!",
										SettingActivity.this);

							} else if (bean.getType() == 1) {
								String path = bean.getPath();
								if (!TextUtils.isEmpty(path)) {
									dialog.setVersionUpdateCallback(new VersionUpdateDialog.VersionUpdateCallback() {

										@Override
										public void onSure() {
											// The path is read again from the final bean when the
											// user confirms, then opened with an ACTION_VIEW
											// intent so the system picks the handler.
											String pathStr = bean.getPath();
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(pathStr));
											startActivity(intent);

										}

										@Override
										public void onCancel() {

										}
									});
									dialog.show();
								} else {
									ToastUtil.showToast("已经是最新版本!",
											SettingActivity.this);
								}

							} else if (bean.getType() == 2) {
								String path = bean.getPath();
								if (!TextUtils.isEmpty(path)) {
									dialog.setVersionUpdateCallback(new VersionUpdateDialog.VersionUpdateCallback() {

										@Override
										public void onSure() {
											String pathStr = bean.getPath();
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(pathStr));
											startActivity(intent);

										}

										@Override
										public void onCancel() {

										}
									});
									dialog.show();
								} else {
									ToastUtil.showToast("已经是最新版本!",
											SettingActivity.this);
								}
							}

						} else {
							ToastUtil.showToast("已经是最新版本!",
									SettingActivity.this);
							showProgressErrorEmptyManager.hideAll();
						}

					}

					@Override
					public void onFailure(String failure) {
						// A failed request shows the same toast as an up-to-date reply and clears
						// the loading view.
						ToastUtil.showToast("已经是最新版本!", SettingActivity.this);
						showProgressErrorEmptyManager.hideAll();
					}
				});
	}
	
	private void initShowErrorEmptyViewManager() {
		// ll_content and fl_loading are handed to the manager, and the other two constructor
		// arguments are null. The progress layout is then swapped for the version-check one.
		showProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(this,
				ll_content, null, fl_loading, null);
		showProgressErrorEmptyManager
				.setProgressLayoutResId(R.layout.progress_loading_version_view);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Holder for the version reply's fields. getVersionBean fills it, and any field absent from
	 * the XML keeps its default of 0 or null.
	 */
	class VersionBean {
		private int type;
		private long filesize;
		private long serverTime;
		private String path;
		private String description;
		private String versionNumber;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getFilesize() {
			return filesize;
		}

		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}

		public long getServerTime() {
			return serverTime;
		}

		public void setServerTime(long serverTime) {
			this.serverTime = serverTime;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getVersionNumber() {
			return versionNumber;
		}

		public void setVersionNumber(String versionNumber) {
			this.versionNumber = versionNumber;
		}

	}

	/**
	 * Walks the XML with a pull parser, remembering the last start tag's name and assigning the
	 * next TEXT event to the matching field. END_TAG clears the name, so whitespace between
	 * elements is not assigned to the tag that just closed. Example: <type>1</type> gives
	 * START_TAG type, TEXT "1" so type is 1, then END_TAG resets. A parser or IO error ends the
	 * walk, and the partly filled bean is returned.
	 */
	private VersionBean getVersionBean(String xml) {
		VersionBean bean = new VersionBean();
		// Turns "&amp;" into "&", then replaces every "&" with a placeholder so the pull parser
		// never sees an entity start. Example: "a=1&amp;b=2" becomes "a=1s---utv---eb=2", and only
		// path swaps the placeholder back to "a=1&b=2".
		xml = xml.replace("amp;", "").replace("&", "s---utv---e");

		StringReader sr = new StringReader(xml);
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(sr);
			String curProperty = "";
			int eventTag = parser.getEventType();

			while (eventTag != XmlPullParser.END_DOCUMENT) {
				switch (eventTag) {
				case XmlPullParser.START_TAG:
					curProperty = parser.getName();

					break;
				case XmlPullParser.TEXT:
					if (curProperty.equals("version_number")) {
						bean.setVersionNumber(parser.getText());
					} else if (curProperty.equals("type")) {
						// A non-numeric type leaves the field at 0. The break in the catch only
						// leaves the switch, exactly as the normal path does.
						try {
							bean.setType(Integer.parseInt(parser.getText()));
						} catch (Exception e) {
							break;
						}

					} else if (curProperty.equals("filesize")) {
						try {
							bean.setFilesize(Long.parseLong(parser.getText()));
						} catch (Exception e) {
							break;
						}
					} else if (curProperty.equals("path")) {
						String path = parser.getText().replace("s---utv---e",
								"&");
						bean.setPath(path);
					} else if (curProperty.equals("description")) {
						bean.setDescription(parser.getText());
					} else if (curProperty.equals("server_time")) {
						bean.setServerTime(Long.parseLong(parser.getText()));
					}
					break;
				case XmlPullParser.END_TAG:
					curProperty = "";
					break;
				}
				eventTag = parser.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return bean;
	}
}
