/*
 * Shows the terms text from a string resource inside a ScrollView built in code instead of from a
 * layout, with an action-bar up arrow that closes the screen.
 */
package com.elnoto.utv.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elnoto.utv.R;

/**
 * 用户使用协议页面，由注册页打开
 */
public class UTVProtocolActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("使用协议");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tv_protocol = new TextView(this);
		// Converts 16dp to pixels by screen density, e.g. 16 × 2.0 = 32 px; the cast truncates any
		// fraction.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tv_protocol.setPadding(padding, padding, padding, padding);
		tv_protocol.setText(R.string.utv_protocol);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(tv_protocol);
		setContentView(scroll);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 本页没有菜单项，返回键即关闭
		finish();
		return true;
	}
}
