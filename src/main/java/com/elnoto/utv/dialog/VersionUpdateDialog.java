/*
 * Asks whether to update: onCreate routes both the OK and cancel views to onClick, which reports
 * the choice to the callback set through setVersionUpdateCallback, if any, and then dismisses.
 */
package com.elnoto.utv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoto.utv.R;

/**
 * 版本更新提示框，选择结果交给可选的VersionUpdateCallback，然后关闭
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

	/**
	 * May stay null, in which case a tap only dismisses; a choice made before it is set is not
	 * replayed.
	 */
	private VersionUpdateCallback mVersionUpdateCallback;

	public VersionUpdateDialog(Context context) {
		// The style goes to the Dialog constructor, so it is in force before onCreate sets the
		// layout.
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_update);

		TextView tv_ok = (TextView) findViewById(R.id.dialog_version_update_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.dialog_version_update_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_version_update_ok:
			if (mVersionUpdateCallback != null) {
				// The callback runs before dismiss, while the dialog is still showing.
				mVersionUpdateCallback.onSure();
			}
			dismiss();
			break;
		case R.id.dialog_version_update_cancel:
			if (mVersionUpdateCallback != null) {
				mVersionUpdateCallback.onCancel();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setVersionUpdateCallback(VersionUpdateCallback callback) {
		this.mVersionUpdateCallback = callback;
	}

	/**
	 * 版本更新提示业务接口
	 */
	public interface VersionUpdateCallback {
		// 确认更新
		void onSure();
		// 取消
		void onCancel();
	}
}
