/*
 * Header view for comments that finds its text view once inflation finishes and then sets the text
 * through setValue.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoto.utv.R;

/**
 * 评论header
 */
public class CommentHeaderView extends LinearLayout {
	
	private TextView tv_dis, tv_number, tv_addr, tv_language;
	
	public CommentHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CommentHeaderView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		// The lookup can only succeed after the children are inflated, so setValue must not be
		// called before this has run.
		tv_dis = (TextView) findViewById(R.id.tv_dis);
		super.onFinishInflate();
	}
	
	public void setValue(String dis){
		tv_dis.setText(dis);
	}
	
}
