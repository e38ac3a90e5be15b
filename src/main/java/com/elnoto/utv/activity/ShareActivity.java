/*
 * Share screen that stops media playback and prefills an editable message from the shareContent
 * extra. It loads the shareImgUrl image with ImageLoader, displays it, and saves it to a file
 * whose path goes into filePath. A text watcher keeps the message within MAX_LENGTH and updates
 * the counter. The share menu item shows the progress overlay and passes the text and filePath to
 * ShareUtils.sinaShare. Its three callbacks send codes 0, 1 or 2 to shareHandler, which hides the
 * overlay and toasts the outcome.
 */
package com.elnoto.utv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.elnoto.utv.media.controller.MediaPlayManager;
import com.elnoto.utv.utils.ImageUtil;
import com.elnoto.utv.utils.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class ShareActivity extends SherlockActivity {

	private EditText et_share_content;
	private ImageView iv_share;
	private TextView tv_num;

	/**
	 * Stays null until the image load completes with a bitmap. sinaShare receives whatever value
	 * it holds when the share item is tapped.
	 */
	private String filePath;
	private String shareContent;
	private String shareImgUrl;// 分享图片的url
	private FrameLayout fl_pro;

	private int MAX_LENGTH = 140;// 最大字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MediaPlayManager.getInstance().stopPlay();

		setContentView(R.layout.activity_share_layout);
		getSupportActionBar().setTitle("分享到新浪微薄");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.navbar_bg));

		et_share_content = (EditText) findViewById(R.id.et_share_content);
		tv_num = (TextView) findViewById(R.id.tv_num);
		iv_share = (ImageView) findViewById(R.id.iv_share_img);

		shareContent = getIntent().getStringExtra("shareContent");
		shareImgUrl = getIntent().getStringExtra("shareImgUrl");

		// Log.d needs a non-null message, and the "shareImgUrl" extra may be missing.
		Log.d("shareAcivity", shareImgUrl + "");

		et_share_content.setText("我正在使用#UTV客户端＃观看[" + shareContent
				+ "]一起来看吧");
		et_share_content.addTextChangedListener(mTextWatcher);

		// The counter starts from the prefilled text length, for example "42/140", and the watcher
		// updates it afterwards.
		tv_num.setText(new StringBuilder()
				.append(et_share_content.getText().length()).append("/")
				.append(MAX_LENGTH).toString());
		fl_pro = (FrameLayout) findViewById(R.id.act_program_player_progress_container);

		ImageLoader.getInstance().loadImage(shareImgUrl,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.d("shareAcivity", "start");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.d("shareAcivity", "failed");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Only a non-null bitmap is shown and written to disk. A failed or
						// cancelled load leaves the image empty and filePath null.
						if (bitmap != null) {
							Log.d("shareAcivity", "complete");
							iv_share.setImageBitmap(bitmap);
							filePath = ImageUtil.saveShareBitmap(
									ShareActivity.this, bitmap);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("分享").setIcon(R.drawable.player_button_share_ok)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item is recognized by its title and home by its id. Either way, the selection
		// counts as handled.
		if (item.getTitle().equals("分享")) {
			fl_pro.setVisibility(View.VISIBLE);
			ShareUtils.sinaShare(ShareActivity.this, et_share_content.getText()
					.toString(), filePath, new PlatformActionListener() {

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					shareHandler.sendEmptyMessage(0);
				}

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					shareHandler.sendEmptyMessage(1);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					shareHandler.sendEmptyMessage(2);
				}
			});

		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;

	}

	/**
	 * Created during activity construction on the UI thread, so handleMessage runs there whatever
	 * thread the share callbacks use. Codes 0, 1 and 2 mean success, failure and cancel, and the
	 * overlay is hidden before any toast.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fl_pro.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 字数监视
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// temp holds the full text after each change, since onTextChanged receives the whole
		// sequence.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_share_content.getSelectionStart();
			editEnd = et_share_content.getSelectionEnd();
			// Over the limit, the character before the cursor is removed, along with any
			// selection. Changing s here re-enters the watcher, which refreshes temp and the
			// counter before setSelection reads temp. Example: 141 characters with the cursor at
			// the end gives delete(140, 141), leaving 140.
			if (temp.length() > MAX_LENGTH) {
				Toast.makeText(ShareActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				et_share_content.setText(s);
				et_share_content.setSelection(temp.length());
			} else {
				int surLength = temp.length();
				tv_num.setText(new StringBuilder().append(surLength)
						.append("/").append(MAX_LENGTH).toString());
			}
		}
	};

}
