/*
 * Shows a full-screen network reminder dialog with a confirm and a cancel text button. Each button
 * calls the matching method of the optional callback, then closes the dialog. A static flag shared
 * by every instance lets only one such dialog be shown at a time.
 */
package com.elnoto.utv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoto.utv.R;

public class NetworkRemindDialog extends Dialog implements View.OnClickListener {

	private TextView tv_remind_ok;
	private TextView tv_remind_cancel;
	
	private NetworkRemindCallback mNetworkRemindCallback;
	
	public NetworkRemindDialog(Context context) {
		super(context, R.style.NoTitleDialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_network_remind);
		
		// 设置窗口大小
		WindowManager.LayoutParams params = getWindow().getAttributes();
    	// Both sizes are set to MATCH_PARENT after setContentView, so the window fills the screen
    	// instead of wrapping the layout.
    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	params.height = WindowManager.LayoutParams.MATCH_PARENT;
    	getWindow().setAttributes(params);
    	
    	// Must run after setContentView, because findViewById only finds views in the content that
    	// has been set.
    	initView();
	}
	
	// 获取控件对象，添加监听器
	private void initView() {
		tv_remind_ok 		= (TextView)findViewById(R.id.dialog_network_remind_ok);
		tv_remind_cancel 	= (TextView)findViewById(R.id.dialog_network_remind_cancel);
		
		tv_remind_ok.setOnClickListener(this);
		tv_remind_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_network_remind_ok:
			// The callback is optional: with none set, a click only dismisses the dialog.
			if(mNetworkRemindCallback != null){
				mNetworkRemindCallback.onSure();
			}
			dismiss();
			break;
		case R.id.dialog_network_remind_cancel:
			if(mNetworkRemindCallback != null){
				mNetworkRemindCallback.onCancel();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置网络提示框配置信息
	 */
	public void setNetworkRemindCallback(NetworkRemindCallback mNetworkRemindCallback) {
		this.mNetworkRemindCallback = mNetworkRemindCallback;
	}
	
	/**
	 * 网络提示业务接口
	 */
	public interface NetworkRemindCallback{
		// 确认事件
		void onSure();
		// 取消事件
		void onCancel();
	}
	
	/**
	 * Static, so it is shared across all instances and is not reset by creating a new dialog.
	 */
	public static boolean isExist = false;
	@Override
	public void show() {
		// A second show() call while the flag is true does nothing, even from another instance.
		if (!isExist) {
			isExist = true;
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		isExist = false;
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		// The flag is cleared again here, so a dialog that stops without dismiss() being called
		// does not block later ones.
		isExist = false;
		super.onStop();
	}
}
