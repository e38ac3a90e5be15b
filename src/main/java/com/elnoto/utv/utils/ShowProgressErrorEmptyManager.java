/*
 * Switches a screen between its normal content and one of three state views (empty, error,
 * progress), each placed into its own container. The setters inflate a state view once and keep
 * it. The matching show method must run after its setter, because it adds that stored view. Each
 * show method first clears the other state containers, and hideAll clears all three and shows the
 * content again. Only the context and the content container are required at construction. The
 * other containers are checked only when their view is shown.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnoto.utv.R;

/**
 * 加载错误格式
 */
public class ShowProgressErrorEmptyManager {
	
	private ViewGroup mEmptyContainer = null;
	private ViewGroup mProgressContainer = null;
	private ViewGroup mErrorContainer = null;
	private ViewGroup mContentContainer = null;
	private View mErrorView = null;
	private View mEmptyView = null;
	private View mProgressView = null;
	/**
	 * Resource ids stay -1 until the matching setter has inflated a layout.
	 */
	private int mEmptyLayoutResId = -1;
	private int mErrorLayoutResId = -1;
	private int mProgressLayoutResId = -1;
	
	private Context mContext;
	
	private ErrorViewOnClickListener mErrorViewOnClickListener = null;
	/**
	 * LayoutInflater类的功能是将布局xml文件转换为View。
	 * 那么如果我们想实例化一个布局文件，我们就必须得到这个类的实例，那么如何得到呢？
	 * (1)LayoutInflater layoutInflater = getLayoutInflater();
	 * (2)LayoutInflater layoutInflater = LayoutInflater.from(context);
	 * (3)LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 */
	LayoutInflater mLayoutInflater;

	public ShowProgressErrorEmptyManager(Context context,ViewGroup contentContainer,
			ViewGroup emptyContainer, ViewGroup progressContainer,
			ViewGroup errorContainer) {
		if(context == null){
			throw new RuntimeException("The context must not null!");
		}
		if(contentContainer == null){
			throw new RuntimeException("The ContentContainer must not null!");
		}
		this.mContext = context;
		this.mContentContainer = contentContainer;
		this.mEmptyContainer = emptyContainer;
		this.mProgressContainer = progressContainer;
		this.mErrorContainer = errorContainer;
		this.mLayoutInflater =  LayoutInflater.from(mContext);
	}

	/**
	 * 获取设置空白内容布局id
	 * 
	 * @return 布局id
	 */
	public int getEmptyLayoutResId() {
		return mEmptyLayoutResId;
	}

	/**
	 * 设置空白内容布局id
	 * 
	 * @param emptyLayoutResId
	 */
	public void setEmptyLayoutResId(int emptyLayoutResId) {
		
		// Inflating with a null root leaves the view without a parent, so it can later be added to
		// the empty container.
		View emptyView =  mLayoutInflater.inflate(emptyLayoutResId, null);
		if(emptyView == null){
			throw new RuntimeException("Your emptyView LayoutResId must'nt null!");
		}
		mEmptyLayoutResId = emptyLayoutResId;
		mEmptyView = emptyView;
		
	}

	/**
	 * 显示空白内容布局
	 */
	public void showEmptyView() {
		// Content is hidden and the progress and error containers are emptied before the empty
		// view is added, so only one state shows at a time.
		if (mContentContainer != null) {
			mContentContainer.setVisibility(View.GONE);
		}
		if (mProgressContainer != null) {
			mProgressContainer.removeAllViews();
		}

		if (mErrorContainer != null) {
			mErrorContainer.removeAllViews();
		}
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
			mEmptyContainer.addView(mEmptyView);
		} else {
			throw new RuntimeException("The EmptyContainer must not null!");
		}

	}


	/**
	 * 获取显示加载错误布局id
	 * 
	 * @return 布局 id
	 */
	public int getErrorLayoutResId() {
		return mErrorLayoutResId;
	}
	
	/**
	 * 设置显示加载错误布局id
	 * 
	 * @param errorLayoutResId
	 */
	public void setErrorLayoutResId(int errorLayoutResId) {
		View errorView = mLayoutInflater.inflate(errorLayoutResId, null);
		if(errorView == null){
			throw new RuntimeException("Your errorView LayoutResId must'nt null!");
		}
		mErrorLayoutResId = errorLayoutResId;
		mErrorView = errorView;
		// The listener field is read at touch time, so setErrorViewOnClickListener may be called
		// before or after this setter.
		mErrorView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed by returning true, but the callback fires only once per
				// gesture, on ACTION_UP.
				if(event.getAction() == MotionEvent.ACTION_UP && mErrorViewOnClickListener != null){
					mErrorViewOnClickListener.onErrorViewClick();
				}
				return true;
			}
		});
	}

	/**
	 * 设置/重写点击事件监听,点击后执行操作
	 * @param errorViewOnClickListener
	 */
	public void setErrorViewOnClickListener(
			ErrorViewOnClickListener errorViewOnClickListener) {
		mErrorViewOnClickListener = errorViewOnClickListener;
	}

	/**
	 * 显示加载错误布局布局
	 */
	public void showErrorView() {
		if (mContentContainer != null) {
			mContentContainer.setVisibility(View.GONE);
		}
		if (mProgressContainer != null) {
			mProgressContainer.removeAllViews();
		}
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
		}
		if (mErrorContainer != null) {
			mErrorContainer.removeAllViews();
			mErrorContainer.addView(mErrorView);
		} else {
			throw new RuntimeException("The ErrorContainer must not null!");
		}
	}



	/**
	 * 显示加载错误布局布局，改进版
	 * @param isShowContent 是否显示上层内容视图结构
	 */
	public void showErrorView(boolean isShowContent) {
		// Unlike the no-argument version, this can leave the content visible beneath the error
		// view. mContentContainer is used without a null check, which relies on the constructor's
		// check.
		if (isShowContent ) {
			mContentContainer.setVisibility(View.VISIBLE);
		}else{
			mContentContainer.setVisibility(View.GONE);
		}
		if (mProgressContainer != null) {
			mProgressContainer.removeAllViews();
		}
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
		}
		if (mErrorContainer != null) {
			mErrorContainer.removeAllViews();
			mErrorContainer.addView(mErrorView);
		} else {
			throw new RuntimeException("The ErrorContainer must not null!");
		}
	}
	
	/**
	 * 获取显示加载进度布局id
	 * 
	 * @return
	 */
	public int getProgressLayoutResId() {
		return mProgressLayoutResId;
	}

	/**
	 * 设置显示加载进度布局id
	 * 
	 * @param progressLayoutResId
	 */
	public void setProgressLayoutResId(int progressLayoutResId) {
		View progressView =  mLayoutInflater.inflate(progressLayoutResId, null);
		if(progressView == null){
			throw new RuntimeException("Your progressView LayoutResId must'nt null!");
		}
		mProgressLayoutResId = progressLayoutResId;
		mProgressView = progressView;
	}

	/**
	 * 显示进度加载框，异常处理
	 * @param isShowContent  是否显示上层内容视图结构 
	 * @param isShowBg       是否显示背景色       
	 */
	public void showProgressView(Boolean isShowContent,Boolean isShowBg) {
		// Both flags are boxed Booleans, so passing null throws a NullPointerException when they
		// are unboxed.
		if (isShowContent) {
			mContentContainer.setVisibility(View.VISIBLE);
		} else {
			mContentContainer.setVisibility(View.GONE);
		}

		if (mErrorContainer != null) {
			mErrorContainer.removeAllViews();
		}
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
		}
		
		if (mProgressContainer != null) {
			
			// setProgressLayoutResId must have run first, and the progress layout must contain a
			// ViewGroup with id progress_bg, or this throws.
			ViewGroup bg = (ViewGroup) mProgressView.findViewById(R.id.progress_bg);
			if(bg==null){
				throw new RuntimeException("Your progressview progress_bg id must name progress_bg!");
			}
			
			if(isShowBg){
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.progress_bg);  
				// Alpha 180 out of 255 makes the background partly opaque; 0 below makes the same
				// drawable fully transparent.
				drawable.setAlpha(180);//0-255  
				bg.setBackgroundDrawable(drawable);  
			}else{
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.progress_bg);  
				drawable.setAlpha(0);//0-255  
				bg.setBackgroundDrawable(drawable); 
			}
			mProgressContainer.removeAllViews();
			mProgressContainer.addView(mProgressView);
			
			// Always returning true consumes touches on the progress view, so taps do not reach
			// the views under it while loading.
			mProgressView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					return true;
				}
			});
		} else {
			throw new RuntimeException("The ProgressContainer must not null!");
		}

	}

	/**
	 * Makes the content visible and clears every state container. It can be called whichever state
	 * is currently shown.
	 */
	public void hideAll(){
		mContentContainer.setVisibility(View.VISIBLE);
		if (mErrorContainer != null) {
			mErrorContainer.removeAllViews();
		}
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
		}
		
		if (mProgressContainer != null) {
			mProgressContainer.removeAllViews();
		}
		
	}
	
	public interface ErrorViewOnClickListener {
		void onErrorViewClick();
	}

}
