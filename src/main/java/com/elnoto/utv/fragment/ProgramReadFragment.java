/*
 * Shows a channel's page from the server in a WebView and uses ShowProgressErrorEmptyManager to
 * switch between progress, error and content states. initView builds the manager, hooks the
 * WebView's progress and load callbacks, and loads a URL built from ServerSetting.pms() and the
 * global ChannelId. The callbacks post PROGRAM_READ_ERROR or PROGRAM_READ_FINISH to mHandler,
 * which changes the shown state. The shared isError flag keeps a failed load from being reported
 * as finished, and tapping the error view clears the flag and loads the same URL again.
 */
package com.elnoto.utv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoto.utv.R;
import com.elnoto.utv.adapter.ProgramReadAdapter;
import com.elnoto.utv.global.ServerSetting;
import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.ShowProgressErrorEmptyManager;

public class ProgramReadFragment extends Fragment {
	private ProgramReadAdapter adapter;
	/**
	 * Set by onReceivedError and cleared only when the error view is tapped to retry.
	 */
	private boolean isError = false;
	private WebView web;

	ShowProgressErrorEmptyManager mShowProgressErrorEmptyManager;
	private ViewGroup mContentContainer, mEmptyContainer,
			mProgressContainer, mErrorContainer;
	private ShowProgressErrorEmptyManager.ErrorViewOnClickListener mErrorViewOnClickListener;
	
	public final int PROGRAM_READ_ERROR = 4;
	public final int PROGRAM_READ_FINISH = 5;
	/**
	 * The Handler takes the looper of the thread that creates the fragment, so state changes
	 * posted from WebView callbacks run on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRAM_READ_ERROR:
				Debug.LOG("program player " + "PROGRAM_READ_ERROR");
				mShowProgressErrorEmptyManager.showErrorView();
				break;
			case PROGRAM_READ_FINISH:
				Debug.LOG("program player " + "PROGRAM_READ_FINISH");
				mShowProgressErrorEmptyManager.hideAll();
				break;
			}
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_program_list, null);

		initView(view);
		return view;
	}

	private void initView(View view) {
		mContentContainer = (ViewGroup) view
				.findViewById(R.id.fragment_program_list_container);
		mEmptyContainer = (ViewGroup) view
				.findViewById(R.id.fragment_program_list_empty_container);
		mProgressContainer = (ViewGroup) view
				.findViewById(R.id.fragment_program_list_progress_container);
		mErrorContainer = (ViewGroup) view
				.findViewById(R.id.fragment_program_list_error_container);

		web = (WebView) view.findViewById(R.id.fragment_program_list_webview);

		// The manager gets the four containers and toggles which of them is visible.
		mShowProgressErrorEmptyManager = new ShowProgressErrorEmptyManager(
				getActivity(), mContentContainer, mEmptyContainer,
				mProgressContainer, mErrorContainer);
		mShowProgressErrorEmptyManager
				.setErrorLayoutResId(R.layout.error_view_forwhrite_background);
		mShowProgressErrorEmptyManager
				.setProgressLayoutResId(R.layout.progress_loading_view_forwhrite_background);
		mShowProgressErrorEmptyManager.setEmptyLayoutResId(R.layout.empty_view);

		web.setVisibility(View.VISIBLE);

		mErrorViewOnClickListener = new ShowProgressErrorEmptyManager.ErrorViewOnClickListener() {

			@Override
			public void onErrorViewClick() {
				isError = false;
				// Rebuilds the same URL as the first load, so a retry always follows the current
				// global ChannelId.
				web.loadUrl(ServerSetting.pms() + "/pmsV1.2/index.php?view=channel&sewiseId="
						+ UTVGlobal.getInstance().ChannelId);

			}
		};
		mShowProgressErrorEmptyManager
				.setErrorViewOnClickListener(mErrorViewOnClickListener);

		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Debug.LOG("read fragment progress changed" + newProgress);
				// Any progress up to 99 shows the progress view. At 100 nothing is hidden here;
				// onPageFinished handles that. A failed load, however, resends the error, so a
				// progress view shown after the error is replaced again.
				if (newProgress <= 99) {

					mShowProgressErrorEmptyManager.showProgressView(false,
							false);

				} else {
					if (isError) {
						mHandler.sendEmptyMessage(PROGRAM_READ_ERROR);
					}
				}
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Debug.LOG("read fragment web load error ");
				isError = true;
				mHandler.sendEmptyMessage(PROGRAM_READ_ERROR);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// A page that finishes after an error still leaves the error view in place.
				if (!isError) {
					mHandler.sendEmptyMessage(PROGRAM_READ_FINISH);
				}
			}
		});

		web.loadUrl(ServerSetting.pms() + "/pmsV1.2/index.php?view=channel&sewiseId="
				+ UTVGlobal.getInstance().ChannelId);
	}

	/**
	 * Fills an adapter with 14 fixed items that share one info text; the first item gets a null
	 * title and the others a fixed title.
	 */
	private void initData() {
		adapter = new ProgramReadAdapter(getActivity());
		String info = "<b>简介</b>：节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介节目简介";
		String title = "节目标题节目标题";
		for (int i = 0; i < 14; i++) {
			ProgramReadAdapter.Read item = new ProgramReadAdapter.Read();
			item.setInfo(info);
			item.setTitle(i == 0 ? null : title);
			adapter.addItem(item);
		}
	}

	/**
	 * Opens every link inside this same WebView by loading it there and returning true.
	 */
	private class ReadWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Debug.LOG("client url " + url);
			view.loadUrl(url);
			return true;
		}
	}

}
