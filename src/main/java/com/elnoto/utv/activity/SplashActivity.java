/*
 * Launch screen whose worker thread records the display size and waits 1.5 seconds. It then
 * compares UTVGlobal's stored Today with the current time, updating Today and needUpdate and
 * showing a toast on a mobile network. Finally it posts HOME_TAB to mHandler, which opens
 * HomeTabPageActivity and finishes the splash. The handler's other codes open the login or
 * fragment home screens, or reveal the mode chooser built by showMode.
 */
package com.elnoto.utv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoto.utv.R;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;
import com.elnoto.utv.utils.TimeUtil;

import java.util.Date;

public class SplashActivity extends Activity {
	private final static int LOGIN = 1;
	private final static int REGISTER = 2;
	private final static int HOME_PAGE = 3;
	private final static int SELECT_MODE = 4;
	private final static int HOME_TAB = 5;

	private LinearLayout modeSelectContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_main);
		new Thread() {
			public void run() {
				try {
					setScreenSize();
					// Keeps the splash visible for at least 1.5 seconds before moving on.
					Thread.sleep(1500);
					Date d = new Date(System.currentTimeMillis());
					Debug.LOG("app date : "
							+ UTVGlobal.getInstance().Today.getDate());
					// needUpdate is true when today is another calendar day than the stored Today.
					if (!TimeUtil.isSameDayOfMillis(UTVGlobal.getInstance().Today.getTime(), d.getTime())) {
						// Storing the current date makes later checks on the same day set
						// needUpdate to false.
						UTVGlobal.getInstance().Today = d;
						int network = NetworkUtil.getNetworkState(SplashActivity.this);
						if ( network == NetworkUtil.NETWORK_MOBILE){
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SplashActivity.this, "您正在使用2G/3G网络，注意流量哦", Toast.LENGTH_SHORT).show();
								}
							});
						}
						UTVGlobal.getInstance().needUpdate = true;
					}else{
						UTVGlobal.getInstance().needUpdate = false;
					}
					mHandler.sendEmptyMessage(HOME_TAB);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Reveals the chooser container and binds each of its three labels to a home-screen variant.
	 * No finish is called, so the splash stays underneath.
	 */
	private void showMode() {
		modeSelectContainer = (LinearLayout) findViewById(R.id.act_loading_select_container);
		modeSelectContainer.setVisibility(View.VISIBLE);

		TextView old = (TextView) findViewById(R.id.act_loading_select_old);
		TextView fragment = (TextView) findViewById(R.id.act_loading_select_fragment);
		TextView tab = (TextView) findViewById(R.id.act_loading_select_tab);

		old.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this,
						HomePageActivity.class));
			}
		});
		fragment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this,
						HomePageFragmentActivity.class));
			}
		});
		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this,
						HomeTabPageActivity.class));
			}
		});
	}

	/**
	 * Created with the activity on the UI thread, so the worker's message is handled there.
	 * SELECT_MODE returns early to keep the splash showing its chooser. The other cases end by
	 * starting mIntent and finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent mIntent = null;
			switch (msg.what) {
			case LOGIN:
				mIntent = new Intent(SplashActivity.this, LoginActivity.class);
				break;
			case REGISTER:
				break;
			case HOME_PAGE:
				mIntent = new Intent(SplashActivity.this,
						HomePageFragmentActivity.class);
				break;
			case HOME_TAB:
				mIntent = new Intent(SplashActivity.this,
						HomeTabPageActivity.class);
				break;
			case SELECT_MODE:
				showMode();
				return;
			}
			startActivity(mIntent);
			finish();
		};
	};

	/**
	 * Called from the worker thread. Copies the current display's pixel width and height into the
	 * global singleton.
	 */
	private void setScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		UTVGlobal.getInstance().displayWidth = dm.widthPixels;
		UTVGlobal.getInstance().displayHeight = dm.heightPixels;
	}
}
