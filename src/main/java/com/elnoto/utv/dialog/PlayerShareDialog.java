/*
 * Shows a centred share dialog with a close icon and three share text buttons. The listener is
 * passed in through the constructor. Each share click sends a fixed position number to the
 * listener, and every click then closes the dialog. Only the close icon and the sina, weixin and
 * weixin_friend views are looked up and given this class as their click handler in onCreate.
 */
package com.elnoto.utv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoto.utv.R;

/**
 * 名称：PlayerShareDialog.java
 * 描述：播放器分享设置对话框
 * 分享设置对话框
 * 包含关闭按钮、微博、微信好友、微信朋友圈的点击事件
 */
public class PlayerShareDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView close;
	private TextView iv_share_renen;
	private TextView iv_share_sina;
	private TextView iv_share_tencent;
	private TextView iv_share_weixin;
	private TextView iv_share_weixin_f;
	private TextView iv_share_zoon;
	private OnDialogItemClickListener onDialogItemClickListener;
	
	public interface OnDialogItemClickListener{
		void itemOnClickListener(int position);
	}
	
	public PlayerShareDialog(Context context, OnDialogItemClickListener onDialogItemClickListener) {
			super(context, R.style.NoTitleDialog);
			this.context = context;
			this.onDialogItemClickListener = onDialogItemClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_player_share);
		// Gravity is set on the window after the layout is attached, which places the dialog in
		// the middle of the screen.
		getWindow().setGravity(Gravity.CENTER);
		
		close 					= (ImageView) findViewById(R.id.dialog_player_share_close);
		close.setOnClickListener(this);
		
		iv_share_sina 			= (TextView)findViewById(R.id.iv_share_sina);
		iv_share_sina.setOnClickListener(this);
		
		iv_share_weixin 		= (TextView)findViewById(R.id.iv_share_weixin);
		iv_share_weixin.setOnClickListener(this);
		
		iv_share_weixin_f 		= (TextView)findViewById(R.id.iv_share_weixin_friend);
		iv_share_weixin_f.setOnClickListener(this);
	}

	/**
	 * 项目点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Views map to positions: iv_share_sina gives 0, iv_share_weixin gives 1,
		// iv_share_weixin_friend gives 2. The close icon sends nothing, and any other id falls
		// through with no action.
		switch(v.getId()){
		case R.id.dialog_player_share_close:
			this.dismiss();
			break;
		case R.id.iv_share_sina:
			if(onDialogItemClickListener != null){
				onDialogItemClickListener.itemOnClickListener(0);
			}
			break;
		case R.id.iv_share_weixin:
			if(onDialogItemClickListener != null){
				onDialogItemClickListener.itemOnClickListener(1);
			}
			break;
		case R.id.iv_share_weixin_friend:
			if(onDialogItemClickListener != null){
				onDialogItemClickListener.itemOnClickListener(2);
			}
			break;
		}
		// Runs after the switch for every click, so the dialog closes after each share choice. The
		// close icon reaches dismiss twice.
		this.dismiss();
	}
}
