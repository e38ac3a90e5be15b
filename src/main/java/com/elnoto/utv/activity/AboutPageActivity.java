/*
 * Shows the app's about screen: a title bar with a back icon, the installed version name read from
 * the package manager, and two tappable rows that each open net_url in whatever app handles
 * ACTION_VIEW for it. Any options item closes the screen, and the resume, pause and stop callbacks
 * report to the statistics agent.
 */
package com.elnoto.utv.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;
import com.zalsalin.statistics.ZalsalinClickAgent;

public class AboutPageActivity extends SherlockActivity{
	private LinearLayout ll_about_weibo;
	private LinearLayout ll_about_net;
	private TextView tv_version;
	private String net_url = "http://www.media-portal.example";
	@SuppressWarnings("unused")
	private String web_url = "http://www.media-portal.example";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utv_about);
		getSupportActionBar().setTitle("关于UTV");
		getSupportActionBar().setIcon(R.drawable.navbar_button_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tv_version = (TextView) findViewById(R.id.about_tv_version);
		ll_about_net = (LinearLayout) findViewById(R.id.about_ll_net);
		ll_about_weibo = (LinearLayout) findViewById(R.id.about_ll_webo);
		
		PackageManager manager = this.getPackageManager();
		
		try {
			// Flags 0 asks for no extra package details, since only versionName is read. If the
			// lookup fails, the label falls back to a fixed 1.0.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			tv_version.setText("版本:"+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setText("版本:1.0");
		}
		
		// Both rows build the same view intent from net_url, so tapping either one opens the same
		// address.
		ll_about_weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(net_url));
				AboutPageActivity.this.startActivity(it);
			}
		});
		
		ll_about_net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(net_url));
				AboutPageActivity.this.startActivity(it);
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				// The item id is never checked, so every selected item finishes the activity; this
				// is how the home-as-up arrow acts as back.
				finish();
				return true;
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
}
